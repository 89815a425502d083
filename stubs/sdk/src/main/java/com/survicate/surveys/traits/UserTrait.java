// Stand-in for the Survicate SDK: only the members this app calls, no network.
package com.survicate.surveys.traits;

/** One key/value trait of the current user. */
public class UserTrait {

    public final String key;
    public final String value;

    public UserTrait(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /** The user's id trait. */
    public static class UserId extends UserTrait {
        public UserId(String userId) {
            super("user_id", userId);
        }
    }
}
