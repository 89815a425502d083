/*
 * Gson fills this from one profile tab's response: the outer model holds data, and its TabData
 * carries the rows and, for the info tab, the name and isActive.
 */
package co.valmera.app.data.model.studentprofile;

import co.valmera.app.data.model.base.BaseResponseModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * What one profile tab lists: {"data": {"items": [{"title", "subtitle"}]}}. The info tab also
 * carries the user's current name and, for a student, status (isActive).
 */
public class ProfileTabDataModel extends BaseResponseModel {

    @SerializedName("data")
    private TabData data;

    public TabData getData() {
        return data;
    }

    public static class TabData {

        @SerializedName("items")
        private ArrayList<Item> items = new ArrayList<>();

        @SerializedName("name")
        private String name;

        /**
         * Boxed, so it is null rather than 0 when the key is missing.
         */
        @SerializedName("isActive")
        private Integer isActive;

        public ArrayList<Item> getItems() {
            return items;
        }

        public String getName() {
            return name;
        }

        public Integer getIsActive() {
            return isActive;
        }
    }

    public static class Item {

        @SerializedName("title")
        private String title;

        @SerializedName("subtitle")
        private String subtitle;

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }
    }
}
