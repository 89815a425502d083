package app.core.main.ui.common.videostore.recommend.recipients

import app.core.common.ui.mvp.MvpView
import app.shared.core.ui.common.store.filters.GenericFiltersModel
import co.valmera.app.data.model.videostore.recommendCourse.RecommendUserResponseModel

interface RecommendUserView : MvpView {

    /** isAppendedList: a further page, added to what is listed; else the list starts over. */
    fun onRecipientsLoaded(isAppendedList: Boolean, recipients: RecommendUserResponseModel.RecommendUserResponse?)

    fun onFilterDataLoaded(genericFilters: GenericFiltersModel)
}
