/*
 * Holds one page of fee transactions read from the server's JSON; its getters turn a missing data
 * object or list into an empty page that has no more pages.
 */
package co.valmera.app.data.model.payments.transactions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import co.valmera.app.data.model.base.BaseResponseModel;

/** {"data": {"transactions": [...], "hasMore"}}: one page of a fee list. */
public class FeeTransactionsModel extends BaseResponseModel {

    @Expose
    @SerializedName("data")
    private Data data;

    public ArrayList<FeeTransaction> getTransactions() {
        // A present list is returned itself, not copied, so changes to it change this model; the
        // empty fallback is a new list on each call.
        return data == null || data.transactions == null ? new ArrayList<>() : data.transactions;
    }

    public boolean hasMore() {
        return data != null && data.hasMore;
    }

    public static class Data {
        @Expose
        @SerializedName("transactions")
        private ArrayList<FeeTransaction> transactions;

        @Expose
        @SerializedName("hasMore")
        private boolean hasMore;
    }
}
