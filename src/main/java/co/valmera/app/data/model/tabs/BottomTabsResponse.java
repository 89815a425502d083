/*
 * Gson reads a home screen's bottom tabs, help line and subscription offer from under data. The
 * model only holds them and checks nothing.
 */
package co.valmera.app.data.model.tabs;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.dynamiccards.Fixed;

/** {"data": {"tabs": [...], "callHelp": {...}, "subscription": {...}}} of a home screen. */
public class BottomTabsResponse extends BaseResponseModel {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("tabs")
        private ArrayList<BottomTabs> tabs;

        @SerializedName("callHelp")
        private CallHelpModel callHelp;

        /** The user's current subscription offer, shown on the home tab. */
        @SerializedName("subscription")
        private Fixed.FixedModel subscription;

        public ArrayList<BottomTabs> getTabs() {
            return tabs;
        }

        public CallHelpModel getCallHelp() {
            return callHelp;
        }

        public Fixed.FixedModel getSubscription() {
            return subscription;
        }
    }
}
