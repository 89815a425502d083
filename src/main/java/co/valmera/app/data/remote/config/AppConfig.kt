package co.valmera.app.data.remote.config

import co.valmera.app.data.network.env.BuildConfigData
import co.valmera.app.data.network.env.BuildEnvironment

/**
 * The org and server the app is configured for, read from the initialized BuildEnvironment.
 */
class AppConfig {
    companion object {
        @JvmField
        val INSTANCE = Companion

        /** Request code of the app's own permission requests. */
        private const val REQUEST_CODE = 1000

        private val environment get() = BuildEnvironment.current!!

        fun getOrgCode(): String = environment.config.orgCode
        fun getOrgId(): String = environment.config.orgId
        fun getRequestCode(): Int = REQUEST_CODE
        fun getUrl(): String = environment.baseUrl
        fun getCurrentConfig(): BuildConfigData = environment.config

        @get:JvmName("orgCodeValue")
        val orgCode: String
            get() = getOrgCode()
    }
}
