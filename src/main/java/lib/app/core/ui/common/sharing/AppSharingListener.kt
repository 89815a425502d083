package lib.app.core.ui.common.sharing

import co.valmera.app.ui.common.appSharability.data.AppSharingData

/** Told when the user shared the app from a sharing card. */
interface AppSharingListener {
    fun onAppShared(data: AppSharingData) {}
}
