/*
 * Gson fills the nested Data and its students list from the body; with no setters, only
 * deserialization sets them.
 */
package co.valmera.app.data.model.linkstudent;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.base.StudentBaseModel;

/** {"data": {"students": [...]}}: the org's students a parent may link. */
public class StudentSearchResponse extends BaseResponseModel {

    @SerializedName("data")
    private Data data;

    /**
     * Null when the body has no "data" object.
     */
    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("students")
        private ArrayList<StudentBaseModel> students;

        /**
         * Returns the stored list itself, not a copy; null when the key is absent.
         */
        public ArrayList<StudentBaseModel> getStudents() {
            return students;
        }
    }
}
