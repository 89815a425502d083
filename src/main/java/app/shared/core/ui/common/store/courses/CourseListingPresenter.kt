package app.shared.core.ui.common.store.courses

import co.valmera.app.data.DataManager
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import javax.inject.Inject

/** Pages through the store's courses for a search, and loads the listing's categories and filters. */
class CourseListingPresenter<V : CourseListingView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    private var page = 1
    private var loading = false
    private var hasMore = true
    private var filtersAvailable = false
    private var categoryFilter: ArrayList<String>? = null
    private var coursesRequest: Disposable? = null

    /** Browsing the store as a guest. */
    fun isStoreMode(): Boolean = getDataManager().roleType == AppConstants.ROLE_TYPE.GUEST.value

    /** Whether the store offers any filters to this user. */
    fun isFilterEnabled(): Boolean = filtersAvailable

    fun isLoading(): Boolean = loading

    fun hasMore(): Boolean = hasMore

    /** Category ids the query limits the listing to; only these are offered as chips. */
    fun setCategoryFilter(categoryIds: ArrayList<String>) {
        categoryFilter = categoryIds
    }

    /** The tab category (-1 none): loads its sub-categories and the filters. */
    fun setSelectedCategory(tabCategoryId: Int) {
        getCompositeDisposable().add(getDataManager().fetchStoreCategories(tabCategoryId)
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({ response ->
                if (!isViewAttached()) return@subscribe
                val only = categoryFilter
                val list = response.data ?: ArrayList()
                getView().onCategoriesLoaded(if (only.isNullOrEmpty()) list else ArrayList(list.filter { only.contains(it.id.toString()) }))
            }, { onFailure(it) }))
        getCompositeDisposable().add(getDataManager().fetchStoreFilters()
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({ response ->
                filtersAvailable = !response.data?.filters.isNullOrEmpty()
                if (isViewAttached()) getView().onGenericFiltersLoaded(response)
            }, { onFailure(it) }))
    }

    /**
     * clear: a new search from the first page (a request still running is dropped); else the next
     * page. The query's params and the applied filters go together, the filters winning.
     */
    fun fetchCourses(clear: Boolean, query: String?, filterParams: HashMap<String, String>,
                     appliedFilters: HashMap<String, String>, sortBy: String?) {
        if (clear) {
            coursesRequest?.dispose()
            page = 1
            hasMore = true
        } else if (loading || !hasMore) {
            return
        }
        val params = HashMap<String, String>(filterParams)
        params.putAll(appliedFilters)
        sortBy?.let { params["sortBy"] = it }
        val requested = page
        loading = true
        if (isViewAttached()) getView().showProgress()
        coursesRequest = getDataManager().fetchStoreCourses(requested, PAGE_SIZE, query?.takeIf { it.isNotBlank() }, params)
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({ response ->
                loading = false
                page = requested + 1
                hasMore = requested * PAGE_SIZE < response.courseList.totalCount
                if (!isViewAttached()) return@subscribe
                getView().hideProgress()
                getView().onCoursesLoaded(requested == 1, response)
            }, {
                loading = false
                onFailure(it)
            })
        coursesRequest?.let { getCompositeDisposable().add(it) }
    }

    private fun onFailure(throwable: Throwable) {
        if (!isViewAttached()) return
        getView().hideProgress()
        handleApiError(throwable as? RetrofitException ?: RetrofitException.from(throwable), null, null)
    }

    companion object {
        const val PAGE_SIZE = 10
    }
}
