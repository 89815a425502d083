package core.app.shared.ui.tutor.grow.videos.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.grow.videos.GrowVideoTemplateFormModel
import co.valmera.app.data.model.grow.videos.MyVideoTemplateModel
import co.valmera.app.data.model.grow.videos.VideoTemplate
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.ApiException
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import rebus.permissionutils.PermissionEnum
import shared.app.core.ui.base.Resource
import javax.inject.Inject

/**
 * The grow video player: a template's preview (which can be edited into a video) or one of the
 * tutor's videos (which can be shared, downloaded or deleted).
 */
class GrowVideoPlayViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ActivityComponent() {

    private var template: VideoTemplate? = null
    private var myVideo: MyVideoTemplateModel? = null
    private val templateFormLiveData = MutableLiveData<Resource<GrowVideoTemplateFormModel>>()
    private val deleteLiveData = MutableLiveData<Resource<BaseResponseModel>>()
    /** Video title -> the version of its downloaded file: 0 the plain title, n the n-th renamed copy. */
    private val fileVersions = HashMap<String, Int>()
    private val disposables = CompositeDisposable()

    fun getActivityComponent(): ActivityComponent = this

    fun getTemplate(): VideoTemplate? = template

    fun setTemplate(template: VideoTemplate?) {
        this.template = template
    }

    fun getMyVideo(): MyVideoTemplateModel? = myVideo

    fun setMyVideo(myVideo: MyVideoTemplateModel?) {
        this.myVideo = myVideo
    }

    fun getTemplateFormLiveData(): LiveData<Resource<GrowVideoTemplateFormModel>> = templateFormLiveData

    fun getDeleteLiveData(): LiveData<Resource<BaseResponseModel>> = deleteLiveData

    /** The template's form, prefilled for the course or batch given (at most one). */
    fun fetchTemplate(templateId: String, courseId: String?, batchId: String?) {
        templateFormLiveData.value = Resource.loading(null)
        disposables.add(dataManager.fetchTemplateForm(templateId, courseId, batchId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ templateFormLiveData.value = Resource.success(it) },
                { templateFormLiveData.value = Resource.failure(ApiException.from(it), null) }))
    }

    fun deleteVideo(videoId: String) {
        deleteLiveData.value = Resource.loading(null)
        disposables.add(dataManager.deleteGrowVideo(videoId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ deleteLiveData.value = Resource.success(it) },
                { deleteLiveData.value = Resource.failure(ApiException.from(it), null) }))
    }

    /** The permissions to ask for, as the permission dialog takes them. */
    fun getPermissions(vararg permissions: String): Array<PermissionEnum> =
        permissions.map { PermissionEnum.fromManifestPermission(it) }.toTypedArray()

    fun getFileVersion(title: String): Int = fileVersions[title] ?: 0

    fun incrementFileVersion(title: String) {
        fileVersions[title] = getFileVersion(title) + 1
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }
}
