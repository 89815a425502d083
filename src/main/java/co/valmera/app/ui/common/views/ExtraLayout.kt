package co.valmera.app.ui.common.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * An area above the parent home's pages where a tab may put extra views of its own. reset()
 * empties and hides it, as tabs without such views need.
 */
class ExtraLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    fun reset() {
        removeAllViews()
        visibility = View.GONE
    }
}
