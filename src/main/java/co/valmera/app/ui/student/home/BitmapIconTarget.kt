/*
 * Glide target that sets a loaded bitmap as the icon of one bottom-navigation menu item. The item
 * is looked up by its id when the image arrives, and nothing happens if that item is gone.
 * loadTabIconImage uses it for its retry.
 */
package co.valmera.app.ui.student.home

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

class BitmapIconTarget(val activity: StudentHomeActivity, itemId: Int) : SimpleTarget<Bitmap>() {

    private val itemId: Int

    init {
        this.itemId = itemId
    }

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        val icon = activity.binding.bottomView.menu.findItem(itemId)

        if (icon != null) {
            icon.icon = BitmapDrawable(activity.resources, resource)
        }
    }
}
