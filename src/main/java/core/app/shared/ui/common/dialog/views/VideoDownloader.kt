package core.app.shared.ui.common.dialog.views

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Window
import android.widget.TextView
import co.valmera.app.utils.FileStorageHelper
import co.valmera.vs.R
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import java.io.File

/**
 * Downloads a video into the app's download folder under its title, showing a dialog while it
 * runs. A file already kept under that name is not overwritten: the download fails with
 * ERROR_FILE_EXISTS, and the caller may retry under another name.
 */
class VideoDownloader private constructor(
    context: Context,
    private val videoTitle: String,
    private val videoUrl: String,
    private val callback: DownloadCallback
) : Dialog(context) {

    /** How the download ended. Screens name the hooks differently; each default hands on to the other name. */
    interface DownloadCallback {
        fun onDownloaded(file: File) = onSuccess(file)

        fun onSuccess(file: File) {}

        fun onFailed(errorMessage: String?, errorCode: Int) = onError(errorMessage, errorCode)

        fun onError(error: String?, errorCode: Int) {}

        fun onCancelled() = onCancel()

        fun onCancel() {}
    }

    companion object {
        const val ERROR_FILE_EXISTS = 1001
        const val ERROR_DOWNLOAD_FAILED = 1002
        const val ERROR_NO_STORAGE = 1003

        @JvmStatic
        fun download(context: Context, videoTitle: String, videoUrl: String, callback: DownloadCallback) =
            VideoDownloader(context, videoTitle, videoUrl, callback)
    }

    /** Set once the outcome is reported, so a cancel and a late result are not both heard. */
    private var finished = false

    /** Id of the running download, so a cancel can stop it. */
    private var downloadId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_video_download)
        setCancelable(false)
        findViewById<TextView>(R.id.tv_download_title).text = context.getString(R.string.downloading_video, videoTitle)
        findViewById<TextView>(R.id.tv_download_cancel).setOnClickListener {
            if (finish()) {
                PRDownloader.cancel(downloadId)
                callback.onCancelled()
            }
        }
        // After show() completes, so an immediate failure can close the dialog.
        Handler(Looper.getMainLooper()).post { start() }
    }

    private fun start() {
        if (finished) return
        val file = FileStorageHelper.getDownloadFile(context, videoTitle)
        if (file == null) {
            if (finish()) callback.onFailed(context.getString(R.string.video_download_failed), ERROR_NO_STORAGE)
            return
        }
        if (file.exists()) {
            if (finish()) callback.onFailed(context.getString(R.string.video_file_exists, file.name), ERROR_FILE_EXISTS)
            return
        }
        downloadId = PRDownloader.download(videoUrl, file.parent, file.name).build().start(object : OnDownloadListener {
            override fun onDownloadComplete() {
                if (finish()) callback.onDownloaded(file)
            }

            override fun onError(error: Error) {
                if (finish()) callback.onFailed(context.getString(R.string.video_download_failed), ERROR_DOWNLOAD_FAILED)
            }
        })
    }

    /** Closes the dialog; false when the outcome was already reported. */
    private fun finish(): Boolean {
        if (finished) return false
        finished = true
        dismiss()
        return true
    }
}
