/*
 * Backs the go-live and schedule screen. Each public call shows progress and runs one DataManager
 * request on the io scheduler. The answer is observed on the ui scheduler and handed to one
 * LiveClassesView callback, and the subscription is added to the shared compositeDisposable. The
 * isAgora flag must be set before createLiveSession or fetchLiveSession, because it picks their
 * endpoints and the view callback that answers. fetchLiveData and deleteLiveSession ignore the
 * flag. Every failure goes through onError, which hides progress and passes the error to
 * handleApiError.
 */
package module.app.base.ui.common.live

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Go live now or schedule a live class: the org's live credits for the batch or course, creating
 * or rescheduling the session (Agora or Ant Media, as setIsAgora says), loading and deleting it.
 */
class LiveClassesPresenter<V : LiveClassesView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    /**
     * False by default, so without setIsAgora the else branches (saveAntMediaSession,
     * fetchAntMediaSession) are taken.
     */
    private var isAgora = false

    fun setIsAgora(isAgora: Boolean) {
        this.isAgora = isAgora
    }

    fun isTutor(): Boolean = isTutorRole()

    /** The signed-in user as stored at login. */
    fun getUser(): UserBaseModel = UserBaseModel().apply {
        // Read from DataManager on each call, so the returned model reflects the stored values at
        // that moment.
        id = getDataManager().userId
        name = getDataManager().userName
        type = getDataManager().roleType
    }

    fun fetchLiveData(entityId: Int, type: Int) {
        // ?. because no view may be attached when the call starts.
        view?.showProgress()
        compositeDisposable.add(getDataManager().fetchLiveData(entityId, type)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                // The view can detach while the request runs; the answer is then dropped before
                // anything touches the view.
                if (!isViewAttached) return@subscribe
                view.hideProgress()
                view.onLiveDataFetched(it)
            }, this::onError))
    }

    /**
     * scheduleMode 1 schedules the class for scheduleTime (epoch ms), 0 starts it now;
     * durationSeconds is how long it is expected to last. sessionId -1 creates a session, any
     * other reschedules it (isEdit).
     */
    fun createLiveSession(
        courseIds: IntArray?, entityId: Int, type: Int, title: String, scheduleTime: Long?, scheduleMode: Int,
        canPlayOnWeb: Int, isEdit: Boolean, sessionId: Int, sendSms: Boolean, recordWeb: Boolean, durationSeconds: Long
    ) {
        val body = JsonObject()
        // When courseIds is null, the key is left out of the body rather than sent as null; an
        // empty array is sent as [].
        courseIds?.let { ids -> body.add("courseIds", JsonArray().apply { ids.forEach { add(it) } }) }
        body.addProperty("entityId", entityId)
        body.addProperty("type", type)
        body.addProperty("title", title)
        // Gson turns a null Long into JSON null, so a class started now (no schedule time) sends
        // "scheduleTime": null.
        body.addProperty("scheduleTime", scheduleTime)
        body.addProperty("isSchedule", scheduleMode)
        body.addProperty("isWeb", canPlayOnWeb)
        // The server gets 1/0 for these two flags, not JSON booleans.
        body.addProperty("sendSms", if (sendSms) 1 else 0)
        body.addProperty("showVideoOnWeb", if (recordWeb) 1 else 0)
        body.addProperty("expectedDuration", durationSeconds)
        // Editing alone decides the id. For example, isEdit false with sessionId 42 still sends -1
        // and so creates a new session.
        val id = if (isEdit) sessionId else -1
        view?.showProgress()
        if (isAgora) {
            compositeDisposable.add(getDataManager().saveLiveSession(id, body)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if (!isViewAttached) return@subscribe
                    view.hideProgress()
                    view.onLiveSessionCreated(it)
                }, this::onError))
        } else {
            compositeDisposable.add(getDataManager().saveAntMediaSession(id, body)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if (!isViewAttached) return@subscribe
                    view.hideProgress()
                    view.onSessionCreated(it)
                }, this::onError))
        }
    }

    fun fetchLiveSession(sessionId: Int) {
        view?.showProgress()
        if (isAgora) {
            compositeDisposable.add(getDataManager().fetchLiveSession(sessionId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if (!isViewAttached) return@subscribe
                    view.hideProgress()
                    // A response without data only hides progress and calls no view method.
                    it.data?.let { session -> view.onScheduleFetched(session) }
                }, this::onError))
        } else {
            compositeDisposable.add(getDataManager().fetchAntMediaSession(sessionId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if (!isViewAttached) return@subscribe
                    view.hideProgress()
                    it.data?.let { session -> view.onExistingSessionLoaded(session) }
                }, this::onError))
        }
    }

    fun deleteLiveSession(sessionId: Int) {
        view?.showProgress()
        compositeDisposable.add(getDataManager().deleteLiveSession(sessionId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached) return@subscribe
                view.hideProgress()
                view.onLiveClassDeleted()
            }, this::onError))
    }

    private fun onError(throwable: Throwable) {
        if (!isViewAttached) return
        view.hideProgress()
        // Throwables that are not a RetrofitException reach handleApiError as null.
        handleApiError(throwable as? RetrofitException, null, "API_LIVE_CLASSES")
    }
}
