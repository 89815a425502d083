/*
 * Gson reads score and total under data. Both are ints, so a missing key reads as 0. A total of 0
 * must be caught before dividing; for example, score 7 of total 10 is 70%.
 */
package co.valmera.app.data.model.tests;

import com.google.gson.annotations.SerializedName;

import co.valmera.app.data.model.base.BaseResponseModel;

/** The server's marking of a submitted test. */
public class TestScoreModel extends BaseResponseModel {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("score")
        private int score;

        @SerializedName("total")
        private int total;

        public int getScore() {
            return score;
        }

        public int getTotal() {
            return total;
        }
    }
}
