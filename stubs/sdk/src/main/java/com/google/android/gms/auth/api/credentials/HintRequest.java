// Stand-in for Google Play services (not served by Maven Central): only the members this app calls, no network.
package com.google.android.gms.auth.api.credentials;

/** What the hint picker should offer: phone numbers, email addresses, account types. */
public final class HintRequest {

    private final CredentialPickerConfig hintPickerConfig;
    private final boolean phoneNumberIdentifierSupported;
    private final boolean emailAddressIdentifierSupported;
    private final String[] accountTypes;

    private HintRequest(Builder builder) {
        this.hintPickerConfig = builder.hintPickerConfig;
        this.phoneNumberIdentifierSupported = builder.phoneNumberIdentifierSupported;
        this.emailAddressIdentifierSupported = builder.emailAddressIdentifierSupported;
        this.accountTypes = builder.accountTypes;
    }

    public static final class Builder {
        private CredentialPickerConfig hintPickerConfig;
        private boolean phoneNumberIdentifierSupported;
        private boolean emailAddressIdentifierSupported;
        private String[] accountTypes = new String[0];

        public Builder setHintPickerConfig(CredentialPickerConfig hintPickerConfig) {
            this.hintPickerConfig = hintPickerConfig;
            return this;
        }

        public Builder setPhoneNumberIdentifierSupported(boolean supported) {
            this.phoneNumberIdentifierSupported = supported;
            return this;
        }

        public Builder setEmailAddressIdentifierSupported(boolean supported) {
            this.emailAddressIdentifierSupported = supported;
            return this;
        }

        public Builder setAccountTypes(String... accountTypes) {
            this.accountTypes = accountTypes == null ? new String[0] : accountTypes.clone();
            return this;
        }

        /**
         * This stub builds a request even when no phone, email or account type is asked for,
         * whereas Play services' build() throws an IllegalStateException in that case.
         */
        public HintRequest build() {
            return new HintRequest(this);
        }
    }
}
