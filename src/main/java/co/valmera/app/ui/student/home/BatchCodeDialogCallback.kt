/*
 * Handles the two buttons of the batch code dialog. Cancel clears the input and closes the dialog.
 * OK with non-empty text submits the code to the activity's view model and then closes the dialog.
 */
package co.valmera.app.ui.student.home

import shared.app.core.ui.common.helpers.callback.DialogCallback
import co.valmera.app.ui.common.utils.dialogs.EditAnnouncementDialog
import java.util.Locale

class BatchCodeDialogCallback(private val dialog: EditAnnouncementDialog, val activity: StudentHomeActivity) : DialogCallback {

    override fun onNegativeClick(editTextData: String) {
        dialog.setInputText("")
        dialog.dismiss()
    }

    override fun onPositiveClick(editTextData: String) {
        // Empty input keeps the dialog open. The code is lowercased in the device's default locale
        // before it is submitted.
        if (editTextData.isNotEmpty()) {
            dialog.setInputText("")
            activity.hideKeyboard()
            activity.studentHomeViewModel.submitBatchCode(editTextData.lowercase(Locale.getDefault()))
            dialog.dismiss()
        }
    }
}
