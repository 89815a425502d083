/*
 * Runs two server requests for the recipient picker in the same way: show progress, fetch on the
 * io scheduler, deliver on the ui scheduler, then hide progress and hand the result to the view.
 * Each subscription joins the shared composite disposable, and both requests send errors to one
 * failure handler. A result or error that arrives after the view has detached is dropped.
 */
package co.valmera.app.ui.common.notifications.create.notificationRecipients.notificationRecipientsDetails

import co.valmera.app.data.DataManager
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/** Loads the tutor's batches or courses, and a video template's form for the one picked. */
class RecipientsPresenter<V : RecipientsView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    /** type: "batch" or "course". */
    fun fetchRecipients(type: String) {
        getView()?.showProgress()
        getCompositeDisposable().add(getDataManager().fetchNotificationRecipients(type)
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({ response ->
                if (!isViewAttached()) return@subscribe
                getView().hideProgress()
                // The type that was asked for is passed back with the list, so the view knows
                // which list arrived.
                getView().onRecipientsLoaded(response, type)
            }, { throwable -> onFailure(throwable) }))
    }

    /** One of courseId and batchId is given: the course or batch the video is made for. */
    fun fetchTemplateForm(templateId: String, courseId: String?, batchId: String?) {
        getView()?.showProgress()
        getCompositeDisposable().add(getDataManager().fetchTemplateForm(templateId, courseId, batchId)
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({ response ->
                if (!isViewAttached()) return@subscribe
                getView().hideProgress()
                // Only the form inside the response reaches the view, and it may be null.
                getView().onTemplateReady(response.videoTemplateFormModel)
            }, { throwable -> onFailure(throwable) }))
    }

    private fun onFailure(throwable: Throwable) {
        if (!isViewAttached()) return
        getView().hideProgress()
        // An error that is not already a RetrofitException is wrapped first, so the base error
        // handling always receives one.
        handleApiError(throwable as? RetrofitException ?: RetrofitException.from(throwable), null, null)
    }
}
