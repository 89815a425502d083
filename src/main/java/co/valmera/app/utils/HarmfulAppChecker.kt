package co.valmera.app.utils

import android.content.Context

/** Tells which of the blocked packages (screen recorders and the like) are installed on the device. */
class HarmfulAppChecker(private val context: Context) {

    interface Callback {
        fun onHarmfulPackagesFound(harmfulPackageNames: List<String>)
    }

    /** The callback hears the installed ones, an empty list when none is. */
    fun checkPackages(packageNames: List<String>?, callback: Callback) {
        PackageScanner(context).checkPackages(packageNames, object : PackageScanner.Callback {
            override fun onPackagesChecked(harmfulPackageNames: List<String>) {
                callback.onHarmfulPackagesFound(harmfulPackageNames)
            }
        })
    }
}
