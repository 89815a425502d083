// Stand-in for the Freshchat Android SDK: only the members this app calls, no network.
package com.freshchat.consumer.sdk;

import android.content.Context;

import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance per process, keeping the config, the user, their properties, the notification
 * config and the push token in memory.
 */
public class Freshchat {

    private static Freshchat instance;

    private FreshchatConfig config;
    private FreshchatUser user = new FreshchatUser();
    private final Map<String, String> userProperties = new HashMap<>();
    private FreshchatNotificationConfig notificationConfig;
    private String pushRegistrationToken;

    private Freshchat() {
    }

    public static synchronized Freshchat getInstance(Context context) {
        if (instance == null) {
            instance = new Freshchat();
        }
        return instance;
    }

    public synchronized void init(FreshchatConfig config) {
        this.config = config;
    }

    public synchronized FreshchatUser getUser() {
        return user;
    }

    public synchronized void setUser(FreshchatUser user) throws MethodNotAllowedException {
        this.user = user;
    }

    public synchronized void setUserProperties(Map<String, String> properties) throws MethodNotAllowedException {
        if (properties != null) {
            userProperties.putAll(properties);
        }
    }

    public synchronized void setNotificationConfig(FreshchatNotificationConfig notificationConfig) {
        this.notificationConfig = notificationConfig;
    }

    public synchronized void setPushRegistrationToken(String token) {
        this.pushRegistrationToken = token;
    }

    /** Forgets the user and their properties; config, notification config and token stay. */
    public static void resetUser(Context context) {
        Freshchat freshchat = getInstance(context);
        synchronized (freshchat) {
            freshchat.user = new FreshchatUser();
            freshchat.userProperties.clear();
        }
    }
}
