/*
 * Fetches the schemes off the UI thread and publishes them through one LiveData that the screen
 * observes. The disposable set comes from the factory and is closed when this model is cleared.
 */
package core.shared.app.ui.tutor.feemanagement.ezcredit.schemes

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.payments.ezcredit.EzCreditScheme
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber

/** Loads the EzCred EMI schemes on offer. */
class EzCreditSchemesViewModel(
        private val dataManager: DataManager,
        private val compositeDisposable: CompositeDisposable,
        private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    private val schemes = MutableLiveData<List<EzCreditScheme>>()

    fun getSchemes(): LiveData<List<EzCreditScheme>> = schemes

    /**
     * Each successful call replaces the published list with the server's list. A failed fetch is
     * only logged, so observers keep the last list, or none.
     */
    fun getAllSchemes() {
        compositeDisposable.add(dataManager.fetchEzCreditSchemes()
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ schemes.value = it.schemes }, { Timber.e(it) }))
    }

    override fun onCleared() {
        // dispose, unlike clear, leaves the set closed, so any fetch added after this is cancelled
        // at once.
        compositeDisposable.dispose()
    }
}
