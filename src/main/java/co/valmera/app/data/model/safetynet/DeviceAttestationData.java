/*
 * Holds one attestation status that Gson fills from "verificationStatus", 0 when the key is
 * absent, and that setVerificationStatus can overwrite afterwards.
 */
package co.valmera.app.data.model.safetynet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Outcome of a device attestation check: an AppConstants.ATTESTATION_STATUS value.
 */
public class DeviceAttestationData {

    @Expose
    @SerializedName("verificationStatus")
    private int verificationStatus;

    public int getVerificationStatus() {
        return verificationStatus;
    }

    public void setVerificationStatus(int verificationStatus) {
        this.verificationStatus = verificationStatus;
    }
}
