/*
 * Each action follows one pattern: show progress, run the DataManager call on the io scheduler,
 * come back on the ui scheduler, hide progress, then report success or the RetrofitException's
 * error to the view. The view is held from onAttach to onDetach, and each callback uses it
 * null-safely. Every subscription goes into the injected CompositeDisposable, which onDetach
 * disposes; a disposed CompositeDisposable disposes anything added later, so actions started after
 * onDetach are cancelled at once. Rights checks are handed to a ProfileRights built from the same
 * DataManager.
 */
package com.app.core.ui.common.profile

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.CrashLogger
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import rebus.permissionutils.PermissionEnum
import javax.inject.Inject

/**
 * Loads a user's profile and carries out what the profile screen offers: the picture, the
 * student's status and removing the user.
 */
class ProfilePresenter<V : ProfileView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulers: SchedulerProvider,
    private val disposables: CompositeDisposable
) {
    private var view: V? = null
    private val rights = ProfileRights(dataManager)

    fun onAttach(view: V) {
        this.view = view
    }

    fun onDetach() {
        disposables.dispose()
        view = null
    }

    fun getDataManager(): DataManager = dataManager

    fun isUserLoggedIn(): Boolean = dataManager.isLoggedIn

    /**
     * Built from the values DataManager has stored for the signed-in user, without a request;
     * fields not copied keep UserBaseModel's defaults.
     */
    fun getCurrentUser(): UserBaseModel {
        val user = UserBaseModel()
        user.id = dataManager.userId
        user.name = dataManager.userName
        user.email = dataManager.userEmail
        user.mobile = dataManager.userMobile
        user.type = dataManager.roleType
        return user
    }

    fun canManageBatches(): Boolean = rights.canManageBatches()

    fun hasAdminRights(): Boolean = rights.hasAdminRights()

    fun isAccessEnabled(): Boolean = rights.isAccessEnabled()

    fun getPermissions(vararg permissions: String): Array<PermissionEnum> = CrashLogger.toPermissions(*permissions)

    fun fetchProfileTabs(userId: Int) {
        view?.showProgress()
        disposables.add(dataManager.fetchProfileTabs(userId)
            .subscribeOn(schedulers.io())
            .observeOn(schedulers.ui())
            .subscribe({ response ->
                view?.hideProgress()
                view?.showTabs(response.data)
            }, { error ->
                view?.hideProgress()
                // The error is shown first, and a 404 status then also closes the screen; other
                // failures leave it open.
                view?.onError(RetrofitException.from(error).error)
                // A profile that no longer exists has nothing to show.
                if (RetrofitException.from(error).statusCode == 404) view?.closeScreen()
            }))
    }

    /** Saves the picture's url for the user; an empty url removes the picture. */
    fun updateProfilePicture(url: String, userId: Int) {
        val body = JsonObject()
        body.addProperty("imageUrl", url)
        view?.showProgress()
        disposables.add(dataManager.updateProfilePicture(userId, body)
            .subscribeOn(schedulers.io())
            .observeOn(schedulers.ui())
            .subscribe({
                view?.hideProgress()
                // Only the signed-in user's own picture is cached locally; changing another user's
                // picture leaves the stored url alone.
                if (userId == dataManager.userId) dataManager.setUserImageUrl(url)
                if (url.isEmpty()) view?.onProfileImageRemoved() else view?.onProfileImageUpdated(url)
            }, { error ->
                view?.hideProgress()
                view?.onError(RetrofitException.from(error).error)
            }))
    }

    /** isActive is the student's current status; the student is switched to the other one. */
    fun updateStudentStatus(studentId: Int, isActive: Int) {
        // An id of -1 is rejected before any request or progress indicator.
        if (studentId == -1) return
        // Any value other than YES counts as inactive: isActive YES sends NO, while NO or any
        // unexpected value sends YES.
        val newStatus = if (isActive == AppConstants.STATUS.YES.value) AppConstants.STATUS.NO.value else AppConstants.STATUS.YES.value
        val body = JsonObject()
        body.addProperty("isActive", newStatus)
        view?.showProgress()
        disposables.add(dataManager.updateStudentStatus(studentId, body)
            .subscribeOn(schedulers.io())
            .observeOn(schedulers.ui())
            .subscribe({ response ->
                view?.hideProgress()
                // The view gets the new status only after the server accepts it; on error it keeps
                // the old one.
                view?.setStudentActive(newStatus)
                response.message?.let { view?.showMessage(it) }
            }, { error ->
                view?.hideProgress()
                view?.onError(RetrofitException.from(error).error)
            }))
    }

    fun removeUser(userId: Int) {
        if (userId == -1) return
        view?.showProgress()
        disposables.add(dataManager.removeUser(userId)
            .subscribeOn(schedulers.io())
            .observeOn(schedulers.ui())
            .subscribe({ response ->
                view?.hideProgress()
                // A missing server message shows as an empty string, and the screen closes after
                // any successful removal.
                view?.showMessage(response.message ?: "")
                view?.closeScreen()
            }, { error ->
                view?.hideProgress()
                view?.onError(RetrofitException.from(error).error)
            }))
    }
}
