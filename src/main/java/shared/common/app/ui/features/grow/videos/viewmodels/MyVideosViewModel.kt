package shared.common.app.ui.features.grow.videos.viewmodels

import android.content.Context
import androidx.lifecycle.MutableLiveData
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.grow.videos.MyVideosTemplatesModel
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.ApiException
import co.valmera.app.utils.FileStorageHelper
import co.valmera.app.utils.rx.SchedulerProvider
import core.app.shared.ui.tutor.grow.videos.files.FileNameGenerator
import io.reactivex.disposables.CompositeDisposable
import rebus.permissionutils.PermissionEnum
import shared.app.core.ui.base.Resource
import javax.inject.Inject

/** The tutor's videos, a page at a time, and deleting one. */
class MyVideosViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider,
    private val context: Context
) : ActivityComponent() {

    companion object {
        const val PAGE_SIZE = 20
    }

    val videoListLiveData = MutableLiveData<Resource<MyVideosTemplatesModel>>()
    val deleteLiveData = MutableLiveData<Resource<BaseResponseModel>>()

    /** The next page to fetch, from 1. */
    private var nextPage = 1
    private var loading = false
    private var hasMore = true
    /** Video title -> the copy its downloaded file is: 0 the plain title, n "title (n)". */
    private val fileCounts = HashMap<String, Int>()
    private val disposables = CompositeDisposable()

    fun getComponent(): ActivityComponent = this

    /** Nothing fetched yet: a screen recreated over a loaded list keeps it. */
    fun shouldFetchOnStart(): Boolean = videoListLiveData.value == null

    fun isLoading(): Boolean = loading

    fun hasMoreVideos(): Boolean = hasMore

    /** reset: from the first page, replacing the list; else the next page, added to it. */
    fun fetchVideos(reset: Boolean) {
        if (reset) nextPage = 1
        val page = nextPage
        loading = true
        videoListLiveData.value = Resource.loading(null)
        disposables.add(dataManager.fetchMyVideos(page, PAGE_SIZE)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                loading = false
                it.toClear = page == 1
                hasMore = it.list?.hasMore ?: false
                nextPage = page + 1
                videoListLiveData.value = Resource.success(it)
            }, {
                loading = false
                videoListLiveData.value = Resource.failure(ApiException.from(it), null)
            }))
    }

    fun deleteVideo(videoId: String) {
        deleteLiveData.value = Resource.loading(null)
        disposables.add(dataManager.deleteGrowVideo(videoId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ deleteLiveData.value = Resource.success(it) },
                { deleteLiveData.value = Resource.failure(ApiException.from(it), null) }))
    }

    fun getFileCount(title: String): Int = fileCounts[title] ?: 0

    /** Sets the title's count anew from the copies on disk, so the next name is a free one. */
    fun resetDownloadCount(title: String) {
        var count = 0
        while (FileStorageHelper.getFile(context, FileNameGenerator.generate(title, count))?.exists() == true) count++
        fileCounts[title] = count
    }

    /** The permissions to ask for, as the permission dialog takes them. */
    fun getPermissions(vararg permissions: String): Array<PermissionEnum> =
        permissions.map { PermissionEnum.fromManifestPermission(it) }.toTypedArray()

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }
}
