/*
 * Holds one Resource LiveData per tab and fills it from the server. Each fetch first publishes
 * loading, then success or a failure wrapping the error, all on the UI scheduler. The two lists
 * are independent, so one tab's failure leaves the other alone. Subscriptions live in one
 * disposable set that is cleared with the model.
 */
package core.shared.app.ui.tutor.grow.common.viewmodel

import androidx.lifecycle.MutableLiveData
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.grow.posters.PostersModel
import co.valmera.app.data.model.grow.videos.VideoTemplate
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.ApiException
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import shared.app.core.ui.base.Resource
import javax.inject.Inject

/** The marketing collateral screen's data, shared by its posters and videos tabs. */
class MarketingCollateralViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ActivityComponent() {

    val postersLiveData = MutableLiveData<Resource<ArrayList<PostersModel.Poster>>>()
    val templatesLiveData = MutableLiveData<Resource<ArrayList<VideoTemplate>>>()

    private val disposables = CompositeDisposable()

    /** The component the tabs send their actions through: this view model. */
    fun getFragmentComponent(): ActivityComponent = this

    /** category: null for all. */
    fun fetchPosters(category: String?) {
        // A second fetch does not cancel the first: both stay subscribed, and whichever finishes
        // last sets the value.
        postersLiveData.value = Resource.loading(null)
        disposables.add(dataManager.fetchGrowPosters(category)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ postersLiveData.value = Resource.success(it.posters ?: arrayListOf()) },
                { postersLiveData.value = Resource.failure(ApiException.from(it), null) }))
    }

    /** category: null for all. */
    fun fetchTemplates(category: String?) {
        templatesLiveData.value = Resource.loading(null)
        disposables.add(dataManager.fetchVideoTemplates(category)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ templatesLiveData.value = Resource.success(it.templates ?: arrayListOf()) },
                { templatesLiveData.value = Resource.failure(ApiException.from(it), null) }))
    }

    /**
     * clear cancels pending fetches but leaves the set open for later work.
     */
    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }
}
