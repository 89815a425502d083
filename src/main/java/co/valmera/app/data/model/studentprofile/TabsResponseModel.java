/*
 * Gson reads a profile's header and tab list into TabsResponse under data. Each Tab is Parcelable
 * so it can travel in a Bundle or Intent to the screen that draws it. MetaData is only held here,
 * and the tab list starts as an empty list.
 */
package co.valmera.app.data.model.studentprofile;

import co.valmera.app.data.model.base.BaseResponseModel;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A user's profile header and the tabs their role shows: {"data": {"metaData", "tabs"}}.
 */
public class TabsResponseModel extends BaseResponseModel {

    @SerializedName("data")
    private TabsResponse data;

    public TabsResponse getData() {
        return data;
    }

    public static class TabsResponse {

        @SerializedName("metaData")
        private MetaData metaData;

        @SerializedName("tabs")
        private ArrayList<Tab> tabs = new ArrayList<>();

        public MetaData getMetaData() {
            return metaData;
        }

        public ArrayList<Tab> getTabs() {
            return tabs;
        }
    }

    /** One tab; tabName is an AppConstants.STUDENT_PROFILE_TABS value. */
    public static class Tab implements Parcelable {

        @SerializedName("tabName")
        private String tabName;

        @SerializedName("title")
        private String title;

        /**
         * Gson builds a Tab through this no-argument constructor.
         */
        public Tab() {
        }

        protected Tab(Parcel in) {
            // Reads must follow the order writeToParcel writes, tabName then title. Swapping the
            // order on either side would swap the two strings.
            tabName = in.readString();
            title = in.readString();
        }

        public static final Creator<Tab> CREATOR = new Creator<Tab>() {
            @Override
            public Tab createFromParcel(Parcel in) {
                return new Tab(in);
            }

            @Override
            public Tab[] newArray(int size) {
                return new Tab[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(tabName);
            dest.writeString(title);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getTabName() {
            return tabName;
        }

        public String getTitle() {
            return title;
        }
    }
}
