/*
 * Holds the registered extensions and the last fetched values. Registering schedules a background
 * fetch, and fetchConfig replaces the values and then notifies each extension. The getters read a
 * fetched value first and fall back to the defaults.
 */
package remoteconfig

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.ralvolia.core.config.RemoteConfigWorker
import easy.launcher.R
import logging.Logger
import prefs.LauncherConfig
import utils.fetchJson
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Remote config: a JSON object of values fetched over HTTP from the `remote_config_url` setting.
 * A value that was not fetched is the default of the extension that declares it.
 */
object RemoteConfigManager {
    private val extensions = CopyOnWriteArrayList<RemoteConfigExtension>()
    private val values = ConcurrentHashMap<String, Any>()

    /** Registers [extension] in place of one of its class, and schedules one fetch, so that a start fetches the config. */
    fun registerExtension(extension: RemoteConfigExtension) {
        // Keeps at most one extension per class: registering a class again replaces the older
        // instance.
        extensions.removeAll { it.javaClass == extension.javaClass }
        extensions += extension
        // KEEP under one unique name means a fetch already queued or running is not added twice.
        // The work waits for a network connection.
        WorkManager.getInstance(extension.context).enqueueUniqueWork(
            "remote_config",
            ExistingWorkPolicy.KEEP,
            OneTimeWorkRequestBuilder<RemoteConfigWorker>()
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
        )
    }

    /** Fetches the values in place of the last ones, then tells every extension; false when the fetch fails. */
    fun fetchConfig(context: Context): Boolean = runCatching {
        val url = LauncherConfig.from(context).get("remote_config_url", context.getString(R.string.remote_config_url))
        val json = fetchJson(url)
        // Clearing happens only after fetchJson returns, so a failed fetch keeps the previous
        // values. Keys missing from the new JSON fall back to the defaults.
        values.clear()
        json.keys().forEach { key -> values[key] = json.get(key) }
        extensions.forEach { it.onRemoteConfigUpdate(this) }
    }.onFailure { Logger.w("fetchConfig: $it") }.isSuccess

    /**
     * A fetched value wins; otherwise the first extension in registration order whose defaults
     * hold the key supplies it.
     */
    private fun getValue(key: String): Any? =
        values[key] ?: extensions.firstNotNullOfOrNull { it.getDefaults()[key] }

    /**
     * A number 3 gives 3L and 2.9 gives 2L; a non-number gives 0L.
     */
    fun getLong(key: String): Long = (getValue(key) as? Number)?.toLong() ?: 0L

    fun getString(key: String): String = getValue(key)?.toString() ?: ""

    /**
     * True only for the text "true" in any case; a number 1 or a missing key gives false.
     */
    fun getBoolean(key: String): Boolean = getValue(key)?.toString().toBoolean()
}
