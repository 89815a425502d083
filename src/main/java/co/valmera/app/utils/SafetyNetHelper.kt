package co.valmera.app.utils

import co.valmera.app.data.DataManager
import timber.log.Timber

/**
 * Re-runs the device attestation for a pending result (ValmeraApplication.safetyNetResult).
 * Play services' attestation API is not part of this build, so no verdict comes back: the
 * pending result stays and the next resume tries again; AttestationHelper keeps the last verdict.
 */
object SafetyNetHelper {

    @JvmStatic
    fun verify(dataManager: DataManager, apiKey: String, nonce: String) {
        if (apiKey.isEmpty() || nonce.isEmpty()) {
            Timber.w("Attestation retry skipped: no key or nonce")
            return
        }
        Timber.w("Attestation retry pending: no attestation service on this device")
    }
}
