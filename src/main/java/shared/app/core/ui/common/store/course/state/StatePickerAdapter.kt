/*
 * Each row binds a state's name to a radio button, and selectedState decides which one is checked.
 * A click makes that row's state the selection, redraws every row and then passes the state to the
 * listener.
 */
package shared.app.core.ui.common.store.course.state

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.overview.GetOverviewModel.States
import co.valmera.vs.R

/** The states a buyer picks theirs from (for the tax on the purchase); one is picked at a time. */
class StatePickerAdapter(
    private val countryAndStateList: ArrayList<States>,
    private val originalCountryList: ArrayList<States>,
    private var selectedState: States,
    private val listener: StatePickerListener
) : RecyclerView.Adapter<StatePickerAdapter.ViewHolder>() {

    interface StatePickerListener {
        fun onStateSelected(countryResponse: States)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_state_picker, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val state = countryAndStateList[position]
        holder.state.text = state.name
        // Rows are matched by name, not identity, so a different States object with the same name
        // also shows as checked.
        holder.state.isChecked = state.name == selectedState.name
        holder.state.setOnClickListener {
            selectedState = state
            // Redrawing every row is what unchecks the previously picked button, since each bind
            // recomputes isChecked.
            notifyDataSetChanged()
            listener.onStateSelected(state)
        }
    }

    override fun getItemCount() = countryAndStateList.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val state: RadioButton = view.findViewById(R.id.rb_state)
    }
}
