/*
 * Gson reads the duration and the question list under data. Both list getters turn a missing list
 * into an empty one, so the test screen can loop without null checks.
 */
package co.valmera.app.data.model.tests;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import co.valmera.app.data.model.base.BaseResponseModel;

/** An in-app test's questions (without their answers) and how long the student has. */
public class TestQuestionsModel extends BaseResponseModel {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("durationSeconds")
        private int durationSeconds;

        @SerializedName("questions")
        private ArrayList<Question> questions;

        public int getDurationSeconds() {
            return durationSeconds;
        }

        public ArrayList<Question> getQuestions() {
            // When the field is null, each call returns a new empty list, and anything added to it
            // is lost. Only a non-null field hands back the stored list.
            return questions == null ? new ArrayList<>() : questions;
        }
    }

    public static class Question {
        @SerializedName("id")
        private int id;

        @SerializedName("section")
        private String section;

        @SerializedName("text")
        private String text;

        @SerializedName("options")
        private ArrayList<String> options;

        public int getId() {
            return id;
        }

        public String getSection() {
            return section;
        }

        public String getText() {
            return text;
        }

        public ArrayList<String> getOptions() {
            return options == null ? new ArrayList<>() : options;
        }
    }
}
