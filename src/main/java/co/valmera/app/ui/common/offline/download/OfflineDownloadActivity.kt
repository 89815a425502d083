/*
 * Lists ExoPlayer's downloads for offline viewing, rebuilt from the application download manager's
 * index each time the screen resumes. Each download becomes one row made of a title, a status line
 * and the request id. An empty label shows when no rows were read.
 */
package co.valmera.app.ui.common.offline.download

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.ValmeraApplication
import co.valmera.app.databinding.ActivityOfflineDownloadBinding
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.utils.CrashLogger
import co.valmera.vs.R
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.util.Util
import shared.app.core.ui.common.HomeRowsAdapter

/** The videos downloaded for offline viewing, with each download's state and progress. */
class OfflineDownloadActivity : BaseActivity() {

    private lateinit var binding: ActivityOfflineDownloadBinding
    private val adapter = HomeRowsAdapter { }

    override fun getViewModel(): ActivityComponent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOfflineDownloadBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setTitle(R.string.offline_downloads)
        binding.rvDownloads.layoutManager = LinearLayoutManager(this)
        binding.rvDownloads.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume keeps states and percentages current when the user comes back
        // to the screen.
        showDownloads()
    }

    private fun showDownloads() {
        val rows = ArrayList<HomeRowsAdapter.Row>()
        // use closes the index cursor even when reading fails. Any exception is logged, and the
        // rows read before it are still shown.
        try {
            (application as ValmeraApplication).getDownloadManager().downloadIndex.getDownloads().use { cursor ->
                while (cursor.moveToNext()) {
                    val download = cursor.download
                    rows.add(HomeRowsAdapter.Row(titleOf(download), statusOf(download), download.request.id))
                }
            }
        } catch (e: Exception) {
            CrashLogger.logException(e)
        }
        adapter.setRows(rows)
        binding.tvDownloadsEmpty.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
    }

    /** The title the download was started with (its request data), else its id. */
    private fun titleOf(download: Download): String {
        val data = download.request.data
        // The request data is decoded as UTF-8; empty data falls back to the id.
        return if (data.isNotEmpty()) Util.fromUtf8Bytes(data) else download.request.id
    }

    /**
     * A state not listed here, such as downloading, shows the percentage cut to a whole number, so
     * 42.9 becomes 42. A negative value shows as 0.
     */
    private fun statusOf(download: Download): String = when (download.state) {
        Download.STATE_COMPLETED -> getString(R.string.download_completed)
        Download.STATE_FAILED -> getString(R.string.download_failed)
        // Queued and restarting downloads share one label.
        Download.STATE_QUEUED, Download.STATE_RESTARTING -> getString(R.string.download_queued)
        Download.STATE_STOPPED -> getString(R.string.download_paused)
        Download.STATE_REMOVING -> getString(R.string.download_removing)
        else -> getString(R.string.download_in_progress, download.percentDownloaded.toInt().coerceAtLeast(0))
    }
}
