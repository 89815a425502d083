package co.valmera.app.ui.common.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/** A ScrollView that tells when the user has scrolled to the end of its content. */
class BottomReachScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ScrollView(context, attrs) {

    private var onBottomReached: (() -> Unit)? = null

    fun setOnBottomReachedListener(listener: () -> Unit) {
        onBottomReached = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        val content = getChildAt(0) ?: return
        if (t + height >= content.height + paddingTop + paddingBottom) {
            onBottomReached?.invoke()
        }
    }
}
