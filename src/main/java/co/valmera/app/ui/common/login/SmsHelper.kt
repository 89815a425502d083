package co.valmera.app.ui.common.login

import android.content.Context
import com.google.android.gms.auth.api.phone.SmsRetriever
import timber.log.Timber

/** Starts the SMS retriever, which hands the OTP SMS sent to a number to the app. */
class SmsHelper(private val context: Context) {

    fun startSmsRetrieval(mobile: String) {
        SmsRetriever.getClient(context).startSmsRetriever()
            .addOnSuccessListener { Timber.d("SMS retriever started for %s", mobile) }
            .addOnFailureListener { Timber.w(it, "SMS retriever did not start") }
    }
}
