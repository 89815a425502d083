/*
 * Keeps the folder being shown (free or one batch's, plus the folder id) and paging counters. It
 * turns each request into a DataManager Rx call on the io scheduler and posts the result, on the
 * ui scheduler, to one LiveData per kind of action. Each LiveData posts loading, then success or
 * failure. Callers set batchResource, batchId and folderId first, because every request reads them
 * when it is made. All subscriptions share one CompositeDisposable, which is cleared in onCleared.
 */
package co.valmera.app.ui.common.freeresources.studymaterial

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.batch.list.BatchCoownerSettings
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.data.model.freeresources.MultilevelFolderResponse
import co.valmera.app.data.model.freeresources.TagsListModel
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.model.resources.ResourceRenameModel
import co.valmera.app.ui.base.ApiException
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.CrashLogger
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import rebus.permissionutils.PermissionEnum
import shared.app.core.ui.base.Resource
import javax.inject.Inject

/**
 * The study material of the org (free) or of one batch: pages through a folder's subfolders and
 * files, and changes them for those who may manage them.
 */
class StudyMaterialViewModel @Inject constructor(
    val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    /** The page's contents and whether it starts the list over (refresh). */
    val foldersLiveData = MutableLiveData<Resource<Pair<MultilevelFolderResponse.MultilevelFolder?, Boolean?>>>()

    /** The link now set ("" once removed) and whether it was an edit. */
    val externalLinkLiveData = MutableLiveData<Resource<Pair<String?, Boolean?>>>()
    /**
     * Success carries the number of attachments that were sent.
     */
    val addAttachmentsLiveData = MutableLiveData<Resource<Int>>()
    /**
     * Success carries the deleted attachment's id.
     */
    val deleteAttachmentLiveData = MutableLiveData<Resource<Int>>()
    /**
     * Success carries the deleted folder's id.
     */
    val deleteFolderLiveData = MutableLiveData<Resource<Int>>()
    val tagsLiveData = MutableLiveData<Resource<TagsListModel.TagsList?>>()
    val renameLiveData = MutableLiveData<Resource<ResourceRenameModel?>>()

    private val disposables = CompositeDisposable()

    /**
     * Sent only when batchResource is 1.
     */
    private var batchId: Int? = null
    /** 0 free, 1 batch. */
    private var batchResource = 0
    private var folderId = 0

    /**
     * The last page loaded successfully, or 0 before any load.
     */
    private var page = 0
    private var loadedCount = 0
    private var totalCount = 0
    /**
     * Set before each page request and cleared on success or failure. It is read through
     * isLoading.
     */
    private var loading = false

    fun setBatchId(batchId: Int) {
        this.batchId = batchId
    }

    fun setBatchResource(batchResource: Int) {
        this.batchResource = batchResource
    }

    fun setFolderId(folderId: Int) {
        this.folderId = folderId
    }

    fun isLoading(): Boolean = loading

    fun hasMoreItems(): Boolean = loadedCount < totalCount

    /** Loads the first page (refresh) or the next one. */
    fun fetchFolders(refresh: Boolean, tags: String?, search: String?, sort: String?) {
        // Refresh always asks for page 1. Otherwise, after pages 1 and 2 the next request asks for
        // page 3. page advances only on success, so a failed page is asked for again next time.
        val nextPage = if (refresh) 1 else page + 1
        loading = true
        foldersLiveData.value = Resource.loading(null)
        // batchId is sent only for batch material, and empty tags or search are sent as null.
        disposables.add(dataManager.fetchStudyMaterial(batchResource, if (batchResource == 1) batchId else null, folderId,
                nextPage, PAGE_SIZE, if (tags.isNullOrEmpty()) null else tags, if (search.isNullOrEmpty()) null else search, sort)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ response ->
                    loading = false
                    page = nextPage
                    val folder = response.data
                    val received = (folder?.folders?.size ?: 0) + (folder?.attachments?.size ?: 0)
                    // Suppose foldersCount is 5 and attachmentsCount is 30, a total of 35. Page 1
                    // brings 20 items, so loaded is 20 of 35 and more remain. Page 2 brings 15, so
                    // loaded reaches 35 and hasMoreItems turns false.
                    loadedCount = if (refresh) received else loadedCount + received
                    // The total is taken again from every response, so it follows the server's
                    // current counts.
                    totalCount = (folder?.foldersCount ?: 0) + (folder?.attachmentsCount ?: 0)
                    foldersLiveData.value = Resource.success(Pair(folder, refresh))
                }, { throwable ->
                    loading = false
                    // A failure leaves page, loadedCount and totalCount as they were.
                    foldersLiveData.value = Resource.failure(ApiException.from(throwable), null)
                }))
    }

    fun fetchTags(batchCode: String) {
        tagsLiveData.value = Resource.loading(null)
        disposables.add(dataManager.fetchStudyMaterialTags(batchCode)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ tagsLiveData.value = Resource.success(it.data) },
                        { tagsLiveData.value = Resource.failure(ApiException.from(it), null) }))
    }

    // region who may do what

    fun isTutor(): Boolean = dataManager.roleType == AppConstants.ROLE_TYPE.TUTOR.value

    /**
     * Like isTutor, this compares dataManager.roleType with one ROLE_TYPE value.
     */
    fun isParent(): Boolean = dataManager.roleType == AppConstants.ROLE_TYPE.PARENT.value

    fun isGuest(): Boolean = dataManager.roleType == AppConstants.ROLE_TYPE.GUEST.value

    /** The org's own tutors manage its free material; a faculty account does not. */
    fun canManageFreeResources(): Boolean = isTutor() && !"faculty".equals(dataManager.accountType, ignoreCase = true)

    /** The batch's owner, or a co-owner allowed to manage the batch's students. */
    fun canManageBatch(batch: BatchList?, coownerSettings: BatchCoownerSettings?): Boolean {
        // Any role other than tutor, or a null batch, can never manage.
        if (!isTutor() || batch == null) return false
        // The owner check compares the batch's ownerId with this tutor's id. Anyone else needs
        // co-owner settings whose studentManagementPermission is YES. Null settings mean false.
        if (batch.ownerId == dataManager.tutorId) return true
        return coownerSettings != null && coownerSettings.studentManagementPermission == AppConstants.STATUS.YES.value
    }

    fun getPermissionEnums(vararg permissions: String): Array<PermissionEnum> = CrashLogger.toPermissions(*permissions)

    // endregion

    // region changes

    /** An empty link removes the batch's link. */
    fun updateExternalLink(batchCode: String?, link: String, isEdit: Boolean) {
        // A null batch code returns at once, and no loading state is posted.
        if (batchCode == null) return
        externalLinkLiveData.value = Resource.loading(null)
        val body = JsonObject()
        // The link is sent as given. On success the same link and isEdit are posted back.
        body.addProperty("url", link)
        disposables.add(dataManager.updateStudyMaterialLink(batchCode, body)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ externalLinkLiveData.value = Resource.success(Pair(link, isEdit)) },
                        { externalLinkLiveData.value = Resource.failure(ApiException.from(it), null) }))
    }

    /** Files the uploaded attachments in the current folder. */
    fun addAttachments(attachments: ArrayList<Attachment>) {
        addAttachmentsLiveData.value = Resource.loading(null)
        val list = JsonArray()
        for (attachment in attachments) {
            val item = JsonObject()
            item.addProperty("url", attachment.url)
            item.addProperty("fileName", attachment.fileName)
            item.addProperty("fileType", attachment.fileType)
            item.addProperty("size", attachment.size)
            list.add(item)
        }
        val body = JsonObject()
        // resourceType is batchResource. batchId is added only when that is 1. folderId is the
        // current folder, or 0 if none was set.
        body.addProperty("resourceType", batchResource)
        if (batchResource == 1) body.addProperty("batchId", batchId)
        body.addProperty("folderId", folderId)
        body.add("attachments", list)
        disposables.add(dataManager.addStudyMaterialAttachments(body)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ addAttachmentsLiveData.value = Resource.success(attachments.size) },
                        { addAttachmentsLiveData.value = Resource.failure(ApiException.from(it), null) }))
    }

    fun deleteAttachment(attachment: Attachment) {
        deleteAttachmentLiveData.value = Resource.loading(null)
        disposables.add(dataManager.deleteStudyMaterialAttachment(attachment.id)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ deleteAttachmentLiveData.value = Resource.success(attachment.id) },
                        { deleteAttachmentLiveData.value = Resource.failure(ApiException.from(it), null) }))
    }

    fun deleteFolder(id: Int) {
        deleteFolderLiveData.value = Resource.loading(null)
        disposables.add(dataManager.deleteStudyMaterialFolder(id)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ deleteFolderLiveData.value = Resource.success(id) },
                        { deleteFolderLiveData.value = Resource.failure(ApiException.from(it), null) }))
    }

    /** position is the renamed row, handed back so the list can show the new name. */
    fun renameAttachment(id: Int, name: String, position: Int) {
        renameLiveData.value = Resource.loading(null)
        val body = JsonObject()
        body.addProperty("fileName", name)
        disposables.add(dataManager.renameStudyMaterialAttachment(id, body)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ renameLiveData.value = Resource.success(ResourceRenameModel(name, position, it.message)) },
                        { renameLiveData.value = Resource.failure(ApiException.from(it), null) }))
    }

    // endregion

    override fun onCleared() {
        // Clearing ends pending calls, so no LiveData is posted after the ViewModel is gone.
        disposables.clear()
        super.onCleared()
    }

    companion object {
        /**
         * Each page is requested with 20 items. hasMoreItems compares the items received so far
         * with the server's totals.
         */
        const val PAGE_SIZE = 20
    }
}
