package shared.app.core.ui.common.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails
import co.valmera.app.data.network.env.BuildConfigData
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import shared.app.core.ui.base.Resource
import javax.inject.Inject

/**
 * The login landing's view model: who is logged in (and in which role), the org config the
 * landing was opened with, and the guest login, which stores the new session.
 */
class LoginActivityViewModel @Inject constructor(
        private val dataManager: DataManager,
        private val schedulerProvider: SchedulerProvider
) : ActivityComponent() {

    private val disposables = CompositeDisposable()
    private val guestLoginState = MutableLiveData<Resource<UserLoginDetails>>()
    private var config: BuildConfigData? = null

    fun getActivityComponent(): ActivityComponent = this

    fun getDataManager(): DataManager = dataManager

    fun isLoggedIn(): Boolean = dataManager.isLoggedIn

    fun isTutor(): Boolean = dataManager.roleType == AppConstants.ROLE_TYPE.TUTOR.value

    fun isStudent(): Boolean = dataManager.roleType == AppConstants.ROLE_TYPE.STUDENT.value

    fun isParent(): Boolean = dataManager.roleType == AppConstants.ROLE_TYPE.PARENT.value

    /** Grow's marketing material is the org owner's: a tutor whose account is not a faculty one. */
    fun hasMarketingAccess(): Boolean = isTutor() && dataManager.accountType != "faculty"

    /** The org and server the landing logs in to; a guest login without an org id uses its org. */
    fun applyConfig(config: BuildConfigData) {
        this.config = config
    }

    fun getGuestLoginState(): LiveData<Resource<UserLoginDetails>> = guestLoginState

    /** Logs in as a new guest of the org; on success the guest's session is saved. */
    fun guestLogin(organizationId: String?) {
        val orgId = (organizationId ?: config?.orgId)?.toIntOrNull()
        if (orgId == null) {
            guestLoginState.value = Resource.error("Invalid organization id $organizationId", null)
            return
        }
        guestLoginState.value = Resource.loading(null)
        disposables.add(dataManager.guestLogin(orgId)
                .map { response ->
                    UserLoginDetails.parseLoginDetails(response)
                            ?: throw IllegalStateException(response.get("message")?.takeIf { it.isJsonPrimitive }?.asString ?: "Login failed")
                }
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ details ->
                    dataManager.saveLoginSession(details)
                    guestLoginState.value = Resource.success(details)
                }, { throwable ->
                    guestLoginState.value = Resource.error(RetrofitException.from(throwable).error ?: throwable.message, null)
                }))
    }

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }
}
