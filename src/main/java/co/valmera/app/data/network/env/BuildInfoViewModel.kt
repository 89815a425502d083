/*
 * Runs a logout and publishes its outcome as a ConfigResult that carries the caller's purpose
 * string back unchanged. With a session, the server call is subscribed on the io scheduler and
 * observed on the ui scheduler.
 */
package co.valmera.app.data.network.env

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Logs the user out before the build-info screen applies a new config (or restores the
 * defaults): on the server when there is a session, then on the device.
 */
class BuildInfoViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulers: SchedulerProvider
) : ActivityComponent() {

    private val result = MutableLiveData<ConfigResult>()
    private val disposables = CompositeDisposable()

    fun logoutResult(): LiveData<ConfigResult> = result

    fun provideComponent(): ActivityComponent = this

    fun logoutUser(purpose: String) {
        // Without a session there is nothing to revoke on the server, so the local session is
        // cleared and success is posted at once.
        if (!dataManager.isLoggedIn) {
            dataManager.clearSession()
            result.value = ConfigResult(true, purpose)
            return
        }
        disposables.add(dataManager.logoutUser(dataManager.authorization)
            .subscribeOn(schedulers.io())
            .observeOn(schedulers.ui())
            .subscribe({
                dataManager.clearSession()
                result.value = ConfigResult(true, purpose)
            }, {
                // On failure the local session is kept and the result reports false with the same
                // purpose.
                sendAction(Event.Action.Error(it.message))
                result.value = ConfigResult(false, purpose)
            }))
    }

    override fun onCleared() {
        // Disposing cancels a logout still in flight, so no result is posted after the model is
        // cleared.
        disposables.dispose()
    }
}
