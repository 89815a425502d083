/*
 * Builds the peer-challenge view model from the data manager, disposable set and schedulers it was
 * given, so each model it creates shares these same instances.
 */
package core.app.shared.ui.student.peerchallenge

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.data.DataManager
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable

class PeerChallengeViewModelFactory(
    private val dataManager: DataManager,
    private val compositeDisposable: CompositeDisposable,
    private val schedulerProvider: SchedulerProvider
) : ViewModelProvider.Factory {

    /**
     * modelClass is not checked: every request gets a PeerChallengeViewModel, cast unchecked to T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        PeerChallengeViewModel(dataManager, compositeDisposable, schedulerProvider) as T
}
