package co.valmera.app.ui.common.video.player

import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * A click on an item of a player popup menu whose item views have ids firstId + index: picks the
 * option at that index, marks its view selected (and its siblings not), and closes the popup.
 */
class MenuItemClickListener<T>(
    private val optionAt: (Int) -> T?,
    private val onSelected: (T?) -> Unit,
    private val firstId: Int,
    private val popup: PopupWindow?
) : View.OnClickListener {

    override fun onClick(view: View) {
        val parent = view.parent as? ViewGroup
        if (parent != null) {
            for (i in 0 until parent.childCount) parent.getChildAt(i).isSelected = false
        }
        view.isSelected = true
        onSelected(optionAt(view.id - firstId))
        popup?.dismiss()
    }
}
