// Stand-in for the Freshchat Android SDK: only the members this app calls, no network.
package com.freshchat.consumer.sdk;

/** The chat user's name, email and phone. */
public class FreshchatUser {

    private String firstName;
    private String email;
    private String phoneCountryCode;
    private String phone;

    public FreshchatUser setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public FreshchatUser setEmail(String email) {
        this.email = email;
        return this;
    }

    public FreshchatUser setPhone(String countryCode, String phone) {
        this.phoneCountryCode = countryCode;
        this.phone = phone;
        return this;
    }
}
