package co.valmera.app.ui.common.login

import android.view.View

/** A login-sheet page that takes part in the OTP flow: the sheet's back and next go to it. */
interface OtpContract {

    /** (Re)initialises the page for the current credentials. */
    fun setupOtpViews(view: View?)

    /** Back on this page: moves the flow a step back (or leaves the sheet). */
    fun onOtpFlowNext()

    /** The sheet's next button; pages with nothing to do on it keep this default. */
    fun onManualEntryChanged() {}
}
