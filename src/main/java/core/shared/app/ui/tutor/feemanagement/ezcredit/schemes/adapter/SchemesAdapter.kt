/*
 * Keeps its own list of schemes, grown by addItems, and binds each row's name and one formatted
 * details line.
 */
package core.shared.app.ui.tutor.feemanagement.ezcredit.schemes.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.payments.ezcredit.EzCreditScheme
import co.valmera.vs.R
import java.util.Locale

/** EzCred EMI schemes: name, tenure and interest, and the least fee they finance. */
class SchemesAdapter : RecyclerView.Adapter<SchemesAdapter.Holder>() {

    private val items = ArrayList<EzCreditScheme>()

    /**
     * Appends rather than replaces, so passing the same schemes twice lists them twice, and then
     * redraws every row.
     */
    fun addItems(schemes: List<EzCreditScheme>) {
        items.addAll(schemes)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_ezcredit_scheme, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val scheme = items[position]
        val context = holder.itemView.context
        holder.name.text = scheme.name
        // Locale.ENGLISH keeps the digits Latin whatever the device language. The format string
        // takes tenure, interest, rupee sign and least amount in that order.
        holder.details.text = String.format(Locale.ENGLISH, context.getString(R.string.ezcredit_scheme_details),
                scheme.tenureMonths, scheme.interestRate, context.getString(R.string.rupee_symbol), scheme.minAmount)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Looks up the two text views once per row, so rebinding only sets their text.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_scheme_name)
        val details: TextView = view.findViewById(R.id.tv_scheme_details)
    }
}
