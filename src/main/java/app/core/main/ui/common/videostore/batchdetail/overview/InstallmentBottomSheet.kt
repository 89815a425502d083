/*
 * Shows an instalment alert's title, message and button text in a bottom sheet; its button passes
 * the alert's amount to an InstallmentListener and closes the sheet.
 */
package app.core.main.ui.common.videostore.batchdetail.overview

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import co.valmera.app.data.model.videostore.overview.GetOverviewModel.InstallmentAlert
import co.valmera.vs.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** Tells the buyer an instalment is due; its button pays it. */
class InstallmentBottomSheet : BottomSheetDialogFragment() {

    interface InstallmentListener {
        /** amount: paise due. */
        fun onInstallmentPayment(amount: Long)
    }

    // Kept in the arguments, so a sheet the system recreates still shows it.
    private val alert: InstallmentAlert? get() = arguments?.getSerializable(ARG_ALERT) as? InstallmentAlert
    /**
     * Set by newInstance. That reference does not survive recreation, so onAttach fills it from
     * the host only when it is empty.
     */
    private var listener: InstallmentListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A recreated sheet pays through the screen it is shown on.
        if (listener == null) listener = context as? InstallmentListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.layout_installment_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_installment_title).text = alert?.title
        view.findViewById<TextView>(R.id.tv_installment_message).text = alert?.message
        val pay = view.findViewById<Button>(R.id.btn_pay_installment)
        pay.text = alert?.buttonText
        pay.setOnClickListener {
            // With no alert in the arguments the listener gets 0; the sheet is dismissed after the
            // listener returns.
            listener?.onInstallmentPayment(alert?.amount ?: 0L)
            dismiss()
        }
    }

    companion object {
        /**
         * The one place where both the alert argument and the listener are set, so sheets should
         * be made here rather than with the constructor.
         */
        fun newInstance(alert: InstallmentAlert, listener: InstallmentListener) = InstallmentBottomSheet().also {
            it.arguments = Bundle().apply { putSerializable(ARG_ALERT, alert) }
            it.listener = listener
        }

        private const val ARG_ALERT = "ARG_ALERT"
    }
}
