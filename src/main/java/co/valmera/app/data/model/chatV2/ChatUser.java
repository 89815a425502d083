/*
 * Holds one chat member or contact as Gson parses it, with the member's own ChatPermissions nested
 * inside. It is Serializable so the whole object can be passed between components, and every field
 * has a setter so callers can build or adjust one.
 */
package co.valmera.app.data.model.chatV2;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A member of a conversation, or a contact that can be added to one. userType is the
 * AppConstants.ROLE_TYPE value; permissions are the member's own (reply, admin).
 */
public class ChatUser implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The -1 defaults stay when the JSON lacks userId or userType, marking them as unknown.
     */
    @SerializedName("userId")
    private int userId = -1;
    @SerializedName("userType")
    private int userType = -1;
    @SerializedName("name")
    private String name;
    @SerializedName("imageUrl")
    private String imageUrl;
    /**
     * May be null when the key is absent; its type must stay Serializable, or serializing a
     * ChatUser throws NotSerializableException.
     */
    @SerializedName("permissions")
    private ChatPermissions permissions;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public ChatPermissions getPermissions() {
        return permissions;
    }

    public void setPermissions(ChatPermissions permissions) {
        this.permissions = permissions;
    }
}
