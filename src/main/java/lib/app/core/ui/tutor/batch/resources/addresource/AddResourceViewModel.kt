package lib.app.core.ui.tutor.batch.resources.addresource

import androidx.lifecycle.MutableLiveData
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.resources.YoutubeItem
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import co.valmera.app.utils.CrashLogger
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import core.app.shared.ui.base.BaseViewModel
import io.reactivex.disposables.CompositeDisposable
import shared.app.core.ui.base.Resource
import javax.inject.Inject

/**
 * Adds a YouTube video as a resource of a batch, or as a free resource (in a folder, when one is
 * set): looks the video up by id, fetches the org's tags to pick from, and saves the video with the
 * picked tags and the (possibly edited) title.
 */
class AddResourceViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulers: SchedulerProvider
) : BaseViewModel() {

    private val disposables = CompositeDisposable()
    private var freeResource = false
    private var folderId = 0

    val baseViewModel: BaseViewModel get() = this
    val isFreeResource: Boolean get() = freeResource

    /** The org's tags with the picked ones flagged; empty until fetched. */
    var tags: ArrayList<NameId> = arrayListOf()

    /** The checked video; null until a link is checked, and again once the link changes. */
    var itemYtVideo: YoutubeItem? = null

    var mBatchBaseModel: BatchBaseModel? = null
        private set

    val fetchVideoLiveData = MutableLiveData<Resource<YoutubeItem>>()
    val addVideoLiveData = MutableLiveData<Resource<AppSharingData>>()
    val tagLiveData = MutableLiveData<Resource<ArrayList<NameId>>>()

    fun setFreeResource(free: Boolean) {
        freeResource = free
    }

    fun setBatchData(batch: BatchBaseModel?) {
        mBatchBaseModel = batch
    }

    fun setFolderID(id: Int) {
        folderId = id
    }

    /** Batch events are tracked for a batch resource whose batch is known. */
    fun canTrackBatchEvent(): Boolean = !freeResource && mBatchBaseModel?.batchCode != null

    fun fetchTags() {
        tagLiveData.value = Resource.loading(null)
        disposables.add(dataManager.fetchStudyMaterialTags(mBatchBaseModel?.batchCode ?: "")
            .subscribeOn(schedulers.io())
            .observeOn(schedulers.ui())
            .subscribe({ response ->
                tagLiveData.value = Resource.success(response.data?.list ?: arrayListOf())
            }, { error -> tagLiveData.value = failed(error) }))
    }

    /** The picked tags' names, "Kinematics, Revision"; "" when none is picked. */
    fun getTagsText(): String = tags.filter { it.isSelected }.joinToString(", ") { it.name ?: "" }

    /** An ISO-8601 duration as a clock: "PT1H2M5S" -> "1:02:05", "PT12M40S" -> "12:40"; "" when unreadable. */
    fun getHourMinuteSeconds(duration: String?): String {
        val match = Regex("^P(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?)?$").matchEntire(duration ?: "") ?: return ""
        val days = match.groupValues[1].toIntOrNull() ?: 0
        val hours = (match.groupValues[2].toIntOrNull() ?: 0) + days * 24
        val minutes = match.groupValues[3].toIntOrNull() ?: 0
        val seconds = match.groupValues[4].toIntOrNull() ?: 0
        return if (hours > 0) String.format("%d:%02d:%02d", hours, minutes, seconds)
        else String.format("%d:%02d", minutes, seconds)
    }

    /** Looks the video up; an unknown id succeeds with no item, which the screen shows as an invalid link. */
    fun fetchYoutubeVideo(videoId: String) {
        fetchVideoLiveData.value = Resource.loading(null)
        disposables.add(dataManager.fetchYoutubeVideo(videoId)
            .subscribeOn(schedulers.io())
            .observeOn(schedulers.ui())
            .subscribe({ response ->
                itemYtVideo = response.items?.firstOrNull()
                fetchVideoLiveData.value = Resource.success(itemYtVideo)
            }, { error -> fetchVideoLiveData.value = failed(error) }))
    }

    /** Saves the checked video under the link, with its title and the picked tags. */
    fun addVideo(link: String) {
        val video = itemYtVideo ?: return
        val body = JsonObject()
        body.addProperty("link", link)
        body.addProperty("videoId", video.id)
        body.addProperty("title", video.snippet.title)
        val tagIds = JsonArray()
        tags.filter { it.isSelected }.forEach { tagIds.add(it.id) }
        body.add("tags", tagIds)
        body.addProperty("folderId", folderId)
        if (!freeResource) mBatchBaseModel?.let { body.addProperty("batchId", it.batchId) }
        addVideoLiveData.value = Resource.loading(null)
        disposables.add(dataManager.addYoutubeResource(body)
            .subscribeOn(schedulers.io())
            .observeOn(schedulers.ui())
            .subscribe({ response ->
                addVideoLiveData.value = Resource.success(response.data)
            }, { error -> addVideoLiveData.value = failed(error) }))
    }

    private fun <T> failed(error: Throwable): Resource<T> {
        CrashLogger.logException(error)
        return Resource.error(RetrofitException.from(error).error, null)
    }

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }
}
