@file:JvmName("LoginCredentials")

package shared.app.core.ui.common.utils

import android.content.Context
import co.valmera.app.data.remote.config.AppConfig

/** What the login sheet asks the org's login settings with: the configured org's code. */
fun getDefaultCredentials(context: Context): String = AppConfig.getOrgCode()
