package co.valmera.app.utils;

/**
 * The support-chat SDK's app id and key; like the app's other SDK keys they are placeholders here.
 */
public final class ChatCredentials {

    private ChatCredentials() {
    }

    public static String getFreshchatAppId() {
        return "YOUR_FRESHCHAT_APP_ID";
    }

    public static String getFreshchatAppKey() {
        return "YOUR_FRESHCHAT_APP_KEY";
    }
}
