@file:JvmName("ClickActionExt")

package co.valmera.app.ui.common.utils

import android.os.SystemClock
import android.view.View

/** Runs action on a click; a second click within a second of the last one is ignored. */
fun View.setClickAction(action: () -> Unit) {
    var lastClick: Long? = null
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        val last = lastClick
        if (last == null || now - last >= 1000) {
            lastClick = now
            action()
        }
    }
}
