package co.valmera.app.data.model.dynamiccards.safetynet;

import com.google.gson.annotations.SerializedName;

/**
 * A pending device attestation request: the key and nonce it is to be verified with.
 */
public class SafetyNetResponse {

    @SerializedName("apiKey")
    private String apiKey;
    @SerializedName("nonce")
    private String nonce;

    public String getApiKey() {
        return apiKey;
    }

    public String getNonce() {
        return nonce;
    }
}
