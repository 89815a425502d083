/*
 * Shows price rows from its own list, each row as a name and a value.
 */
package co.valmera.app.ui.common.recommendcourse.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.overview.CourseCouponsModel
import co.valmera.vs.R

/** The price breakup of the bundle: a name and a value per line. */
class RecommendPriceAdapter : RecyclerView.Adapter<RecommendPriceAdapter.ViewHolder>() {

    private val rows = ArrayList<CourseCouponsModel.PriceRow>()

    /**
     * Copies the given rows and rebinds all of them, so later changes to the caller's list show
     * only after the next call.
     */
    fun updatePriceDetails(priceDetails: ArrayList<CourseCouponsModel.PriceRow>) {
        rows.clear()
        rows.addAll(priceDetails)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_bundle_price_row, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Both texts are set exactly as given; the value is not formatted.
        holder.name.text = rows[position].name
        holder.value.text = rows[position].value
    }

    override fun getItemCount() = rows.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_price_name)
        val value: TextView = view.findViewById(R.id.tv_price_value)
    }
}
