package co.valmera.app.utils;

/**
 * Keys of the outside SDKs; like the app's other SDK keys they are placeholders here.
 */
public final class AppKeys {

    private AppKeys() {
    }

    public static String getIntercomApiKey() {
        return "YOUR_INTERCOM_API_KEY";
    }

    public static String getIntercomAppId() {
        return "YOUR_INTERCOM_APP_ID";
    }
}
