// Stand-in for the Play Install Referrer library (not served by Maven Central): only the members this app calls, no network.
package com.android.installreferrer.api;

import android.os.Bundle;

/** The referrer of this install and its click and install-begin times, read from the service's bundle. */
public class ReferrerDetails {

    private final Bundle details;

    public ReferrerDetails(Bundle details) {
        this.details = details;
    }

    public String getInstallReferrer() {
        return details.getString("install_referrer");
    }

    public long getReferrerClickTimestampSeconds() {
        return details.getLong("referrer_click_timestamp_seconds");
    }

    public long getInstallBeginTimestampSeconds() {
        return details.getLong("install_begin_timestamp_seconds");
    }
}
