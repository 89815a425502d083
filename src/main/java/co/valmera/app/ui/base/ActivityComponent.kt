/*
 * Base view model that reports to its screen through one LiveData of actions, which the screen
 * observes through getActions. sendAction can be called from any thread, because it moves the
 * update onto the main looper.
 */
package co.valmera.app.ui.base

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent
import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse
import co.valmera.app.data.model.payments.settings.FeeSettingsModel

/**
 * The view model a screen returns from getViewModel(): it sends the screen actions, which
 * BaseActivity routes to its hooks.
 */
abstract class ActivityComponent : ViewModel() {

    /**
     * Protected and a JvmField so that subclasses, including Java ones, can reach the stream
     * directly.
     */
    @JvmField
    protected val actions = MutableLiveData<Event.Action>()

    /**
     * Observers get the read-only type and cannot push actions themselves.
     */
    fun getActions(): LiveData<Event.Action> = actions

    private val mainHandler = Handler(Looper.getMainLooper())

    fun sendAction(action: Event.Action) {
        // Each action is set on the main thread as its own message. An active observer therefore
        // sees every action in turn, while an inactive one gets only the latest action when it
        // becomes active again.
        mainHandler.post { actions.value = action }
    }

    /** Shows (true) or hides the screen's progress. */
    fun setLoading(loading: Boolean) {
        // Every call produces a new Progress action, even when the loading state has not changed.
        sendAction(Event.Action.Progress(loading))
    }

    class Event {
        /**
         * Sealed, so a Kotlin when over Action can cover all cases without an else branch.
         */
        sealed class Action {
            class Error(val message: String?) : Action()
            class DataReceived(val data: Bundle?, val message: String?) : Action()
            class Message(val text: String?, val textRes: Int?) : Action()
            /**
             * Singletons for actions that carry no data; they compare by identity.
             */
            object OpenLogin : Action()
            object ClearNotifications : Action()
            object ClearAppCache : Action()
            class Progress(val isVisible: Boolean) : Action()
            class FeeSettingsLoaded(val feeSettings: FeeSettingsModel?) : Action()
            object ActionIgnored : Action()
            class LeadCreated(val response: CreateLeadResponse?) : Action()
            object SyncComplete : Action()
            class BlockedPackages(val packages: ArrayList<String>?) : Action()
            class ShowSnackbar(val message: String) : Action()
            class SocketEvent(val event: GlobalSocketEvent) : Action()
            class CmsPackages(val packages: ArrayList<String>?) : Action()
        }
    }
}
