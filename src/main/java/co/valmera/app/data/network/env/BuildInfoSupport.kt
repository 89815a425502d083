package co.valmera.app.data.network.env

import android.view.View
import android.widget.RadioButton

/** The outcome of the logout that saving or restoring the config starts. */
data class ConfigResult(val success: Boolean, val purpose: String)

/** Labels for the selected environment's verticals: "name: selected url". */
object EnvLabels {
    private fun label(env: EnvironmentConfig, index: Int) =
        env.verticals.getOrNull(index)?.let { "${it.name}: ${it.selectedUrl}" } ?: ""

    fun primaryLabel(env: EnvironmentConfig) = label(env, 0)
    fun secondaryLabel(env: EnvironmentConfig) = label(env, 1)
    fun tertiaryLabel(env: EnvironmentConfig) = label(env, 2)
}

/**
 * Selecting an environment's radio button (id = idBase + its index) makes it the config's
 * environment, unchecks the others and shows only its verticals.
 */
class EnvClickListener(
    private val env: BuildEnvironment,
    private val idBase: Int,
    private val envButtons: List<RadioButton>,
    private val verticalContainers: List<View>
) : View.OnClickListener {
    override fun onClick(v: View) {
        val index = v.id - idBase
        env.config.selectedIndex = index
        envButtons.forEach { it.isChecked = it.id == v.id }
        verticalContainers.forEachIndexed { i, container ->
            container.visibility = if (i == index) View.VISIBLE else View.GONE
        }
    }
}
