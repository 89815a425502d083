/*
 * Property delegate that, when receivedCredentials changes while the fragment is added and
 * visible, classifies the value as a mobile number or an email address and re-runs setupOtpViews.
 */
package co.valmera.app.ui.common.loginV2

import co.valmera.app.ui.common.extensions.isEmailAddress
import co.valmera.app.ui.common.extensions.isMobileNumber
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class ReceivedCredentialsObserver(private val fragment: OtpFragment) :
    ObservableProperty<String?>(null) {
    override fun afterChange(
        property: KProperty<*>,
        oldValue: String?,
        newValue: String?
    ) {
        // Changes made while the fragment is hidden are still stored by the delegate but do not
        // update the screen.
        if (!fragment.isAdded || !fragment.isVisible)
            return
        fragment.mobileNumber = newValue
        fragment.isMobileOtp = fragment.mobileNumber.isMobileNumber()
        if (!fragment.isMobileOtp) {
            // A null value that is not a mobile number makes !! throw.
            fragment.isEmailOtp = fragment.mobileNumber!!.isEmailAddress()
            fragment.otpSent = 1
        }
        fragment.setupOtpViews(null)
    }
}
