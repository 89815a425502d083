package co.valmera.app.data.model.videostore.recommendCourse;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import co.valmera.app.data.model.base.BaseResponseModel;

/** One page of the students a course can be recommended to, and how many match in all. */
public class RecommendUserResponseModel extends BaseResponseModel {

    @SerializedName("data")
    private RecommendUserResponse data;

    public RecommendUserResponse getData() {
        return data;
    }

    public static class RecommendUserResponse {

        @SerializedName("list")
        private ArrayList<RecommendUser> list;

        @SerializedName("count")
        private Integer count;

        public ArrayList<RecommendUser> getList() {
            return list;
        }

        public Integer getCount() {
            return count;
        }
    }
}
