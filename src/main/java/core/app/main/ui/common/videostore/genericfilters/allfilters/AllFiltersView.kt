package core.app.main.ui.common.videostore.genericfilters.allfilters

import app.core.common.ui.mvp.MvpView
import co.valmera.app.data.model.base.NameId

interface AllFiltersView : MvpView {

    /** isLoadMore: a further page to append; otherwise the list for a new search. */
    fun showFilters(isLoadMore: Boolean, list: ArrayList<NameId>)
}
