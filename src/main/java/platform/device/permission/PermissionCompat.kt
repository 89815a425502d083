package platform.device.permission

import android.os.Build

class PermissionCompat {
    companion object {
        /** From Android 13 (API 33) on, apps ask for read access to media, not write access. */
        fun isReadStorageOnly(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
    }
}
