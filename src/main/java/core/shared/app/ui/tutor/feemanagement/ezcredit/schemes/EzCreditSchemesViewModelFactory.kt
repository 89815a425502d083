/*
 * Supplies EzCreditSchemesViewModel with its data manager, disposable set and schedulers, so each
 * model it creates shares these same instances.
 */
package core.shared.app.ui.tutor.feemanagement.ezcredit.schemes

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.data.DataManager
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable

class EzCreditSchemesViewModelFactory(
        private val dataManager: DataManager,
        private val compositeDisposable: CompositeDisposable,
        private val schedulerProvider: SchedulerProvider
) : ViewModelProvider.Factory {

    /**
     * modelClass is ignored, and the result is cast unchecked to whatever T the caller asked for.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
            EzCreditSchemesViewModel(dataManager, compositeDisposable, schedulerProvider) as T
}
