package core.app.shared.ui.student.peerchallenge

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.student.TestLinkModel
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber

/**
 * Backs the peer-challenge web app: its deep link needs a logged-in user, whose user hash fills the
 * link's {hash}; the web app's bridge calls refresh the session and start a test attempt.
 */
class PeerChallengeViewModel(
    private val dataManager: DataManager,
    private val compositeDisposable: CompositeDisposable,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    private val testLink = MutableLiveData<TestLinkModel>()
    private val backRequest = MutableLiveData<String>()

    fun testLinkLiveData(): LiveData<TestLinkModel>? = testLink

    fun backRequestLiveData(): LiveData<String>? = backRequest

    /** A peer-challenge link opens only for a logged-in user. */
    fun isValidDeeplink(): Boolean = !dataManager.accessToken.isNullOrEmpty()

    /** What replaces the link's {hash}: the user's hash, as the in-app path fills it. */
    fun hash(): String? = dataManager.userHash

    /** The web app asks for a fresh session; on failure it is sent back. */
    fun refreshAccessToken(organizationId: Int) {
        val body = JsonObject()
        body.addProperty("refreshToken", dataManager.refreshToken)
        body.addProperty("orgId", organizationId)
        compositeDisposable.add(dataManager.refreshToken(body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ model ->
                model.authToken?.token?.let { dataManager.accessToken = it }
            }, { throwable ->
                Timber.e(throwable)
                backRequest.value = "refresh_failed"
            }))
    }

    /** The student attempts the batch test: the server answers where it is taken. */
    fun updateBatchTestId(batchTestId: Int) {
        compositeDisposable.add(dataManager.fetchTestLink(batchTestId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ model ->
                if (model.data != null) testLink.value = model
            }, { throwable -> Timber.e(throwable) }))
    }

    override fun onCleared() {
        compositeDisposable.clear()
        super.onCleared()
    }
}
