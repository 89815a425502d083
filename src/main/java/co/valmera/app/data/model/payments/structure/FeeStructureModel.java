/*
 * Gson reads the top-level data array into structures; getStructures() returns a new empty list
 * instead of null when that array is missing.
 */
package co.valmera.app.data.model.payments.structure;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** The tutor's fee structure templates. */
public class FeeStructureModel {

    @SerializedName("data")
    private ArrayList<FeeStructure> structures;

    public ArrayList<FeeStructure> getStructures() {
        return structures == null ? new ArrayList<>() : structures;
    }
}
