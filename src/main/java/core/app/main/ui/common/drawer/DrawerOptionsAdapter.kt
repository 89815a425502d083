/*
 * Binds each server-sent drawer option's name and icon into a row and passes the tapped option to
 * the listener set through setOnDrawerItemClickListener. A null option list shows zero rows.
 */
package core.app.main.ui.common.drawer

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.drawer.DrawerOptionsModel
import co.valmera.app.databinding.ItemDrawerOptionBinding
import co.valmera.app.utils.ImageUtils

/** The drawer's server-sent options; a tap goes to the listener. */
class DrawerOptionsAdapter(
    private val context: Context,
    private val options: List<DrawerOptionsModel>?
) : RecyclerView.Adapter<DrawerOptionsAdapter.OptionHolder>() {

    interface OnDrawerItemClickListener {
        fun onItemClick(model: DrawerOptionsModel?)
    }

    /**
     * The field is read when a tap happens, so a listener set or cleared later applies to rows
     * already on screen. While it is null, taps do nothing.
     */
    private var listener: OnDrawerItemClickListener? = null

    fun setOnDrawerItemClickListener(listener: OnDrawerItemClickListener?) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionHolder =
        OptionHolder(ItemDrawerOptionBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: OptionHolder, position: Int) {
        val option = options?.get(position)
        holder.binding.tvOptionName.text = option?.displayName
        ImageUtils.loadImage(holder.binding.ivOptionIcon, option?.iconUrl)
        holder.binding.root.setOnClickListener { listener?.onItemClick(option) }
    }

    override fun getItemCount(): Int = options?.size ?: 0

    class OptionHolder(val binding: ItemDrawerOptionBinding) : RecyclerView.ViewHolder(binding.root)
}
