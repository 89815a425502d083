// Stand-in for the Intercom Android SDK: only the members this app calls, no network.
package io.intercom.android.sdk.identity;

/** The identity a user is registered with. */
public class Registration {

    private String userId;

    private Registration() {
    }

    public static Registration create() {
        return new Registration();
    }

    public Registration withUserId(String userId) {
        this.userId = userId;
        return this;
    }
}
