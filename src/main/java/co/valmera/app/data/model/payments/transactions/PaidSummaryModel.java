/*
 * Carries the received-payment totals read from the server's JSON; getPaidSummary never returns
 * null and gives a new all-zero summary when data or paidSummary is absent.
 */
package co.valmera.app.data.model.payments.transactions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import co.valmera.app.data.model.base.BaseResponseModel;

/** {"data": {"paidSummary": {amount, cash, card}}}: what has been received, in rupees, in all and by cash and card. */
public class PaidSummaryModel extends BaseResponseModel {

    @Expose
    @SerializedName("data")
    private Data data;

    public PaidSummary getPaidSummary() {
        // The fallback is built fresh on each call, so a missing summary reads as amount 0.0, cash
        // 0.0 and card 0.0.
        return data == null || data.paidSummary == null ? new PaidSummary() : data.paidSummary;
    }

    public static class Data {
        @Expose
        @SerializedName("paidSummary")
        private PaidSummary paidSummary;
    }

    public static class PaidSummary {
        /**
         * Any of the three keys absent from a present paidSummary stays 0.0, so a zero here reads
         * the same as a key that was not sent.
         */
        @Expose
        @SerializedName("amount")
        private double amount;

        @Expose
        @SerializedName("cash")
        private double cash;

        @Expose
        @SerializedName("card")
        private double card;

        public double getAmount() {
            return amount;
        }

        public double getCash() {
            return cash;
        }

        public double getCard() {
            return card;
        }
    }
}
