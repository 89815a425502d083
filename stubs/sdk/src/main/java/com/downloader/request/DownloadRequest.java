// Stand-in for PRDownloader (com.mindorks.android:prdownloader, not served by Maven Central): only the members this app calls.
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;

import com.downloader.Error;
import com.downloader.OnDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One download: a GET of the url, written to a temporary file that becomes dirPath/fileName once
 * complete, so a failed download leaves no partial file under the final name.
 */
public class DownloadRequest {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final Set<Integer> CANCELLED = ConcurrentHashMap.newKeySet();

    private final String url;
    private final String dirPath;
    private final String fileName;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    /** Starts the download and returns its id. */
    public int start(OnDownloadListener listener) {
        int id = NEXT_ID.getAndIncrement();
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            Error error = download(id);
            if (CANCELLED.remove(id)) return;
            main.post(() -> {
                if (error == null) listener.onDownloadComplete();
                else listener.onError(error);
            });
        });
        return id;
    }

    /** Stops a running download: no listener is called and no file is kept. */
    public static void cancel(int id) {
        CANCELLED.add(id);
    }

    private Error download(int id) {
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs()) return new Error(false, false);
        File target = new File(dir, fileName);
        File temp = new File(dir, fileName + ".temp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) return new Error(true, false);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1 && !CANCELLED.contains(id)) out.write(buffer, 0, read);
            }
            if (CANCELLED.contains(id)) {
                temp.delete();
                return null;
            }
            if (target.exists() && !target.delete()) return new Error(false, false);
            return temp.renameTo(target) ? null : new Error(false, false);
        } catch (IOException e) {
            temp.delete();
            return new Error(false, true);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
