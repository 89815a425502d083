// Stand-in for the Intercom Android SDK: only the members this app calls, no network.
package io.intercom.android.sdk;

import android.app.Application;

import io.intercom.android.sdk.identity.Registration;

/**
 * Keeps the app's Intercom keys, the registered user and their attributes in memory. The
 * messenger and composer have no screens here: asking for them shows nothing.
 */
public class Intercom {

    private static final Intercom CLIENT = new Intercom();

    private static String apiKey;
    private static String appId;
    private static boolean initialized;

    private Registration registration;
    private UserAttributes userAttributes;

    private Intercom() {
    }

    public static synchronized void initialize(Application application, String apiKey, String appId) {
        Intercom.apiKey = apiKey;
        Intercom.appId = appId;
        initialized = true;
    }

    public static Intercom client() {
        return CLIENT;
    }

    public synchronized void registerIdentifiedUser(Registration registration) {
        this.registration = registration;
    }

    public synchronized void updateUser(UserAttributes userAttributes) {
        this.userAttributes = userAttributes;
    }

    /** Forgets the registered user and their attributes. */
    public synchronized void logout() {
        registration = null;
        userAttributes = null;
    }

    public void displayMessenger() {
        // No Intercom screens in this stand-in.
    }

    public void displayMessageComposer(String initialMessage) {
        // No Intercom screens in this stand-in.
    }
}
