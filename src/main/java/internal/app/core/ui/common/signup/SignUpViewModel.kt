package internal.app.core.ui.common.signup

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.Status
import co.valmera.app.ui.common.extensions.isEmailAddress
import co.valmera.app.ui.common.signup.SignUpState
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import shared.app.core.ui.common.login.LoginSession
import javax.inject.Inject

/**
 * Sign-up: registers the new user with the OTP session that verified them and saves the session.
 * Without a verified OTP session the screen is told to verify the number first.
 */
class SignUpViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ActivityComponent() {

    /** Where sign-up stands; state says what the screen does next once it succeeded. */
    class SignUpStatus(val status: Status, val state: SignUpState? = null)

    private val disposables = CompositeDisposable()
    private val state = MutableLiveData<SignUpStatus>()

    val component: ActivityComponent
        get() = this

    val signUpState: LiveData<SignUpStatus>
        get() = state

    val isStudent: Boolean
        get() = dataManager.roleType == AppConstants.ROLE_TYPE.STUDENT.value

    /** Anyone but a tutor or a student (a parent) goes through the login landing to their home. */
    val shouldShowLogin: Boolean
        get() = !dataManager.isLoggedIn || (dataManager.roleType != AppConstants.ROLE_TYPE.TUTOR.value && !isStudent)

    fun isValidEmail(email: String): Boolean = email.isEmailAddress()

    fun registerUser(type: Int, name: String, countryCode: String, phone: String, email: String?, otpToken: String, sessionId: Long) {
        if (otpToken.isEmpty() || sessionId == 0L) {
            state.value = SignUpStatus(Status.SUCCESS, SignUpState.OPEN_OTP)
            return
        }
        state.value = SignUpStatus(Status.LOADING)
        disposables.add(dataManager.registerUser(type, name, countryCode, phone, email, otpToken, sessionId)
            .map { response ->
                UserLoginDetails.parseLoginDetails(response)
                    ?: throw IllegalStateException(response.get("message")?.takeIf { it.isJsonPrimitive }?.asString ?: "Sign up failed")
            }
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ details ->
                LoginSession.save(dataManager, schedulerProvider, details)
                state.value = SignUpStatus(Status.SUCCESS, SignUpState.OPEN_HOME)
            }, { throwable ->
                state.value = SignUpStatus(Status.ERROR)
                val message = if (throwable is IllegalStateException) throwable.message
                else RetrofitException.from(throwable).error ?: throwable.message
                sendAction(ActivityComponent.Event.Action.Error(message))
            }))
    }

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }
}
