/*
 * Gson reads the subjects list under data, each entry an id and a name. There is no default, so
 * the list is null when the response omits it.
 */
package co.valmera.app.data.model.tests;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.base.NameId;

/** What a batch's tests can be about: its subjects. */
public class TestSetupResponse extends BaseResponseModel {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("subjects")
        private ArrayList<NameId> subjects;

        public ArrayList<NameId> getSubjects() {
            return subjects;
        }
    }
}
