package co.valmera.app.ui.common.liveClasses

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.liveClasses.courseList.CourseListModel
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.ApiException
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import shared.app.core.ui.base.Resource
import javax.inject.Inject

/**
 * Pages through the courses a live class can be held for, searched by name. Each result pairs
 * "replace the list" (a refresh, or the first page) with the page.
 */
class CourseListLiveViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ActivityComponent() {

    private val courses = MutableLiveData<Resource<Pair<Boolean, CourseListModel>>>()
    private val disposables = CompositeDisposable()
    private var searchQuery: String? = null
    private var loading = false
    private var hasMore = false
    /** The page the next load-more asks for; null until a page has loaded. */
    private var nextPage: Int? = null

    fun getComponent(): ActivityComponent = this

    fun getCoursesLiveData(): LiveData<Resource<Pair<Boolean, CourseListModel>>> = courses

    fun isLoading(): Boolean = loading

    fun hasMorePages(): Boolean = hasMore

    /** null or empty: no search. */
    fun setSearchQuery(query: String?) {
        searchQuery = if (query.isNullOrBlank()) null else query.trim()
    }

    /**
     * refresh starts again from page; otherwise the page after the last one loaded (page itself
     * for the first load). selectedIds come back marked and first.
     */
    fun fetchCourses(refresh: Boolean, selectedIds: ArrayList<Int>, page: Int) {
        val pageToLoad = if (refresh) page else nextPage ?: page
        val replace = refresh || pageToLoad == page
        loading = true
        courses.value = Resource.loading(null)
        disposables.add(dataManager.fetchLiveCourses(pageToLoad, PAGE_SIZE, searchQuery, selectedIds)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                loading = false
                nextPage = pageToLoad + 1
                hasMore = it.hasMore
                courses.value = Resource.success(Pair(replace, it))
            }, {
                loading = false
                courses.value = Resource.failure(ApiException.from(it), null)
            }))
    }

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    companion object {
        const val PAGE_SIZE = 10
    }
}
