// Stand-in for PRDownloader (com.mindorks.android:prdownloader, not served by Maven Central): only the members this app calls.
package com.downloader;

/** Why a download failed: the server's answer, or a connection or file error. */
public class Error {

    private final boolean serverError;
    private final boolean connectionError;

    public Error(boolean serverError, boolean connectionError) {
        this.serverError = serverError;
        this.connectionError = connectionError;
    }

    public boolean isServerError() {
        return serverError;
    }

    public boolean isConnectionError() {
        return connectionError;
    }
}
