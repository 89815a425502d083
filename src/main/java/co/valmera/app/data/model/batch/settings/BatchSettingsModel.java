/*
 * Gson reads a batch's management settings into this model: data wraps an owner list and a
 * co-owner setting list, each reached through plain getters.
 */
package co.valmera.app.data.model.batch.settings;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import co.valmera.app.data.model.base.BaseResponseModel;

/** Who manages a batch: its owners and the co-owners' access settings. */
public class BatchSettingsModel extends BaseResponseModel {

    /**
     * No default, so getData returns null when the response lacks data; check it before reaching
     * the lists.
     */
    @SerializedName("data")
    private BatchSettings data;

    public BatchSettings getData() {
        return data;
    }

    public static class BatchSettings {
        /**
         * Both lists start empty, so an absent key yields an empty list; a JSON null for the key
         * still replaces it with null.
         */
        @SerializedName("owner")
        private ArrayList<Owner> owner = new ArrayList<>();

        @SerializedName("batchCoownerSettings")
        private ArrayList<CoownerSetting> batchCoownerSettings = new ArrayList<>();

        public ArrayList<Owner> getOwner() {
            return owner;
        }

        public ArrayList<CoownerSetting> getBatchCoownerSettings() {
            return batchCoownerSettings;
        }
    }

    public static class Owner {
        /** The owner's user id. */
        @SerializedName("id")
        private int id;

        public int getId() {
            return id;
        }
    }

    public static class CoownerSetting {
        /** What co-owners may manage, e.g. "BATCH". */
        @SerializedName("type")
        private String type;

        public String getType() {
            return type;
        }
    }
}
