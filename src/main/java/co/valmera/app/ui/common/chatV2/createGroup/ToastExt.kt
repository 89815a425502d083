package co.valmera.app.ui.common.chatV2.createGroup

import androidx.annotation.StringRes
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.utils.CrashLogger

/** A short toast of the string. */
internal fun BaseActivity.showToast(@StringRes messageRes: Int) {
    CrashLogger.showToast(this, getString(messageRes))
}
