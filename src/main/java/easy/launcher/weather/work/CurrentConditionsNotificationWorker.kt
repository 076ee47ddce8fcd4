/*
 * Reads the temperature and conditions stored by CurrentTemperatureWorker and posts them on the
 * weather channel. enqueue schedules this worker as one unique periodic job.
 */
package easy.launcher.weather.work

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import easy.launcher.R
import easy.launcher.postNotification
import prefs.LauncherConfig
import java.util.concurrent.TimeUnit

/** Shows the stored current conditions as a notification; none while nothing is stored. */
class CurrentConditionsNotificationWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        val store = LauncherConfig.from(applicationContext)
        // Nothing has been fetched yet: finishes without posting.
        val temperature = store.get<Float?>(CurrentTemperatureWorker.KEY_TEMPERATURE, null) ?: return Result.success()
        // The same id each run, so the newest conditions replace the previous notification.
        applicationContext.postNotification("weather", R.string.notification_channel_weather, NOTIFICATION_ID) {
            // The temperature is formatted into the title string.
            setContentTitle(applicationContext.getString(R.string.current_conditions_title, temperature))
            setContentText(store.get(CurrentTemperatureWorker.KEY_CONDITIONS, ""))
        }
        return Result.success()
    }

    companion object {
        const val NOTIFICATION_ID = 2
        const val WORK_NAME = "current_conditions_notification"

        /** Debug builds replace the scheduled work and repeat it every 15 minutes; release keeps it, every 3 hours. */
        fun enqueue(context: Context, debug: Boolean) {
            // The unique name keeps a single schedule. KEEP leaves an existing schedule and its
            // timing alone, while CANCEL_AND_REENQUEUE restarts it. 15 minutes is WorkManager's
            // shortest period.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                WORK_NAME,
                if (debug) ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE else ExistingPeriodicWorkPolicy.KEEP,
                PeriodicWorkRequestBuilder<CurrentConditionsNotificationWorker>(if (debug) 15L else 180L, TimeUnit.MINUTES).build()
            )
        }
    }
}
