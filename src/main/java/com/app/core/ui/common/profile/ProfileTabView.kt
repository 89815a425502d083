/*
 * The callbacks ProfileTabPresenter drives on a profile tab: a loading toggle, the tab's rows, two
 * batch lists, the results of a status change and of an add to batch, and an error message.
 */
package com.app.core.ui.common.profile

import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.studentprofile.ProfileTabDataModel

/** What ProfileTabPresenter needs from a profile tab. */
interface ProfileTabView {
    fun showTabLoading(loading: Boolean)
    fun onTabLoaded(data: ProfileTabDataModel.TabData)
    fun onBatchesLoaded(batches: List<BatchBaseModel>)
    fun onTutorBatchesLoaded(batches: List<BatchBaseModel>)
    fun onStudentStatusChanged(isActive: Int)
    fun onStudentAddedToBatch(message: String?)
    fun onTabError(message: String?)
}
