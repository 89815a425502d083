/*
 * Gson fills these permission flags from a conversation or member payload. The class is
 * Serializable so it can travel inside a serialized ChatUser or a Bundle. Only isMute and canReply
 * have setters, so callers can update those two in place; the other flags change only when a new
 * response is parsed.
 */
package co.valmera.app.data.model.chatV2;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * What the server lets the current user do in a conversation, or what one member may do. Each
 * flag is an AppConstants.STATUS value (1 yes, 0 no); canReply is -1 when not known.
 */
public class ChatPermissions implements Serializable {

    /**
     * Fixed so serialized forms stay readable when fields change; a different value makes earlier
     * serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("canDeleteMessage")
    private int canDeleteMessage;
    @SerializedName("canMute")
    private int canMute;
    @SerializedName("canTurnOffReply")
    private int canTurnOffReply;
    @SerializedName("canDeleteChat")
    private int canDeleteChat;
    @SerializedName("canClearChat")
    private int canClearChat;
    @SerializedName("isAdmin")
    private int isAdmin;
    @SerializedName("canLeave")
    private int canLeave;
    @SerializedName("isMute")
    private int isMute;
    /**
     * The -1 default survives when the key is absent, so callers can tell an unknown value from an
     * explicit 0.
     */
    @SerializedName("canReply")
    private int canReply = -1;
    @SerializedName("canAddMembers")
    private int canAddMembers;
    @SerializedName("canDeleteMembers")
    private int canDeleteMembers;

    public int getCanDeleteMessage() {
        return canDeleteMessage;
    }

    public int getCanMute() {
        return canMute;
    }

    public int getCanTurnOffReply() {
        return canTurnOffReply;
    }

    public int getCanDeleteChat() {
        return canDeleteChat;
    }

    public int getCanClearChat() {
        return canClearChat;
    }

    /**
     * Returns the int flag, not a boolean; compare it with the STATUS values.
     */
    public int isAdmin() {
        return isAdmin;
    }

    public int getCanLeave() {
        return canLeave;
    }

    public int isMute() {
        return isMute;
    }

    public void setMute(int isMute) {
        this.isMute = isMute;
    }

    public int getCanReply() {
        return canReply;
    }

    public void setCanReply(int canReply) {
        this.canReply = canReply;
    }

    public int getCanAddMembers() {
        return canAddMembers;
    }

    public int getCanDeleteMembers() {
        return canDeleteMembers;
    }
}
