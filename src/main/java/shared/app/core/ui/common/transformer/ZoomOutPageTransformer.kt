/*
 * Each page's scale, fade and horizontal shift follow from its position relative to the centre.
 */
package shared.app.core.ui.common.transformer

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs
import kotlin.math.max

/** Pages shrink and fade as they scroll away from the centre. */
class ZoomOutPageTransformer : ViewPager2.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        page.apply {
            when {
                // Pages more than one page width away are hidden outright.
                position < -1 || position > 1 -> alpha = 0f
                else -> {
                    // Scale drops as the page moves off centre, but never below MIN_SCALE. For
                    // example, 0.1 gives 0.9 and 0.5 gives 0.85.
                    val scale = max(MIN_SCALE, 1 - abs(position))
                    val verticalMargin = height * (1 - scale) / 2
                    val horizontalMargin = width * (1 - scale) / 2
                    translationX = if (position < 0) horizontalMargin - verticalMargin / 2 else -horizontalMargin + verticalMargin / 2
                    scaleX = scale
                    scaleY = scale
                    // Maps scale linearly onto alpha. For example, a scale of 0.9 gives 0.5 +
                    // (0.05/0.15)·0.5 ≈ 0.67.
                    alpha = MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA)
                }
            }
        }
    }

    private companion object {
        const val MIN_SCALE = 0.85f
        const val MIN_ALPHA = 0.5f
    }
}
