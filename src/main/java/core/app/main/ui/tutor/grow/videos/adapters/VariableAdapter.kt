/*
 * Lists each variable's name beside an EditText that holds its preFilledText. Every change to the
 * text is written back into that Variable object in the caller's list and reported through
 * onVariableSelected, so the caller always has the latest values. A null list shows no rows.
 */
package core.app.main.ui.tutor.grow.videos.adapters

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.grow.videos.Variable
import co.valmera.vs.R

/** A template's text variables, each editable; an edit is kept in the variable and reported. */
class VariableAdapter(
    private val listener: VariableListener,
    private val variables: ArrayList<Variable>?
) : RecyclerView.Adapter<VariableAdapter.VariableHolder>() {

    interface VariableListener {
        fun onVariableSelected(variable: Variable)
    }

    override fun getItemCount(): Int = variables?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VariableHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_video_variable, parent, false))

    override fun onBindViewHolder(holder: VariableHolder, position: Int) {
        // getItemCount is 0 for a null list, so binding is reached only when a list is present.
        val variable = variables!![position]
        holder.name.text = variable.variableName
        // Holders are reused. The old watcher comes off before setText, so filling in this row
        // neither writes into the variable the holder showed before nor reports a change.
        holder.value.removeTextChangedListener(holder.watcher)
        holder.value.setText(variable.preFilledText)
        // Each bind makes a new watcher bound to this row's variable. The holder keeps it so the
        // next bind can remove it.
        holder.watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                variable.preFilledText = s?.toString()
                // The listener is called on every keystroke, with the same Variable object each
                // time.
                listener.onVariableSelected(variable)
            }
        }
        holder.value.addTextChangedListener(holder.watcher)
    }

    class VariableHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_variable_name)
        val value: EditText = view.findViewById(R.id.et_variable_value)
        var watcher: TextWatcher? = null
    }
}
