/*
 * Runs a profile tab's network calls on the io scheduler and hands each result to the attached
 * ProfileTabView on the ui scheduler, showing the tab's loader in the meantime. Every request goes
 * into one CompositeDisposable that onDetach disposes. After detach the view is null, so callbacks
 * are dropped. Rights checks are delegated to ProfileRights, built over the same DataManager.
 */
package com.app.core.ui.common.profile

import co.valmera.app.data.DataManager
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/** Loads what a profile tab shows and carries out the tab's own actions. */
class ProfileTabPresenter @Inject constructor(
    private val dataManager: DataManager,
    private val schedulers: SchedulerProvider,
    private val disposables: CompositeDisposable
) {
    private var view: ProfileTabView? = null
    private val rights = ProfileRights(dataManager)

    fun onAttach(view: ProfileTabView) {
        this.view = view
    }

    fun onDetach() {
        // Disposing cancels every request still in flight, so no callback reaches a fragment whose
        // view is gone.
        disposables.dispose()
        view = null
    }

    fun canManageBatches(): Boolean = rights.canManageBatches()

    fun canActOn(userId: Int): Boolean = rights.canActOn(userId)

    fun fetchTab(userId: Int, tabName: String) {
        view?.showTabLoading(true)
        disposables.add(dataManager.fetchProfileTab(userId, tabName)
            .subscribeOn(schedulers.io())
            .observeOn(schedulers.ui())
            .subscribe({ response ->
                view?.showTabLoading(false)
                // A response without data only hides the loader; the tab keeps the rows it had.
                response.data?.let { view?.onTabLoaded(it) }
            }, { error -> onError(error) }))
    }

    fun fetchUserBatches(userId: Int) {
        view?.showTabLoading(true)
        disposables.add(dataManager.fetchUserBatches(userId)
            .subscribeOn(schedulers.io())
            .observeOn(schedulers.ui())
            .subscribe({ response ->
                view?.showTabLoading(false)
                // A missing batch list is reported as an empty one, so the view receives a list
                // here even when the response has none.
                view?.onBatchesLoaded(response.data?.batchesList ?: emptyList())
            }, { error -> onError(error) }))
    }

    /** The logged-in tutor's batches, to add the profile's student to one. */
    fun fetchTutorBatches() {
        view?.showTabLoading(true)
        disposables.add(dataManager.fetchTutorBatches()
            .subscribeOn(schedulers.io())
            .observeOn(schedulers.ui())
            .subscribe({ response ->
                view?.showTabLoading(false)
                view?.onTutorBatchesLoaded(response.data?.batchesList ?: emptyList())
            }, { error -> onError(error) }))
    }

    fun addStudentToBatch(batchCode: String, studentId: Int) {
        val body = JsonObject()
        // The body holds a single field. For example, {"studentId": 42} adds student 42 to the
        // batch with the given code.
        body.addProperty("studentId", studentId)
        view?.showTabLoading(true)
        disposables.add(dataManager.addStudentToBatch(batchCode, body)
            .subscribeOn(schedulers.io())
            .observeOn(schedulers.ui())
            .subscribe({ response ->
                view?.showTabLoading(false)
                view?.onStudentAddedToBatch(response.message)
            }, { error -> onError(error) }))
    }

    /** Sets the student's status in the org to isActive (an AppConstants.STATUS value). */
    fun updateStudentStatus(studentId: Int, isActive: Int) {
        val body = JsonObject()
        body.addProperty("isActive", isActive)
        view?.showTabLoading(true)
        disposables.add(dataManager.updateStudentStatus(studentId, body)
            .subscribeOn(schedulers.io())
            .observeOn(schedulers.ui())
            .subscribe({
                view?.showTabLoading(false)
                // The view gets the isActive value that was sent, not one read from the response,
                // which this callback ignores.
                view?.onStudentStatusChanged(isActive)
            }, { error -> onError(error) }))
    }

    private fun onError(error: Throwable) {
        view?.showTabLoading(false)
        // Every failure hides the loader first, then passes on the message that
        // RetrofitException.from extracts from the error.
        view?.onTabError(RetrofitException.from(error).error)
    }
}
