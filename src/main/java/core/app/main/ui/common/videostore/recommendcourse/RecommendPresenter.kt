/*
 * Builds the recommendation body from the form fields and the recipients, then posts it for the
 * course. Success closes the screen, and failure shows an error.
 */
package core.app.main.ui.common.videostore.recommendcourse

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.videostore.recommendCourse.RecommendUser
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/** Sends a tutor's recommendation of a course to the chosen students. */
class RecommendPresenter<V : RecommendView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    fun recommendCourse(courseId: Int, title: String, text: String, sendSms: Boolean, recipients: ArrayList<RecommendUser>) {
        val userIds = JsonArray()
        // Ids are sent as given, so an empty list sends an empty array and a repeated recipient
        // appears twice.
        recipients.forEach { userIds.add(it.id) }
        val body = JsonObject()
        body.addProperty("title", title.trim())
        body.addProperty("message", text.trim())
        // The server receives this flag as 1 or 0, not as a boolean.
        body.addProperty("sendSms", if (sendSms) 1 else 0)
        body.add("userIds", userIds)
        // Progress shows only when a view is attached, but the request is sent either way.
        if (isViewAttached()) getView().showProgress()
        getCompositeDisposable().add(getDataManager().recommendCourse(courseId, body)
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                getView().hideProgress()
                getView().onClose()
            }, { throwable ->
                if (!isViewAttached()) return@subscribe
                getView().hideProgress()
                val error = throwable as? RetrofitException ?: RetrofitException.from(throwable)
                val message = error.error
                // A server message carried by the error is shown as it is. Without one, the shared
                // API error handling takes over.
                if (message != null) getView().showError(message) else handleApiError(error, null, null)
            }))
    }
}
