/*
 * Gson reads the unread count from data.count; getData() returns null when the response has no
 * data object, and a missing count key reads as 0.
 */
package co.valmera.app.data.model.notification;

import com.google.gson.annotations.SerializedName;

import co.valmera.app.data.model.base.BaseResponseModel;

/** {"data": {"count": n}}: the caller's unread notifications. */
public class NotificationCountResponse extends BaseResponseModel {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("count")
        private int count;

        public int getCount() {
            return count;
        }
    }
}
