/*
 * Carries the amount still owed and its count from the server's JSON; getUnpaidSummary never
 * returns null and falls back to a new summary of amount 0.0 and count 0.
 */
package co.valmera.app.data.model.payments.transactions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import co.valmera.app.data.model.base.BaseResponseModel;

/** {"data": {"unpaidSummary": {amount, count}}}: what is still owed (with tax), in rupees. */
public class UnpaidSummaryModel extends BaseResponseModel {

    @Expose
    @SerializedName("data")
    private Data data;

    public UnpaidSummary getUnpaidSummary() {
        return data == null || data.unpaidSummary == null ? new UnpaidSummary() : data.unpaidSummary;
    }

    public static class Data {
        @Expose
        @SerializedName("unpaidSummary")
        private UnpaidSummary unpaidSummary;
    }

    public static class UnpaidSummary {
        @Expose
        @SerializedName("amount")
        private double amount;

        /**
         * Stays 0 when the key is absent, the same as a real count of zero.
         */
        @Expose
        @SerializedName("count")
        private int count;

        public double getAmount() {
            return amount;
        }

        public int getCount() {
            return count;
        }
    }
}
