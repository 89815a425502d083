package lib.core.app.ui.common.splash

import co.valmera.app.data.model.splash.OrgSettingsResponse

/** What the splash presenter needs from its screen. */
interface SplashView {
    fun getTimeZoneId(): String
    fun getDeviceCountryIso(): String
    fun onError(error: String?)
    fun showLoginScreen(errorCode: Int = 0)
    fun onOrgSettingsReceived(orgSetting: OrgSettingsResponse.OrgSettings?)
}
