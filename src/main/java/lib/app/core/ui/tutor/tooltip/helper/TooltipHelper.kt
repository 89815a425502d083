package lib.app.core.ui.tutor.tooltip.helper

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import co.valmera.app.data.DataManager
import co.valmera.app.databinding.ViewTooltipBinding
import javax.inject.Inject

/** Coach-mark tooltips on the home's toolbar icons. */
class TooltipHelper @Inject constructor() {

    /**
     * Shows text and a call-to-action next to the anchor, below it for Gravity.BOTTOM. Tapping the
     * call-to-action closes it for good: the shown count is set to visibilityCount.
     */
    fun showTooltip(
        anchor: View,
        text: String,
        ctaText: String,
        gravity: Int,
        preferences: DataManager,
        visibilityCount: Int,
        activity: Activity
    ) {
        if (activity.isFinishing) return
        val binding = ViewTooltipBinding.inflate(LayoutInflater.from(activity))
        binding.tvTooltipText.text = text
        binding.tvTooltipCta.text = ctaText
        val popup = PopupWindow(binding.root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        binding.tvTooltipCta.setOnClickListener {
            preferences.setCoachMarkShownCount(visibilityCount)
            popup.dismiss()
        }
        anchor.post {
            if (activity.isFinishing) return@post
            if (gravity == Gravity.BOTTOM) {
                popup.showAsDropDown(anchor)
            } else {
                popup.showAsDropDown(anchor, 0, -anchor.height * 2)
            }
        }
    }
}
