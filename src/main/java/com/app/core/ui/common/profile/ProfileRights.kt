package com.app.core.ui.common.profile

import co.valmera.app.data.DataManager
import co.valmera.app.utils.AppConstants

/**
 * What the logged-in user may do on profiles: tutors manage batches; tutors other than faculty
 * (co-owners) have admin rights; admin actions also need the account's access not to have
 * expired.
 */
class ProfileRights(private val dataManager: DataManager) {

    fun canManageBatches(): Boolean = dataManager.roleType == AppConstants.ROLE_TYPE.TUTOR.value

    fun hasAdminRights(): Boolean = canManageBatches() && dataManager.accountType != "faculty"

    fun isAccessEnabled(): Boolean {
        val expiry = dataManager.premiumExpiry
        return dataManager.isLoggedIn && (expiry == 0L || expiry > System.currentTimeMillis())
    }

    /** Admin actions (call, message, status, remove) on someone else's profile. */
    fun canActOn(userId: Int): Boolean = hasAdminRights() && isAccessEnabled() && dataManager.userId != userId
}
