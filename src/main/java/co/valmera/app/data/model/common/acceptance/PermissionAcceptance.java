package co.valmera.app.data.model.common.acceptance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A declaration the user must accept on the home screen: title, HTML message and checkbox text.
 * A forced one cannot be dismissed.
 */
public class PermissionAcceptance {

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("buttonText")
    private String buttonText;

    @Expose
    @SerializedName("isForced")
    private boolean isForced;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public boolean isForced() {
        return isForced;
    }

    public void setForced(boolean forced) {
        isForced = forced;
    }
}
