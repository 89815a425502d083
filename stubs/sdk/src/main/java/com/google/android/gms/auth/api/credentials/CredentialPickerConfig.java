// Stand-in for Google Play services (not served by Maven Central): only the members this app calls, no network.
package com.google.android.gms.auth.api.credentials;

/** How the credential picker is shown. */
public final class CredentialPickerConfig {

    private final boolean showCancelButton;

    private CredentialPickerConfig(Builder builder) {
        this.showCancelButton = builder.showCancelButton;
    }

    public static final class Builder {
        private boolean showCancelButton = true;

        public Builder setShowCancelButton(boolean showCancelButton) {
            this.showCancelButton = showCancelButton;
            return this;
        }

        public CredentialPickerConfig build() {
            return new CredentialPickerConfig(this);
        }
    }
}
