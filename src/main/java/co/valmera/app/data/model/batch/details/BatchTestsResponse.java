/*
 * Unwraps a batch's tests from the nested data object. getTests returns the parsed TestBaseModel
 * list in the server's order, or a new empty list when data or tests is missing.
 */
package co.valmera.app.data.model.batch.details;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.base.TestBaseModel;

/**
 * A batch's tests: {"data": {"tests": [...]}}, soonest first.
 */
public class BatchTestsResponse extends BaseResponseModel {

    @SerializedName("data")
    private Data data;

    public ArrayList<TestBaseModel> getTests() {
        return data == null || data.tests == null ? new ArrayList<>() : data.tests;
    }

    static class Data {
        @SerializedName("tests")
        ArrayList<TestBaseModel> tests;
    }
}
