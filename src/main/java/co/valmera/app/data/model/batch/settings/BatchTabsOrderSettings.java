/*
 * Gson reads the org's tab layout for an offline batch into data, then into tabs. Both start as
 * empty objects, so a response missing either still gives an empty list to iterate.
 */
package co.valmera.app.data.model.batch.settings;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import co.valmera.app.data.model.base.BaseResponseModel;

/**
 * The tabs of an offline batch's screen as the org orders them: {"data": {"tabs": [{tabId,
 * label, order, isActive}]}}. tabId is an AppConstants.OFFLINE_BATCH_TABS value; isActive 0
 * switches a tab off.
 */
public class BatchTabsOrderSettings extends BaseResponseModel {

    @SerializedName("data")
    private BatchTabsBaseModel data = new BatchTabsBaseModel();

    public BatchTabsBaseModel getData() {
        return data;
    }

    public static class BatchTabsBaseModel {

        @SerializedName("tabs")
        private ArrayList<BatchTabsModel> tabs = new ArrayList<>();

        public ArrayList<BatchTabsModel> getTabs() {
            return tabs;
        }

        public static class BatchTabsModel {

            /**
             * All four fields are boxed, so a key missing from a tab stays null; unboxing it, for
             * example getIsActive() == 0, then throws NullPointerException.
             */
            @SerializedName("tabId")
            private Integer tabId;

            @SerializedName("label")
            private String label;

            /**
             * The position the org gave the tab; the list itself is kept in server order and is
             * not sorted here.
             */
            @SerializedName("order")
            private Integer order;

            @SerializedName("isActive")
            private Integer isActive;

            public Integer getTabId() {
                return tabId;
            }

            public String getLabel() {
                return label;
            }

            public Integer getOrder() {
                return order;
            }

            public Integer getIsActive() {
                return isActive;
            }
        }
    }
}
