package co.valmera.app.data.model.notification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import co.valmera.app.data.model.base.BaseResponseModel;

/**
 * {"data": {"notifications": [...], "scheduledCount": n}}: one tab of the notification panel,
 * newest first, and how many of the caller's notifications still wait for their time.
 */
public class NotificationListResponse extends BaseResponseModel {

    @Expose
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        @Expose
        @SerializedName("notifications")
        private ArrayList<NotificationItem> notifications;

        @Expose
        @SerializedName("scheduledCount")
        private int scheduledCount;

        public ArrayList<NotificationItem> getNotifications() {
            return notifications;
        }

        public int getScheduledCount() {
            return scheduledCount;
        }
    }

    /**
     * A notification as its tab shows it. For RECEIVED, id is the caller's copy (marked read on
     * its own); for SENT and SCHEDULED, the notification itself with its recipients.
     */
    public static class NotificationItem {

        @Expose
        @SerializedName("id")
        private int id;

        @Expose
        @SerializedName("message")
        private String message;

        @Expose
        @SerializedName("senderName")
        private String senderName;

        /** The batches and courses it went to, for SENT and SCHEDULED. */
        @Expose
        @SerializedName("recipients")
        private String recipients;

        /** ISO-8601: when it was sent, or is to be sent. */
        @Expose
        @SerializedName("time")
        private String time;

        @Expose
        @SerializedName("read")
        private boolean read;

        public int getId() {
            return id;
        }

        public String getMessage() {
            return message;
        }

        public String getSenderName() {
            return senderName;
        }

        public String getRecipients() {
            return recipients;
        }

        public String getTime() {
            return time;
        }

        public boolean isRead() {
            return read;
        }

        public void setRead(boolean read) {
            this.read = read;
        }
    }
}
