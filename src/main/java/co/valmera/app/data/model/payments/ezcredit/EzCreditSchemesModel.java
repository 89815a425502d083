/*
 * Gson reads the top-level data array into schemes; getSchemes() hands back a new empty list when
 * that array is missing or null.
 */
package co.valmera.app.data.model.payments.ezcredit;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** The EzCred EMI schemes on offer. */
public class EzCreditSchemesModel {

    @SerializedName("data")
    private ArrayList<EzCreditScheme> schemes;

    public ArrayList<EzCreditScheme> getSchemes() {
        return schemes == null ? new ArrayList<>() : schemes;
    }
}
