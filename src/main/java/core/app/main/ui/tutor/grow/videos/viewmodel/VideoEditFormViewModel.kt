package core.app.main.ui.tutor.grow.videos.viewmodel

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.grow.videos.CreatedVideoModel
import co.valmera.app.data.model.grow.videos.TemplateForm
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.ApiException
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import shared.app.core.ui.base.Resource
import javax.inject.Inject

/**
 * A video template being personalised: its form, the values of its variables (text, and the
 * urls of scene images), the images picked to replace, and the video made from them.
 */
class VideoEditFormViewModel @Inject constructor(
    val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ActivityComponent() {

    private var editFormData: TemplateForm? = null
    /** Scene element variable -> the image picked for it. */
    private var selectedSceneImages: HashMap<String, Uri>? = null
    /** Variable -> its new value: an edited text or an uploaded image's url. */
    private val selectedSceneImagesKeyUrlPairs = HashMap<String, String>()
    /** Picked image's local path -> its variable. */
    private val selectedSceneImagesKeyLocalPairs = HashMap<String, String>()
    /** Variable -> the value the video is made with. */
    private var prefilledVariables = HashMap<String, String>()
    /** The category the form was opened for, sent with the video. */
    var categoryType: String? = null
    private val payload = MutableLiveData<JsonObject>()
    private val disposables = CompositeDisposable()

    /** Each payload set is sent once its result is observed; this is that result. */
    val mergedTemplateVideoData: LiveData<Resource<CreatedVideoModel>> =
        Transformations.switchMap(payload) { createVideo(it) }

    val activityComponent: VideoEditFormViewModel
        get() = this

    /** Shows or hides the screen's progress over the form. */
    fun showOverlayProgress(show: Boolean) = setLoading(show)

    fun getEditFormData(): TemplateForm? = editFormData

    fun setEditFormData(form: TemplateForm) {
        editFormData = form
    }

    fun getSelectedSceneImages(): HashMap<String, Uri>? = selectedSceneImages

    fun setSelectedSceneImages(images: HashMap<String, Uri>) {
        selectedSceneImages = images
    }

    fun getSelectedSceneImagesKeyUrlPairs(): HashMap<String, String> = selectedSceneImagesKeyUrlPairs

    fun getSelectedSceneImagesKeyLocalPairs(): HashMap<String, String> = selectedSceneImagesKeyLocalPairs

    fun getPrefilledVariables(): HashMap<String, String> = prefilledVariables

    fun setPrefilledVariables(variables: HashMap<String, String>?) {
        prefilledVariables = variables ?: HashMap()
    }

    /** {templateId, categoryType, variables: {name: value}} from the current values; null without a template id. */
    fun prepareRequestData(form: TemplateForm): JsonObject? {
        val templateId = form.templateId ?: return null
        val variables = JsonObject()
        prefilledVariables.forEach { (name, value) -> variables.addProperty(name, value) }
        return JsonObject().apply {
            addProperty("templateId", templateId)
            addProperty("categoryType", categoryType)
            add("variables", variables)
        }
    }

    fun setPayload(body: JsonObject) {
        payload.value = body
    }

    private fun createVideo(body: JsonObject): LiveData<Resource<CreatedVideoModel>> {
        val result = MutableLiveData<Resource<CreatedVideoModel>>(Resource.loading(null))
        disposables.add(dataManager.createGrowVideo(body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ result.value = Resource.success(it) },
                { result.value = Resource.failure(ApiException.from(it), null) }))
        return result
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }
}
