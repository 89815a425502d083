package co.valmera.app.ui.common.videostore.editCourse

import android.os.Bundle
import co.valmera.app.data.DataManager
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.CrashLogger
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import rebus.permissionutils.PermissionEnum
import javax.inject.Inject

/** Loads a store course for its tutor to edit, with the category tree, and saves the edit. */
class EditCoursePresenter<V : EditCourseView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    fun getPermissionEnums(vararg permissions: String): Array<PermissionEnum> = CrashLogger.toPermissions(*permissions)

    /**
     * The categories come first, so the category picker has them when the course's own are shown.
     * A refresh keeps the screen as it is; else the progress shows while loading.
     */
    fun fetchCourseOverview(courseId: Int, isRefresh: Boolean) {
        if (!isRefresh && isViewAttached()) getView().showProgress()
        getCompositeDisposable().add(getDataManager().fetchCategoryTree()
            .flatMap { categories ->
                getDataManager().fetchCourseForEdit(courseId).map { overview -> Pair(categories, overview) }
            }
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({ (categories, overview) ->
                if (!isViewAttached()) return@subscribe
                getView().hideProgress()
                getView().onCategoriesFetched(categories.data)
                getView().onOverviewFetched(overview.overViewModel)
            }, { throwable ->
                if (!isViewAttached()) return@subscribe
                getView().hideProgress()
                handleApiError(throwable as? RetrofitException ?: RetrofitException.from(throwable), null, null)
            }))
    }

    /** Sends the edited course; the server's refusal comes back as onUpdateError with its message. */
    fun updateCourse(params: JsonObject, courseId: Int?, bundle: Bundle?) {
        val id = courseId ?: return
        if (isViewAttached()) getView().showProgress()
        getCompositeDisposable().add(getDataManager().updateCourse(id, params)
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({ response ->
                if (!isViewAttached()) return@subscribe
                getView().hideProgress()
                getView().onCourseUpdated(response.message)
            }, { throwable ->
                if (!isViewAttached()) return@subscribe
                getView().hideProgress()
                val error = throwable as? RetrofitException ?: RetrofitException.from(throwable)
                if (error.kind == RetrofitException.Kind.HTTP && error.statusCode == 401 && error.shouldRefreshToken()) {
                    handleApiError(error, bundle, "API_UPDATE_COURSE")
                } else {
                    getView().onUpdateError(error.error)
                }
            }))
    }
}
