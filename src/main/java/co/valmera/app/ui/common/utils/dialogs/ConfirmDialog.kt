package co.valmera.app.ui.common.utils.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import co.valmera.vs.R
import co.valmera.app.ui.common.utils.listeners.ConfirmDialogListener as DialogListener

/**
 * A confirmation dialog: icon, title, description and a positive button, plus a negative button
 * when negativeButtonText is not empty. The listener hears which button was pressed, with the
 * caller's actionType; the close cross (isCrossButtonVisible) counts as negative.
 */
class ConfirmDialog @JvmOverloads constructor(
    activity: Context,
    private val actionType: Int,
    private val drawableId: Int,
    private val title: String?,
    private val description: String?,
    private val positiveButtonText: String?,
    private val listener: DialogListener?,
    private val isPositiveButtonSmall: Boolean = false,
    private val negativeButtonText: String? = "",
    private val isCrossButtonVisible: Boolean = false
) : Dialog(activity) {

    /** A confirm-only dialog whose positive button runs confirmAction. */
    constructor(
        activity: Context, actionType: Int, drawableId: Int, title: String?, description: String?,
        positiveButtonText: String?, confirmAction: (Int) -> Unit, isPositiveButtonSmall: Boolean
    ) : this(activity, actionType, drawableId, title, description, positiveButtonText,
        object : DialogListener {
            override fun onConfirm(which: Int) = confirmAction(which)
        }, isPositiveButtonSmall)

    // The listener under the names the screens import it by.
    interface ConfirmDialogListener : DialogListener
    interface OnButtonClickListener : DialogListener
    interface DialogCallback : DialogListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_confirm)

        val icon = findViewById<ImageView>(R.id.iv_confirm_icon)
        if (drawableId != 0) icon.setImageResource(drawableId) else icon.visibility = View.GONE
        findViewById<TextView>(R.id.tv_confirm_title).text = title
        findViewById<TextView>(R.id.tv_confirm_description).text = description

        val positive = findViewById<TextView>(R.id.tv_confirm_positive)
        positive.text = positiveButtonText
        positive.setOnClickListener {
            dismiss()
            listener?.onConfirm(actionType)
        }

        val negative = findViewById<TextView>(R.id.tv_confirm_negative)
        if (negativeButtonText.isNullOrEmpty()) {
            negative.visibility = View.GONE
            positive.layoutParams = (positive.layoutParams as LinearLayout.LayoutParams).apply {
                width = LinearLayout.LayoutParams.MATCH_PARENT
                weight = 0f
            }
        } else {
            negative.text = negativeButtonText
            negative.setOnClickListener { onNegative() }
            // A small positive button shares the row equally with the negative one.
            if (!isPositiveButtonSmall) {
                positive.layoutParams = (positive.layoutParams as LinearLayout.LayoutParams).apply { weight = 2f }
            }
        }

        val close = findViewById<ImageView>(R.id.iv_confirm_close)
        close.visibility = if (isCrossButtonVisible) View.VISIBLE else View.GONE
        close.setOnClickListener { onNegative() }
    }

    private fun onNegative() {
        dismiss()
        listener?.onCancel(actionType)
    }
}
