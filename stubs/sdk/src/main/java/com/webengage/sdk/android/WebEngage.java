// Stand-in for the WebEngage SDK: only the members this app calls, no network.
package com.webengage.sdk.android;

/** The engagement entry point: one instance, holding the current user and the config it was started with. */
public class WebEngage {

    private static final WebEngage INSTANCE = new WebEngage();

    private final User user = new User();
    private WebEngageConfig config;

    private WebEngage() {
    }

    public static WebEngage get() {
        return INSTANCE;
    }

    public User user() {
        return user;
    }

    synchronized void engage(WebEngageConfig config) {
        this.config = config;
    }
}
