// Stand-in for Google Play services (not served by Maven Central): only the members this app calls, no network.
package com.google.android.gms.common.api;

/** Names a Play services API that a {@link GoogleApiClient} is built with. */
public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
