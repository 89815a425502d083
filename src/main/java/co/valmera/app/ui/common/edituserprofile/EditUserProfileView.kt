package co.valmera.app.ui.common.edituserprofile

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.studentprofile.info.InfoItemModel
import co.valmera.app.ui.base.BaseView

/** The profile-section editor, as its rows and its presenter reach it. */
interface EditUserProfileView : BaseView {

    /** A row changed its item; notifyAdapter rebinds the row. */
    fun onItemUpdated(position: Int, item: InfoItemModel, notifyAdapter: Boolean)

    fun onDownloadFileClicked(item: InfoItemModel)

    fun onFileRemoved(position: Int)

    /** The section was saved on the server. */
    fun onDetailsUpdated(baseResponseModel: BaseResponseModel)
}
