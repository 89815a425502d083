package co.valmera.app.ui.common.videostore.editCourse

import app.core.common.ui.mvp.MvpView
import co.valmera.app.data.model.videostore.categories.CategoryResponseModel.CategoryResponse
import co.valmera.app.data.model.videostore.overview.GetOverviewModel.OverViewModel

interface EditCourseView : MvpView {

    /** Every store category, each with all its sub-categories. */
    fun onCategoriesFetched(arrCategories: ArrayList<CategoryResponse>?)

    fun onSubCategoriesFetched(arrSubCategories: ArrayList<CategoryResponse>?)

    fun onCourseUpdated(message: String?)

    fun onUpdateError(message: String?)

    fun onOverviewFetched(overViewModal: OverViewModel?)
}
