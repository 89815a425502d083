/*
 * Holds the objects the offline downloads work with, among them ExoPlayer's DownloadManager, and
 * passes the resume request on to it.
 */
package co.valmera.app.ui.common.offline.download;

import android.content.Context;

import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.DataSource;

import co.valmera.app.data.DataManager;
import co.valmera.app.utils.rx.SchedulerProvider;

/**
 * Tracks and runs the offline video downloads, reading through the encrypted cache.
 */
public class OfflineDownloadManager {

    private final Context context;
    private final DataSource.Factory dataSourceFactory;
    private final DownloadManager downloadManager;
    private final DataManager dataManager;
    private final SchedulerProvider schedulerProvider;

    public OfflineDownloadManager(Context context, DataSource.Factory dataSourceFactory, DownloadManager downloadManager,
                                  DataManager dataManager, SchedulerProvider schedulerProvider) {
        // Only the application context is kept, so holding this object does not keep an Activity
        // alive.
        this.context = context.getApplicationContext();
        this.dataSourceFactory = dataSourceFactory;
        this.downloadManager = downloadManager;
        this.dataManager = dataManager;
        this.schedulerProvider = schedulerProvider;
    }

    /**
     * Resumes every queued or paused download.
     */
    public void startDownloads() {
        // This lifts the manager-wide pause. Downloads stopped with a stop reason of their own
        // stay stopped.
        downloadManager.resumeDownloads();
    }

}
