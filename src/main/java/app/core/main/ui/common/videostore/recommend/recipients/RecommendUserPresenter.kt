/*
 * Loads filter options and pages of recommendation recipients for a course, PAGE_SIZE at a time.
 * page, loading and hasMore are shared across calls. A fresh search resets them and cancels the
 * running page request. A further page is refused while one is loading or after a response showed
 * none remain. Failures show the server's message when there is one.
 */
package app.core.main.ui.common.videostore.recommend.recipients

import co.valmera.app.data.DataManager
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import javax.inject.Inject

/** Pages through the students a course can be recommended to, by search text and filters. */
class RecommendUserPresenter<V : RecommendUserView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    private var page = 1
    private var loading = false
    private var hasMore = true
    /**
     * Kept apart from the composite so a fresh search can dispose just this request.
     */
    private var request: Disposable? = null

    fun isLoading(): Boolean = loading

    fun hasMore(): Boolean = hasMore

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun fetchFilters() {
        getCompositeDisposable().add(getDataManager().fetchRecommendFilters()
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({ response ->
                if (isViewAttached()) getView().onFilterDataLoaded(response)
            }, { onFailure(it) }))
    }

    /**
     * shouldClearList: from the first page again (a request still running is dropped); else the
     * next page, unless one is loading or there is none.
     */
    fun fetchRecipients(shouldClearList: Boolean, courseId: Int, query: String, filters: HashMap<String, String>) {
        if (shouldClearList) {
            request?.dispose()
            page = 1
            hasMore = true
        } else if (loading || !hasMore) {
            return
        }
        // Captured so the handler derives the next page and the append flag from the page actually
        // requested.
        val requested = page
        loading = true
        if (isViewAttached()) getView().showProgress()
        // The filters map is copied and the query trimmed before the call.
        request = getDataManager().fetchRecommendRecipients(courseId, requested, PAGE_SIZE, query.trim(), HashMap(filters))
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({ response ->
                loading = false
                page = requested + 1
                val data = response.data
                // Example: page 2 with a count of 45 gives 40 < 45, so more remain; with a count
                // of 40 none do. A null data stops paging, and a null count counts as 0.
                hasMore = data != null && requested * PAGE_SIZE < (data.count ?: 0)
                if (!isViewAttached()) return@subscribe
                getView().hideProgress()
                getView().onRecipientsLoaded(requested > 1, data)
            }, {
                loading = false
                onFailure(it)
            })
        request?.let { getCompositeDisposable().add(it) }
    }

    private fun onFailure(throwable: Throwable) {
        if (!isViewAttached()) return
        getView().hideProgress()
        val error = throwable as? RetrofitException ?: RetrofitException.from(throwable)
        val message = error.error
        // The server's message is shown directly; without one, handleApiError deals with the
        // error.
        if (message != null) getView().onError(message) else handleApiError(error, null, null)
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
