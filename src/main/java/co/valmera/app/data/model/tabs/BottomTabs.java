package co.valmera.app.data.model.tabs;

import com.google.gson.annotations.SerializedName;

/**
 * One bottom tab of a home screen, as the server sends it. screen is a SCREEN_ENUMS name
 * ("SCREEN_BATCHES", ...); isNew and isHighlighted are STATUS values.
 */
public class BottomTabs {

    @SerializedName("screen")
    public String screen;

    @SerializedName("name")
    public String name;

    /** The tab's content query, handed to the tab's fragment. */
    @SerializedName("query")
    public String query;

    @SerializedName("imageUrl")
    public String imageUrl;

    @SerializedName("selectedImageUrl")
    public String selectedImageUrl;

    @SerializedName("isHighlighted")
    public Integer isHighlighted;

    @SerializedName("isNew")
    public Integer isNew;

    public String getScreen() {
        return screen;
    }

    public String getName() {
        return name;
    }

    public String getQuery() {
        return query;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSelectedImageUrl() {
        return selectedImageUrl;
    }

    public Integer isHighlighted() {
        return isHighlighted;
    }

    public Integer isNew() {
        return isNew;
    }
}
