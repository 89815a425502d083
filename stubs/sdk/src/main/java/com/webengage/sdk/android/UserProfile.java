// Stand-in for the WebEngage SDK: only the members this app calls, no network.
package com.webengage.sdk.android;

/** A user's profile fields, built with {@link Builder}. */
public class UserProfile {

    private final String firstName;
    private final String email;
    private final String phoneNumber;

    private UserProfile(Builder builder) {
        this.firstName = builder.firstName;
        this.email = builder.email;
        this.phoneNumber = builder.phoneNumber;
    }

    public static class Builder {
        private String firstName;
        private String email;
        private String phoneNumber;

        public Builder setFirstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public UserProfile build() {
            return new UserProfile(this);
        }
    }
}
