// Stand-in for the WebEngage SDK: only the members this app calls, no network.
package com.webengage.sdk.android;

/** The licence key and debug flag the app starts WebEngage with. */
public class WebEngageConfig {

    private final String webEngageKey;
    private final boolean debugMode;

    private WebEngageConfig(Builder builder) {
        this.webEngageKey = builder.webEngageKey;
        this.debugMode = builder.debugMode;
    }

    public static class Builder {
        private String webEngageKey;
        private boolean debugMode;

        public Builder setWebEngageKey(String webEngageKey) {
            this.webEngageKey = webEngageKey;
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public WebEngageConfig build() {
            return new WebEngageConfig(this);
        }
    }
}
