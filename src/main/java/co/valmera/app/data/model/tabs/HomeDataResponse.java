package co.valmera.app.data.model.tabs;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.base.ToolbarItem;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;

/**
 * {"data": {...}}: what a home screen shows besides its tabs: toolbar icons, a sharing card, a
 * survey to ask, and the deeplink, category and feedback prompts to open once the user is in.
 */
public class HomeDataResponse extends BaseResponseModel {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("toolbarItems")
        private ArrayList<ToolbarItem> toolbarItems;

        @SerializedName("appSharing")
        private AppSharingData appSharing;

        @SerializedName("surveyHash")
        private String surveyHash;

        @SerializedName("deeplink")
        private DeeplinkModel deeplink;

        /** STATUS value: open the chat categories. */
        @SerializedName("showCategory")
        private int showCategory;

        /** STATUS value: ask for feedback. */
        @SerializedName("askFeedback")
        private int askFeedback;

        public ArrayList<ToolbarItem> getToolbarItems() {
            return toolbarItems;
        }

        public AppSharingData getAppSharing() {
            return appSharing;
        }

        public String getSurveyHash() {
            return surveyHash;
        }

        public DeeplinkModel getDeeplink() {
            return deeplink;
        }

        public int getShowCategory() {
            return showCategory;
        }

        public int getAskFeedback() {
            return askFeedback;
        }
    }
}
