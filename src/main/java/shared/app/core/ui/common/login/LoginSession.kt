/*
 * Builds a BasePresenter only to reuse its save steps, with the caller's data manager and
 * scheduler and a CompositeDisposable of its own. Nothing keeps the presenter after save returns.
 */
package shared.app.core.ui.common.login

import app.core.common.ui.mvp.MvpView
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.login_signup_otp.GuestLoginDetails
import co.valmera.app.data.model.login_signup_otp.ParentLoginDetails
import co.valmera.app.data.model.login_signup_otp.StudentLoginDetails
import co.valmera.app.data.model.login_signup_otp.TutorLoginDetails
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable

/** Saves a login answer as the session, with BasePresenter's save steps for the user's role. */
object LoginSession {

    @JvmStatic
    fun save(dataManager: DataManager, schedulerProvider: SchedulerProvider, details: UserLoginDetails) {
        val presenter = BasePresenter<MvpView>(dataManager, schedulerProvider, CompositeDisposable())
        // The user details and tokens are saved for every role, before the role's own details.
        presenter.saveUserLoginDetails(details)
        presenter.saveUserTokens(details)
        // A details type other than these four saves only the common part, since the when has no
        // else branch.
        when (details) {
            is TutorLoginDetails -> presenter.saveTutorLoginDetails(details)
            is StudentLoginDetails -> presenter.saveStudentLoginDetails(details)
            is ParentLoginDetails -> presenter.saveParentLoginDetails(details)
            is GuestLoginDetails -> presenter.saveGuestLoginDetails(details)
        }
    }
}
