package co.valmera.app.data.model.payments.structure;

import com.google.gson.annotations.SerializedName;

/** The server's answer to saving a fee structure: the structure as stored. */
public class FeeStructureResponse {

    @SerializedName("data")
    private FeeStructure feeStructure;

    public FeeStructure getFeeStructure() {
        return feeStructure;
    }
}
