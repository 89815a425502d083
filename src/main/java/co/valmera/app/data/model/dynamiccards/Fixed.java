package co.valmera.app.data.model.dynamiccards;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Fixed cards of the home screens. */
public class Fixed {

    /** A fixed offer card, e.g. the user's current subscription offer. */
    public static class FixedModel implements Serializable {

        @SerializedName("title")
        private String title;

        @SerializedName("description")
        private String description;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }
    }
}
