/*
 * Fetches the weather for the device's newest last known location and stores it for
 * CurrentConditionsNotificationWorker to show. It builds the query URL from the stored or resource
 * base, fetches the JSON off the main thread and writes two keys.
 */
package easy.launcher.weather.work

import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import easy.launcher.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import prefs.LauncherConfig
import utils.fetchJson
import java.io.IOException

/**
 * Fetches the current conditions (`temperature`, `conditions`) at the last known location from
 * the weather server at the `weather_url` setting, and stores them in the launcher store.
 */
class CurrentTemperatureWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        // No location: success without fetching, so the worker does not retry.
        val location = lastKnownLocation() ?: return Result.success()
        val store = LauncherConfig.from(applicationContext)
        // Example: the base plus ?lat=52.5&lon=13.4.
        val url = store.get("weather_url", applicationContext.getString(R.string.weather_url)) +
            "?lat=${location.latitude}&lon=${location.longitude}"
        val json = try {
            withContext(Dispatchers.IO) { fetchJson(url) }
        } catch (e: IOException) {
            // An I/O failure asks WorkManager to run the worker again later.
            return Result.retry()
        }
        // Stored as a Float, the type the notification worker reads back.
        store.put(KEY_TEMPERATURE, json.getDouble("temperature").toFloat())
        store.put(KEY_CONDITIONS, json.getString("conditions"))
        return Result.success()
    }

    /** The newest last known location of the enabled providers; null without one or without the permission. */
    private fun lastKnownLocation(): Location? = runCatching {
        val locationManager = applicationContext.getSystemService(LocationManager::class.java)!!
        // Only enabled providers are asked, and the fix with the largest time wins. runCatching
        // turns a missing permission into null.
        locationManager.getProviders(true).mapNotNull { locationManager.getLastKnownLocation(it) }.maxByOrNull { it.time }
    }.getOrNull()

    companion object {
        const val KEY_TEMPERATURE = "current_temperature"
        const val KEY_CONDITIONS = "current_conditions"
    }
}
