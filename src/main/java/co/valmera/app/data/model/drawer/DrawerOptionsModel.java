package co.valmera.app.data.model.drawer;

import com.google.gson.annotations.SerializedName;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;

/** One option of the navigation drawer, as the server sends it; it opens its deeplink. */
public class DrawerOptionsModel {

    @SerializedName("displayName")
    private String displayName;

    @SerializedName("iconUrl")
    private String iconUrl;

    /** The analytics action of the option; may be empty. */
    @SerializedName("drawerAction")
    private String drawerAction;

    @SerializedName("deeplink")
    private DeeplinkModel deeplinkModel;

    public String getDisplayName() {
        return displayName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getDrawerAction() {
        return drawerAction;
    }

    public DeeplinkModel getDeeplinkModel() {
        return deeplinkModel;
    }
}
