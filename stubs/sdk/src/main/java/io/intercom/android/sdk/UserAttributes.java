// Stand-in for the Intercom Android SDK: only the members this app calls, no network.
package io.intercom.android.sdk;

import java.util.HashMap;
import java.util.Map;

/** A user's standard and custom attributes, built with {@link Builder}. */
public class UserAttributes {

    private final Map<String, Object> attributes;
    private final Map<String, Object> customAttributes;

    private UserAttributes(Builder builder) {
        this.attributes = new HashMap<>(builder.attributes);
        this.customAttributes = new HashMap<>(builder.customAttributes);
    }

    public static class Builder {
        private final Map<String, Object> attributes = new HashMap<>();
        private final Map<String, Object> customAttributes = new HashMap<>();

        public Builder withUserId(String userId) {
            attributes.put("user_id", userId);
            return this;
        }

        public Builder withEmail(String email) {
            attributes.put("email", email);
            return this;
        }

        public Builder withName(String name) {
            attributes.put("name", name);
            return this;
        }

        public Builder withPhone(String phone) {
            attributes.put("phone", phone);
            return this;
        }

        public Builder withCustomAttributes(Map<String, ?> customAttributes) {
            if (customAttributes != null) {
                this.customAttributes.putAll(customAttributes);
            }
            return this;
        }

        public UserAttributes build() {
            return new UserAttributes(this);
        }
    }
}
