package co.valmera.app.utils

import android.content.Context
import android.content.pm.PackageManager

/** Finds which of a list of packages (screen recorders and the like) are installed on the device. */
class PackageScanner(private val context: Context) {

    interface Callback {
        fun onPackagesChecked(harmfulPackageNames: List<String>)
    }

    fun checkPackages(packageNames: List<String>?, callback: Callback) {
        val packageManager = context.packageManager
        val installed = packageNames.orEmpty().filter { name ->
            try {
                packageManager.getPackageInfo(name, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
        callback.onPackagesChecked(installed)
    }
}
