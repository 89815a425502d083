// Stand-in for the Freshchat Android SDK: only the members this app calls, no network.
package com.freshchat.consumer.sdk;

/** The app id, app key, domain and attachment options Freshchat is started with. */
public class FreshchatConfig {

    private final String appId;
    private final String appKey;
    private String domain;
    private boolean cameraCaptureEnabled;
    private boolean gallerySelectionEnabled;

    public FreshchatConfig(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public boolean isCameraCaptureEnabled() {
        return cameraCaptureEnabled;
    }

    public void setCameraCaptureEnabled(boolean cameraCaptureEnabled) {
        this.cameraCaptureEnabled = cameraCaptureEnabled;
    }

    public boolean isGallerySelectionEnabled() {
        return gallerySelectionEnabled;
    }

    public void setGallerySelectionEnabled(boolean gallerySelectionEnabled) {
        this.gallerySelectionEnabled = gallerySelectionEnabled;
    }
}
