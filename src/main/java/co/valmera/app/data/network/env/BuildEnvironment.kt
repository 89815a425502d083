package co.valmera.app.data.network.env

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import com.google.gson.Gson
import javax.inject.Inject
import javax.inject.Singleton

/** One base URL choice: a named vertical (api, ...) with its URLs and the selected one. */
data class VerticalConfig(var name: String, var urls: List<String>, var selectedIndex: Int = 0) {
    val selectedUrl: String get() = urls[selectedIndex]
}

/** A named environment and its verticals. */
data class EnvironmentConfig(var name: String, var verticals: List<VerticalConfig>)

/** The org the app serves and the environment it talks to. */
data class BuildConfigData(
    var orgCode: String,
    var orgId: String,
    var environments: List<EnvironmentConfig>,
    var selectedIndex: Int = 0
)

/**
 * The app's configuration: org id/code and the environment whose first vertical is the API's
 * base URL. A saved config (written by ValmeraBuildInfo, or by the start and the tests to point
 * the app at a server) replaces the defaults.
 */
@Singleton
class BuildEnvironment @Inject constructor(private val context: Context) {

    lateinit var config: BuildConfigData

    val selectedEnv: EnvironmentConfig
        get() = config.environments[config.selectedIndex]

    /** The API base URL: the selected URL of the selected environment's first vertical. */
    val baseUrl: String
        get() = selectedEnv.verticals[0].selectedUrl

    private val prefs get() = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun initialize() {
        val saved = prefs.getString(KEY_CONFIG, null)
        config = if (saved != null) Gson().fromJson(saved, BuildConfigData::class.java) else defaults()
        current = this
    }

    fun saveConfig(config: BuildConfigData) {
        prefs.edit().putString(KEY_CONFIG, Gson().toJson(config)).commit()
        this.config = config
    }

    /** Removes the saved config; true when there was one. The defaults apply once initialize() runs again. */
    fun deleteSavedConfig(): Boolean {
        val had = prefs.contains(KEY_CONFIG)
        prefs.edit().remove(KEY_CONFIG).commit()
        return had
    }

    override fun toString(): String = if (::config.isInitialized) "$config" else "BuildEnvironment(not initialized)"

    companion object {
        private const val PREFS = "build_environment"
        private const val KEY_CONFIG = "config"
        const val DEFAULT_ORG_CODE = "vs"
        const val DEFAULT_ORG_ID = "1"

        /** The environment in use, set by initialize(). */
        @JvmStatic
        var current: BuildEnvironment? = null
            private set

        fun defaults() = BuildConfigData(
            DEFAULT_ORG_CODE, DEFAULT_ORG_ID,
            listOf(
                EnvironmentConfig("production", listOf(VerticalConfig("api", listOf("https://api.valmera.example/")))),
                EnvironmentConfig("local", listOf(VerticalConfig("api", listOf("http://localhost:8080/"))))
            )
        )

        @JvmStatic
        fun isDebuggable(app: Application): Boolean =
            (app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

        /** The environment switcher is open in debuggable builds only. */
        @JvmStatic
        fun isEnabled(app: Application): Boolean = isDebuggable(app)
    }
}
