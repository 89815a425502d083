/*
 * The screen-level callbacks for the profile: its tabs, the student's active status, profile image
 * changes, closing, progress and messages.
 */
package com.app.core.ui.common.profile

import co.valmera.app.data.model.studentprofile.TabsResponseModel

/** What ProfilePresenter needs from the profile screen. */
interface ProfileView {
    fun showTabs(tabsResponse: TabsResponseModel.TabsResponse?)
    fun setStudentActive(active: Int)
    fun onProfileImageUpdated(url: String)
    fun onProfileImageRemoved()
    fun closeScreen()
    fun showProgress()
    fun hideProgress()
    fun showMessage(message: String)
    fun onError(error: String?)
}
