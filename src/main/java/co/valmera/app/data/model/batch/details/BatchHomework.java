/*
 * Describes one homework item and the response that lists a batch's homework. ListResponse unwraps
 * the nested data object and returns its homework list. When data or the list is missing, it falls
 * back to a new empty list, so getHomework never returns null.
 */
package co.valmera.app.data.model.batch.details;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import co.valmera.app.data.model.base.BaseResponseModel;

/**
 * A homework a batch was set: its title, what to do and by when, and whether the student
 * submitted it (STATUS value).
 */
public class BatchHomework {

    @SerializedName("id")
    private int id;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("dueDate")
    private String dueDate;

    @SerializedName("isSubmitted")
    private int isSubmitted;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDueDate() {
        return dueDate;
    }

    public int getIsSubmitted() {
        return isSubmitted;
    }

    /** {"data": {"homework": [...]}}. */
    public static class ListResponse extends BaseResponseModel {

        @SerializedName("data")
        private Data data;

        /**
         * A fresh empty list is built on each call when nothing came back, so adding to it leaves
         * the response unchanged and a later call is empty again.
         */
        public ArrayList<BatchHomework> getHomework() {
            return data == null || data.homework == null ? new ArrayList<>() : data.homework;
        }

        static class Data {
            @SerializedName("homework")
            ArrayList<BatchHomework> homework;
        }
    }
}
