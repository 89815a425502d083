// Stand-in for the WebEngage SDK: only the members this app calls, no network.
package com.webengage.sdk.android;

import java.util.HashMap;
import java.util.Map;

/** The current WebEngage user: login id, profile and attributes, kept in memory. */
public class User {

    private String userId;
    private UserProfile profile;
    private final Map<String, Object> attributes = new HashMap<>();

    User() {
    }

    public synchronized void login(String userId) {
        this.userId = userId;
    }

    /** Forgets the logged-in user and what was stored for them. */
    public synchronized void logout() {
        userId = null;
        profile = null;
        attributes.clear();
    }

    public synchronized void setUserProfile(UserProfile profile) {
        this.profile = profile;
    }

    public synchronized void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public synchronized void setAttribute(String key, Number value) {
        attributes.put(key, value);
    }
}
