package co.valmera.app.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.valmera.app.data.model.safetynet.DeviceAttestationData

/**
 * Holds the device attestation result that the screens observe once a check has run.
 */
object AttestationHelper {
    private val attestationData = MutableLiveData<DeviceAttestationData>()

    fun getAttestationData(): LiveData<DeviceAttestationData> = attestationData
}
