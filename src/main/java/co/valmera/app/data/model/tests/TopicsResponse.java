/*
 * Gson reads two Topic lists under data: the tutor's own and the full set. Neither has a default,
 * so each is null when the response omits it. The model does not merge or dedupe the two lists.
 */
package co.valmera.app.data.model.tests;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import co.valmera.app.data.model.base.BaseResponseModel;

/** A chapter's topics: the tutor's own and all of them. */
public class TopicsResponse extends BaseResponseModel {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("tutorTopics")
        private ArrayList<Topic> tutorTopics;

        @SerializedName("allTopics")
        private ArrayList<Topic> allTopics;

        public ArrayList<Topic> getTutorTopics() {
            return tutorTopics;
        }

        public ArrayList<Topic> getAllTopics() {
            return allTopics;
        }
    }
}
