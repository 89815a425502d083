package co.valmera.app.ui.common.video.player

import co.valmera.app.ui.base.BaseView

/** The online player as VideoPresenter drives it. */
interface OnlineVideoView : BaseView {

    /** The playable URL of hosted content; null when it could not be had. */
    fun onVideoUrlFetched(url: String?)

    /** The org's list of screen-recorder packages, kept for the next start. */
    fun onBlockedPackagesFetched(blockedPackages: ArrayList<String>) {
        saveBlockedPackages(blockedPackages)
    }

    fun saveBlockedPackages(packages: ArrayList<String>)
}
