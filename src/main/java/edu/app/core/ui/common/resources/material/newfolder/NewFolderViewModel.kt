/*
 * Holds the folder form that the screen fills in and sends it as a JSON body. Creating sends the
 * full body: name, picked tag ids, parent, batch fields and folder type. Editing sends the name
 * and, when asked, the picked tags, for folderId. Every call goes through run, which posts loading
 * and then success or failure to the LiveData it was given, on the ui scheduler. Tags load into
 * tagsResult. Pending calls are cleared with the ViewModel.
 */
package edu.app.core.ui.common.resources.material.newfolder

import androidx.lifecycle.MutableLiveData
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.base.NameId
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.ApiException
import co.valmera.app.utils.DateUtils2
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import shared.app.core.ui.base.Resource
import javax.inject.Inject

/**
 * Creates a study-material folder (type 1), a video folder (2) or a subfolder (3), or edits one
 * (4-6), with its name and tags.
 */
class NewFolderViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ActivityComponent() {

    var type = -1
    /**
     * The folder being edited; read only by update.
     */
    var folderId = -1
    var folderName: String? = null
    /** The folder's tags when editing, as the caller passed them. */
    var selectedTags: ArrayList<NameId> = arrayListOf()
    /** All tags, flagged as picked, once loaded or returned by the selector. */
    var tags: ArrayList<NameId> = arrayListOf()
    /** -1: no parent (a top-level folder). */
    var parentFolderId = -1
    /**
     * Sent with a create, under the same key, only when it is not null.
     */
    var batchResource: String? = null
    /** The batch the folder belongs to; -1 for free material. */
    var batchResourceId = -1

    /**
     * Each of these results is fed by run: loading first, then success or failure.
     */
    val addFolderResult = MutableLiveData<Resource<BaseResponseModel>>()
    val addVideoFolderResult = MutableLiveData<Resource<BaseResponseModel>>()
    val addSubfolderResult = MutableLiveData<Resource<BaseResponseModel>>()
    val editFolderResult = MutableLiveData<Resource<BaseResponseModel>>()
    /**
     * Success with an empty list when the response carries no data.
     */
    val tagsResult = MutableLiveData<Resource<ArrayList<NameId>>>()

    private val disposables = CompositeDisposable()

    fun getActivityComponent(): ActivityComponent = this

    /**
     * Only the picked tags are named, joined by DateUtils2.joinNames.
     */
    fun getTagsText(): String = DateUtils2.joinNames(tags.filter { it.isSelected })

    fun loadTags() {
        tagsResult.value = Resource.loading(null)
        // Loads the tags with an empty string as the argument.
        disposables.add(dataManager.fetchStudyMaterialTags("")
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ tagsResult.value = Resource.success(it.data?.list ?: arrayListOf()) },
                        { tagsResult.value = Resource.failure(ApiException.from(it), null) }))
    }

    fun saveFolder() = create(FOLDER_MATERIAL, addFolderResult)

    fun saveVideoFolder() = create(FOLDER_VIDEOS, addVideoFolderResult)

    /**
     * Uses the same folder type as a material folder; what sets it apart is the parentFolderId in
     * the body.
     */
    fun saveSubfolder() = create(FOLDER_MATERIAL, addSubfolderResult)

    /** withTags: a tag list is held here, so the folder takes its picked tags; else they stay. */
    fun updateFolder(withTags: Boolean) = update(withTags)

    /**
     * Same body as updateFolder; all three edits report to editFolderResult.
     */
    fun updateVideoFolder(withTags: Boolean) = update(withTags)

    fun updateSubfolder(withTags: Boolean) = update(withTags)

    private fun create(folderType: Int, result: MutableLiveData<Resource<BaseResponseModel>>) {
        val body = JsonObject()
        body.addProperty("name", folderName)
        body.add("tags", pickedTagIds())
        // A negative parent is sent as 0, so the default -1 becomes 0.
        body.addProperty("parentFolderId", if (parentFolderId < 0) 0 else parentFolderId)
        // -1 means free material: resourceType 0 and no batchId. Any other id gives resourceType 1
        // plus the batchId.
        body.addProperty("resourceType", if (batchResourceId == -1) 0 else 1)
        if (batchResourceId != -1) body.addProperty("batchId", batchResourceId)
        body.addProperty("folderType", folderType)
        if (batchResource != null) body.addProperty("batchResource", batchResource)
        run(dataManager.createStudyMaterialFolder(body), result)
    }

    private fun update(withTags: Boolean) {
        val body = JsonObject()
        body.addProperty("name", folderName)
        // Without tags, the body carries only the name.
        if (withTags) body.add("tags", pickedTagIds())
        run(dataManager.updateStudyMaterialFolder(folderId, body), editFolderResult)
    }

    private fun pickedTagIds(): JsonArray {
        val ids = JsonArray()
        // Ids of the selected tags only, in list order; with none picked the array is empty.
        tags.filter { it.isSelected }.forEach { ids.add(it.id) }
        return ids
    }

    private fun run(call: Single<BaseResponseModel>, result: MutableLiveData<Resource<BaseResponseModel>>) {
        // Loading is posted before subscribing, so observers see it ahead of the result.
        result.value = Resource.loading(null)
        disposables.add(call
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ result.value = Resource.success(it) },
                        { result.value = Resource.failure(ApiException.from(it), null) }))
    }

    override fun onCleared() {
        // Cancels calls still in flight, so they cannot post to LiveData once the ViewModel is
        // gone.
        disposables.clear()
        super.onCleared()
    }

    companion object {
        private const val FOLDER_MATERIAL = 1
        private const val FOLDER_VIDEOS = 2
    }
}
