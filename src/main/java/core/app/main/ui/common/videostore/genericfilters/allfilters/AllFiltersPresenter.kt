/*
 * Keeps the paging state for one filter type's options between calls to fetchFilters, which the
 * screen uses both for a new search and for loading more. Only one request is tracked at a time.
 * Its result moves the page on and tells the view whether to replace the list or append to it.
 */
package core.app.main.ui.common.videostore.genericfilters.allfilters

import co.valmera.app.data.DataManager
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import javax.inject.Inject

/**
 * Pages through one filter type's options. A refresh or a new search text starts from the first
 * page; the same search again loads the next page.
 */
class AllFiltersPresenter<V : AllFiltersView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    private var loading = false
    private var canLoadMore = true
    private var page = 1
    private var lastSearch: String? = null
    private var started = false
    private var request: Disposable? = null

    fun isLoading(): Boolean = loading

    fun canLoadMore(): Boolean = canLoadMore

    fun fetchFilters(isRefresh: Boolean, search: String?, typeId: Int) {
        // Blank or spaces-only text counts as no search, so "" and "  " both match a null
        // lastSearch and do not restart paging.
        val query = search?.trim()?.takeIf { it.isNotEmpty() }
        val fresh = isRefresh || !started || query != lastSearch
        // A further page waits until the running request finishes, and no more pages are asked for
        // once a short page has arrived.
        if (!fresh && (loading || !canLoadMore)) return
        if (fresh) {
            // The old request is dropped so that its late page cannot be appended to the new
            // search's list.
            request?.dispose()
            page = 1
            canLoadMore = true
        }
        started = true
        lastSearch = query
        // The page number is captured so the result uses the page it asked for. On failure page
        // stays the same, so the next call asks for that page again.
        val requested = page
        loading = true
        if (isViewAttached()) getView().showProgress()
        request = getDataManager().fetchStoreFilterOptions(typeId, requested, PAGE_SIZE, query)
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({ response ->
                loading = false
                page = requested + 1
                // Only a full page suggests more: 20 results allow another call, while 7 end
                // paging.
                canLoadMore = response.data.size == PAGE_SIZE
                if (!isViewAttached()) return@subscribe
                getView().hideProgress()
                getView().showFilters(requested > 1, response.data)
            }, { throwable ->
                loading = false
                if (!isViewAttached()) return@subscribe
                getView().hideProgress()
                // An error that is already a RetrofitException is passed on as it is, and any
                // other error is wrapped first.
                handleApiError(throwable as? RetrofitException ?: RetrofitException.from(throwable), null, null)
            })
        request?.let { getCompositeDisposable().add(it) }
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
