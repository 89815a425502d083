/*
 * Gson reads the grading scale into Data and its Grade entries, keeping the list in server order;
 * nothing here sorts it. With grades highest first, a caller can take the first grade whose
 * minPercentage is at most a score. For example, with A at 90 and B at 75, a score of 80 skips A
 * and gets B. minPercentage is an int, so a missing key reads as 0.
 */
package co.valmera.app.data.model.grading;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import co.valmera.app.data.model.base.BaseResponseModel;

/** {"data": {"grades": [...]}}: the org's grading scale, highest grade first. */
public class GradingResponse extends BaseResponseModel {

    @Expose
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        @Expose
        @SerializedName("grades")
        private ArrayList<Grade> grades;

        public ArrayList<Grade> getGrades() {
            return grades;
        }
    }

    /** A grade and the lowest percentage that earns it. */
    public static class Grade {

        @Expose
        @SerializedName("name")
        private String name;

        @Expose
        @SerializedName("minPercentage")
        private int minPercentage;

        public String getName() {
            return name;
        }

        public int getMinPercentage() {
            return minPercentage;
        }
    }
}
