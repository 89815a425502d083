/*
 * The list sits directly under data with no wrapper object. It is null when data is absent.
 */
package co.valmera.app.data.model.tests;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.base.NameId;

/** A list of {id, name}: a subject's chapters. */
public class NameIdListResponse extends BaseResponseModel {

    @SerializedName("data")
    private ArrayList<NameId> data;

    public ArrayList<NameId> getData() {
        return data;
    }
}
