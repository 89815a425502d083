package lib.core.app.ui.common.userprofile.editparent

import co.valmera.app.ui.base.BaseView

/** The add/edit-parent screen, as its presenter reaches it. */
interface AddEditParentView : BaseView {

    fun onParentSaved()

    /** The calling code ("91") put in front of the 10-digit number. */
    fun getCountryZipCode2(): String
}
