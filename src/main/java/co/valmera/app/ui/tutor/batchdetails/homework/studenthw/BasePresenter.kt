package co.valmera.app.ui.tutor.batchdetails.homework.studenthw

import co.valmera.app.data.DataManager
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.utils.CrashLogger
import co.valmera.app.utils.FileUtils
import co.valmera.app.utils.rx.SchedulerProvider
import co.valmera.vs.R
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import rebus.permissionutils.PermissionEnum
import javax.inject.Inject
import co.valmera.app.ui.base.BasePresenter as AppBasePresenter

/** Loads one student's homework for review, saves the tutor's status and remarks, and reminds. */
class BasePresenter<V : StudentHwView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : AppBasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    private var batchId: String? = null

    fun setBatchId(batchId: String) {
        this.batchId = batchId
    }

    fun fetchStudentHomework(hwId: Int, studentHwId: Int) {
        view?.showProgress()
        compositeDisposable.add(dataManager.fetchStudentHomework(hwId, studentHwId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ response ->
                view?.hideProgress()
                if (response.data == null) view?.onCloseRequested() else view?.showStudentDetail(response.data)
            }, { error -> onFailed(error) }))
    }

    fun updateStudentHomeworkStatus(hwId: Int, studentHwId: Int, body: JsonObject) {
        view?.showProgress()
        compositeDisposable.add(dataManager.updateStudentHomeworkStatus(hwId, studentHwId, body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                view?.hideProgress()
                view?.onStatusSaved()
            }, { error -> onFailed(error) }))
    }

    fun remindToSubmit(hwId: Int, studentHwId: Int) {
        view?.showProgress()
        compositeDisposable.add(dataManager.remindToSubmitHomework(hwId, studentHwId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                view?.hideProgress()
                view?.showToastMessage(R.string.reminder_sent_to_student)
            }, { error -> onFailed(error) }))
    }

    /** The MIME type the path or URL names (image/..., audio/..., application/...), or null. */
    fun getFileType(path: String?): String? = FileUtils.getMimeType(path)

    fun getVoiceNoteStatus(): Int = dataManager.voiceNoteStatus

    fun getPermissionArray(vararg permissions: String): MutableList<PermissionEnum> =
        CrashLogger.toPermissionList(*permissions)

    private fun onFailed(error: Throwable) {
        CrashLogger.logException(error)
        view?.hideProgress()
        view?.onError(RetrofitException.from(error).error)
    }
}
