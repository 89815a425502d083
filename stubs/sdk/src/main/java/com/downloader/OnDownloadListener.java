// Stand-in for PRDownloader (com.mindorks.android:prdownloader, not served by Maven Central): only the members this app calls.
package com.downloader;

/** Hears how a download ended; called on the main thread. */
public interface OnDownloadListener {

    void onDownloadComplete();

    void onError(Error error);
}
