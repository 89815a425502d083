/*
 * Shows the signed-in user's uploaded videos in a paged list and lets them delete, download or
 * share each one. The view model delivers pages of videos and delete results through LiveData,
 * which the activity turns into list updates, an empty state and the swipe-refresh spinner. The
 * adapter's delete, share and download taps go through a confirm dialog, a storage-permission
 * check and VideoDownloader. Sharing always works from a local copy: a missing file is downloaded
 * first and the share is retried from the download callback.
 */
package co.valmera.app.ui.tutor.grow.videos

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.grow.videos.MyVideosTemplatesModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.Status
import co.valmera.vs.R
import co.valmera.app.databinding.MyVideosBinding
import co.valmera.app.ui.base.ActivityComponent
import shared.app.core.ui.base.Resource
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.utils.dialogs.ConfirmDialog
import core.app.shared.ui.common.dialog.views.VideoDownloader
import shared.common.app.ui.features.grow.videos.adapters.VideoListAdapter
import core.app.shared.ui.tutor.grow.videos.files.FileNameGenerator
import shared.common.app.ui.features.grow.videos.viewmodels.MyVideosViewModel
import co.valmera.app.utils.FileStorageHelper
import platform.device.permission.PermissionCompat
import java.io.File

class MyVideosActivity : BaseActivity() {
    private lateinit var binding: MyVideosBinding
    private lateinit var viewModel: MyVideosViewModel
    private var adapter: VideoListAdapter? = null
    /**
     * Holds the download to run once the storage permission is granted; each new request replaces
     * the one before.
     */
    private var pendingDownload: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MyVideosBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        setupViewModel()
        observeVideoList()
        setupRecyclerView()
        // The view model must exist before any observer or fetch, so setupViewModel runs first.
        // LiveData only delivers once the activity is started, so the adapter made later in
        // setupRecyclerView is in place before the first result arrives.
        if (viewModel.shouldFetchOnStart()) {
            viewModel.fetchVideos(true)
        }
    }

    fun setupViewModel() {
        activityComponent.inject(this)
        // vmFactory is filled in by the inject call above, so that call must come first.
        viewModel = ViewModelProvider(this, vmFactory)[MyVideosViewModel::class.java]
    }

    fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    fun setupRecyclerView() {
        adapter = VideoListAdapter()
        adapter?.setVideoActionListener(object : VideoListAdapter.VideoActionListener {
            override fun onDeleteClick(videoId: String) {
                showDeleteDialog(videoId)
            }

            override fun onShareClick(isWhatsapp: Boolean, title: String?, url: String?, data: String?) {
                downloadAndShare(isWhatsapp, title, url, data)
            }

            override fun onDownloadClick(title: String?, url: String?, data: String?) {
                downloadVideoWithPermission(null, title, url, data)
            }
        })
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager? ?: return
                val lastVisible = layoutManager.findLastVisibleItemPosition()
                val totalItems = recyclerView.adapter?.itemCount ?: return
                // Fetches the next page when the last row comes into view: with 20 items and last
                // visible index 19, 19 + 1 == 20 triggers fetchVideos(false). The loading and
                // has-more checks stop repeated scroll events from firing duplicate requests.
                if (lastVisible + 1 == totalItems) {
                    if (!viewModel.isLoading() && viewModel.hasMoreVideos()) {
                        viewModel.fetchVideos(false)
                    }
                }
            }
        })
        binding.swipeRefresh.setOnRefreshListener {
            onRefreshVideos()
        }
    }

    fun observeVideoList() {
        viewModel.videoListLiveData.observe(this) {
            handleVideoListResult(it)
        }
    }

    private fun observeDeleteResult() {
        // Each delete confirmation calls this, and without the check each call would add another
        // observer and handle every result again.
        if (viewModel.deleteLiveData.hasObservers()) return
        viewModel.deleteLiveData.observe(this) {
            handleDeleteResult(it)
        }
    }

    private fun handleVideoListResult(resource: Resource<*>) {
        when (resource.status) {
            Status.LOADING -> showProgress()
            Status.ERROR -> {
                // A failed fetch keeps whatever rows are already shown and only shows the empty
                // state when nothing has loaded.
                if (adapter?.itemCount == 0) {
                    showEmptyState(true)
                }
                hideProgress()
            }
            Status.SUCCESS -> {
                val videos = (resource.data as MyVideosTemplatesModel?)?.list?.myVideosList
                // A successful page with a null or empty list shows the empty state instead of
                // updating the adapter.
                if (videos.isNullOrEmpty()) {
                    showEmptyState(true)
                } else {
                    showEmptyState(false)
                    // The model's toClear flag is passed on so the adapter can either replace its
                    // rows or add to them.
                    adapter?.updateList(videos as ArrayList<Any>, (resource.data as MyVideosTemplatesModel).toClear)
                }
                hideProgress()
            }
            else -> {}
        }
    }

    private fun handleDeleteResult(resource: Resource<*>) {
        when (resource.status) {
            Status.LOADING -> showProgress()
            Status.SUCCESS -> {
                hideProgress()
                showMessage(resources.getString(R.string.video_deleted))
                // After a delete the first page is fetched again, so the list reflects the server
                // rather than only the local removal.
                adapter?.notifyVideoDeleted()
                viewModel.fetchVideos(true)
            }
            Status.ERROR -> {
                hideProgress()
                onError(resource.error?.localizedMessage)
            }
            else -> {}
        }
    }

    fun showEmptyState(isEmpty: Boolean) {
        // The empty view and the list are always shown opposite each other.
        binding.emptyState.root.visibility = ViewUtils.visibility(isEmpty)
        binding.recyclerView.visibility = ViewUtils.visibility(!isEmpty)
    }

    private fun onRefreshVideos() {
        // On pull-to-refresh the layout is already refreshing, so isProgressShowing() returns
        // false here and the first page is fetched again.
        if (!isProgressShowing) {
            if (::viewModel.isInitialized) {
                viewModel.fetchVideos(true)
            }
        }
    }

    fun showDeleteDialog(videoId: String) {
        val title = resources.getString(R.string.delete_video)
        val message = resources.getString(R.string.delete_video_msg)
        val positiveBtn = resources.getString(R.string.delete_caps)
        val listener = object : ConfirmDialog.ConfirmDialogListener {
            override fun onConfirm(positive: Int) {
                // The delete observer is attached before the request so the LOADING state is not
                // missed.
                observeDeleteResult()
                viewModel.deleteVideo(videoId)
            }

            override fun onCancel(negativeId: Int) {}
        }
        ConfirmDialog(this, 5, R.drawable.ic_delete_dialog, title, message, positiveBtn, listener, false, "", true).show()
    }

    private fun downloadAndShare(isWhatsapp: Boolean, title: String?, url: String?, data: String?) {
        if (title == null || url == null) {
            Log.d("GrowVideoPlayActivity", "downloadAndShare: Either Video title or download url was null for video")
            return
        }
        // Local file names depend on the view model's count for this title: count 0 uses the plain
        // title, otherwise FileNameGenerator.generate(title, count) builds the name.
        val list = if (viewModel.getFileCount(title) == 0) {
            FileStorageHelper.getFile(this, title)
        } else {
            FileStorageHelper.getFile(this, FileNameGenerator.generate(title, viewModel.getFileCount(title)))
        }
        // With no local copy, the video is downloaded first; onDownloaded then calls this method
        // again with the same arguments to share the saved file.
        if (list == null || !list.exists()) {
            downloadVideoWithPermission(isWhatsapp, title, url, data)
            return
        }
        // The file is shared through the FileProvider authority with a read grant, so the
        // receiving app can open it without storage permission.
        val uri: Uri = FileProvider.getUriForFile(
            this,
            resources.getString(R.string.valmera_provider_authority),
            list
        ) ?: return
        val intent = Intent().apply {
            action = Intent.ACTION_SEND
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            setDataAndType(uri, contentResolver.getType(uri))
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_TEXT, data)
            // Limiting the intent to one package means it fails with ActivityNotFoundException,
            // caught below, when that app is missing.
            if (isWhatsapp) setPackage("com.whatsapp")
        }
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // No app can handle the share intent
        }
    }

    /**
     * retryCount counts the renamed attempts after error code 1001 and starts at 0 on a user tap.
     */
    private fun downloadVideo(isWhatsapp: Boolean?, title: String?, url: String?, data: String?, retryCount: Int = 0) {
        if (title == null || url == null) return
        val fileExists = if (viewModel.getFileCount(title) == 0) {
            FileStorageHelper.getFile(this, title)
        } else {
            FileStorageHelper.getFile(this, FileNameGenerator.generate(title, viewModel.getFileCount(title)))
        }?.exists() ?: false
        if (fileExists) {
            showMessage(getString(R.string.video_already_downloaded))
            return
        }
        VideoDownloader.download(
            context = this,
            videoTitle = title,
            videoUrl = url,
            callback = object : VideoDownloader.DownloadCallback {
                override fun onDownloaded(file: File) {
                    showMessage(getString(R.string.video_downloaded))
                    // A null isWhatsapp marks a plain download; any other value means the download
                    // came from a share tap, so sharing resumes now.
                    if (isWhatsapp != null) downloadAndShare(isWhatsapp, title, url, data)
                }
                override fun onFailed(
                    errorMessage: String?,
                    errorCode: Int
                ) {
                    if (errorCode == 1001) {
                        // Retries under a new file name, at most three times
                        if (retryCount < 3) {
                            // After the count is reset, the next name comes from the new count.
                            // The renamed title is passed as the title, so a later share looks for
                            // that name. With the limit of 3, at most four downloads are tried
                            // before the error message is shown.
                            viewModel.resetDownloadCount(title)
                            val newTitle = FileNameGenerator.generate(title, viewModel.getFileCount(title))
                            downloadVideo(isWhatsapp, newTitle, url, data, retryCount + 1)
                        } else {
                            errorMessage?.let { showMessage(it) }
                        }
                    } else {
                        errorMessage?.let { showMessage(it) }
                    }
                }
                override fun onCancelled() {}
            }
        ).show()
    }

    private fun downloadVideoWithPermission(isWhatsapp: Boolean?, title: String?, url: String?, data: String?) {
        // From Android 13 the storage permission is never granted; the app's own download folder
        // needs none. Else the download starts once the request is granted (onPermissionResult).
        if (PermissionCompat.isReadStorageOnly() || isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            downloadVideo(isWhatsapp, title, url, data)
        } else {
            pendingDownload = { downloadVideo(isWhatsapp, title, url, data) }
            // Request code 345 ties this request to the check in onPermissionResult.
            requestPermissions(345, *viewModel.getPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        }
    }

    override fun onPermissionResult(requestCode: Int, allGranted: Boolean) {
        // The stored download runs only when every requested permission was granted. On denial
        // nothing runs.
        if (requestCode == 345 && allGranted) pendingDownload?.invoke()
    }

    override fun showProgress() {
        // The swipe-refresh spinner is the activity's only progress indicator, for both list
        // fetches and deletes.
        binding.swipeRefresh.isRefreshing = true
    }

    override fun hideProgress() {
        binding.swipeRefresh.isRefreshing = false
    }

    override fun isProgressShowing(): Boolean {
        return !binding.swipeRefresh.isRefreshing
    }

    /**
     * Returns null until setupViewModel has run.
     */
    override fun getViewModel(): ActivityComponent? =
        if (::viewModel.isInitialized) viewModel.getComponent() else null

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
