/*
 * Shows each picked image with its variable key and a remove link. The adapter keeps the caller's
 * list itself, so removals here change that list. A remove drops the item, animates its removal
 * and then passes its key to the listener, so the caller can clear its own record of that image.
 */
package core.app.main.ui.tutor.grow.videos.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.grow.videos.SelectedSceneImageModel
import co.valmera.vs.R
import com.bumptech.glide.Glide

/** The images picked for scene elements; each can be removed. */
class SelectedImagesAdapter(private val images: ArrayList<SelectedSceneImageModel>) :
    RecyclerView.Adapter<SelectedImagesAdapter.ImageHolder>() {

    interface OnImageRemoveListener {
        fun onImageRemoved(variableKey: String)
    }

    private var removeListener: OnImageRemoveListener? = null

    fun setOnImageRemoveListener(listener: OnImageRemoveListener) {
        removeListener = listener
    }

    override fun getItemCount(): Int = images.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ImageHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_selected_scene_image, parent, false))

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        val image = images[position]
        holder.name.text = image.key
        // A local uri comes first; the url is loaded only when no uri is set.
        Glide.with(holder.image).load(image.uri ?: image.url).into(holder.image)
        holder.remove.setOnClickListener {
            // The position is read at click time and not taken from the bound position. Earlier
            // removals shift later rows without rebinding them, and NO_POSITION means the row is
            // already leaving.
            val index = holder.adapterPosition
            if (index == RecyclerView.NO_POSITION) return@setOnClickListener
            images.removeAt(index)
            notifyItemRemoved(index)
            // The key comes from the item bound to this holder, which is the item just removed, so
            // the listener hears the right variable even after the list has shifted.
            removeListener?.onImageRemoved(image.key)
        }
    }

    class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.iv_scene_image)
        val name: TextView = view.findViewById(R.id.tv_scene_image_name)
        val remove: TextView = view.findViewById(R.id.tv_remove_scene_image)
    }
}
