/*
 * Gson reads the lead link from data.lead_link; getData() is null when the response has no data
 * object, and the setters let code fill a response by hand.
 */
package co.valmera.app.data.model.payments.ezcredit;

import co.valmera.app.data.model.base.BaseResponseModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A created instalment-credit lead: the link the app opens in a browser.
 */
public class CreateLeadResponse extends BaseResponseModel {

    @Expose
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {

        /**
         * The field keeps the JSON key's snake_case name, and its getter and setter follow it.
         */
        @Expose
        @SerializedName("lead_link")
        private String lead_link;

        public String getLead_link() {
            return lead_link;
        }

        public void setLead_link(String lead_link) {
            this.lead_link = lead_link;
        }
    }
}
