package co.valmera.app.data.model.tabs;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The help line a tutor's home offers: who to call and how the offer reads. */
public class CallHelpModel implements Serializable {

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("mobile")
    private String mobile;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getMobile() {
        return mobile;
    }
}
