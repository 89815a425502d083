package app.shared.core.ui.common.store.courses

import app.core.common.ui.mvp.MvpView
import app.shared.core.ui.common.store.filters.GenericFiltersModel
import co.valmera.app.data.model.videostore.categories.CategoryResponseModel
import co.valmera.app.data.model.videostore.course.CourseListModel

interface CourseListingView : MvpView {

    fun onCategoriesLoaded(subCategories: ArrayList<CategoryResponseModel.CategoryResponse>?)

    fun onGenericFiltersLoaded(genericFilters: GenericFiltersModel)

    /** clearData: the first page of a new search, replacing what was listed. */
    fun onCoursesLoaded(clearData: Boolean, model: CourseListModel)
}
