package co.valmera.app.ui.common.edituserprofile

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.studentprofile.info.InfoItemModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.utils.AttachmentUploader
import co.valmera.app.utils.CrashLogger
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import rebus.permissionutils.PermissionEnum
import java.io.File
import javax.inject.Inject

/** Uploads a profile section's picked files and saves the section's values for a user. */
class Presenter<V : EditUserProfileView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulers: SchedulerProvider,
    private val disposables: CompositeDisposable
) {
    private var view: V? = null

    fun onAttach(view: V) {
        this.view = view
    }

    fun onDetach() {
        disposables.dispose()
        view = null
    }

    fun getPermissionEnums(vararg permissions: String): Array<PermissionEnum> = CrashLogger.toPermissions(*permissions)

    /** Uploads the local file on the calling (background) thread and answers its url. */
    fun uploadFile(path: String): String? = AttachmentUploader(File(path), dataManager).uploadNow().url

    /** An upload before the save failed; nothing was saved. */
    fun onUploadFailed(error: Throwable) {
        CrashLogger.logException(error)
        view?.hideProgress()
        view?.onError(RetrofitException.from(error).error)
    }

    /** Saves every item's value ({items: [{key, value}]}) for the user. */
    fun updateSections(items: List<InfoItemModel>, userId: Int) {
        val list = JsonArray()
        items.forEach { item ->
            list.add(JsonObject().apply {
                addProperty("key", item.key)
                addProperty("value", item.value)
            })
        }
        val body = JsonObject()
        body.add("items", list)
        disposables.add(dataManager.updateProfileSections(userId, body)
            .subscribeOn(schedulers.io())
            .observeOn(schedulers.ui())
            .subscribe({ response ->
                view?.hideProgress()
                view?.onDetailsUpdated(response)
            }, { error ->
                view?.hideProgress()
                view?.onError(RetrofitException.from(error).error)
            }))
    }
}
