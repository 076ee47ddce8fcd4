/*
 * Sets up process-wide services when the app starts and also acts as the factory for image
 * loaders. Outside debug mode it either installs a crash handler or reports repeated restarts, and
 * after any recorded restart it schedules a broadcast to reset the count. It then applies
 * wallpaper-based colors, registers remote config extensions and starts Koin. Finally it enqueues
 * periodic background work, whose policies and intervals are shorter in debug mode.
 */
package easy.launcher

import analytics.EventTracker
import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import builder.LoaderBuilder
import com.ralvolia.core.crash.CrashResetReceiver
import com.ralvolia.core.crash.exception.MultipleExceptionsException
import com.google.android.material.color.DynamicColors
import crash.CrashPrefs
import com.ralvolia.core.config.extensions.LauncherRemoteConfig
import com.ralvolia.core.iap.config.BillingRemoteConfig
import easy.launcher.role.HomeRoleReminderWorker
import easy.launcher.weather.work.CurrentConditionsNotificationWorker
import easy.launcher.weather.work.CurrentTemperatureWorker
import extensions.registerExtension
import handler.CrashReportExceptionHandler
import image.Loader
import image.LoaderFactory
import logging.Logger
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import prefs.LauncherConfig
import setup.LoaderSetup
import util.AppUtils
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlin.time.toJavaDuration

class LauncherApplication : Application(), LoaderFactory {

    /**
     * Each call builds a new Loader, and LoaderSetup.configure must run on the builder before
     * build() so that its settings take effect.
     */
    override fun newLoader(context: Context): Loader {
        val builder = LoaderBuilder(context, 18)
        LoaderSetup.configure(builder)
        return builder.build()
    }

    override fun onCreate() {
        super.onCreate()
        // Crash tracking is skipped in debug mode, so debug runs keep the platform's default
        // uncaught-exception behavior.
        if (!AppUtils.isDebugEnable(this)) {
            // handle crash
            val restartCount = CrashPrefs.from(this).get("restart_count", 0)
            Logger.d("initialize: restartCount = $restartCount")
            // Counts 0 through 4 install the crash handler. At 5 or more the handler is not
            // installed; instead the stored last message is reported as a
            // MultipleExceptionsException together with a "multiple_exceptions" event, and a
            // missing message becomes an empty string.
            if (restartCount < 5) {
                Thread.setDefaultUncaughtExceptionHandler(
                    CrashReportExceptionHandler(this)
                )
            } else {
                // runCatching keeps a failure in reporting from stopping startup.
                runCatching {
                    val lastMessage = CrashPrefs.from(this).get("last_message", null as String?)
                    EventTracker.recordException(MultipleExceptionsException(lastMessage ?: ""))
                    val params = LinkedHashMap<String, String>()
                    params["error_message"] = CrashPrefs.from(this).get("last_message", null as String?) ?: ""
                    params["start_count"] = restartCount.toString()
                    EventTracker.logEvent("multiple_exceptions", params)
                }
            }
            // Scheduled only after at least one restart. For example, with restartCount 2 the
            // alarm fires about 7000 ms after now.
            if (restartCount > 0) {
                runCatching {
                    // Ask CrashResetReceiver to reset the restart count after 7 seconds
                    val time = System.currentTimeMillis() + 7000
                    val intent = Intent(this, CrashResetReceiver::class.java)
                    intent.action = "$packageName.intent.action.RESET_CRASH"
                    val flags = PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
                    // The same request code and intent give back the same PendingIntent, so the
                    // cancel below drops any earlier pending reset before the new one is set. RTC
                    // does not wake the device; the broadcast is delivered at the next wake after
                    // the time.
                    val pendingIntent = PendingIntent.getBroadcast(this, 256, intent, flags)
                    // If the service is missing, checkNotNull throws inside runCatching and
                    // scheduling is simply skipped.
                    val alarmManager = checkNotNull(ContextCompat.getSystemService(this, AlarmManager::class.java))
                    alarmManager.cancel(pendingIntent)
                    alarmManager.set(AlarmManager.RTC, time, pendingIntent)
                }
            }
        }
        // Defaults to true when the preference was never set.
        val useWallpaperColors = LauncherConfig.from(this).get("theme_use_wallpaper_colors", true)
        if (useWallpaperColors) {
            runCatching {
                // A failure is recorded both as an exception and as a "ui_error" event, and
                // startup continues either way.
                DynamicColors.applyToActivitiesIfAvailable(this@LauncherApplication)
            }.onFailure { error ->
                EventTracker.recordException(
                    IllegalStateException("dynamic colors error, " + error.message, error)
                )
                val params = LinkedHashMap<String, String>()
                params["error_message"] = "dynamic colors error, " + error.message
                EventTracker.logEvent("ui_error", params)
            }
        }

        registerExtension(LauncherRemoteConfig(this))
        registerExtension(BillingRemoteConfig(this))
        startKoin {
            androidContext(this@LauncherApplication)
            androidLogger(if (BuildConfig.DEBUG) Level.DEBUG else Level.ERROR)
            modules(appModules)
        }

        // In debug mode the existing unique work is replaced on every launch, so changed settings
        // apply at once. KEEP leaves an existing schedule untouched, so restarting the app does
        // not reset the daily timer.
        val homeRolePolicy = when {
            AppUtils.isDebugEnable(this) -> ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE
            else -> ExistingPeriodicWorkPolicy.KEEP
        }
        // WorkManager raises periodic intervals below 15 minutes to 15 minutes, so the 1-minute
        // debug interval runs at that minimum.
        val repeatInterval = (if (AppUtils.isDebugEnable(this)) 1.toDuration(DurationUnit.MINUTES)
        else 1.toDuration(DurationUnit.DAYS)).toJavaDuration()
        // The first reminder waits 15 seconds in debug builds and 5 minutes otherwise.
        val homeRoleInitialDelay = (if (AppUtils.isDebugEnable(this)) 15.toDuration(DurationUnit.SECONDS)
        else 5.toDuration(DurationUnit.MINUTES)).toJavaDuration()
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
            "home_role_reminder",
            homeRolePolicy,
            PeriodicWorkRequestBuilder<HomeRoleReminderWorker>(repeatInterval)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 2.toDuration(DurationUnit.HOURS).toJavaDuration())
                .setInitialDelay(homeRoleInitialDelay)
                .build()
        )

        // current conditions notification
        CurrentConditionsNotificationWorker.enqueue(this, AppUtils.isDebugEnable(this))

        // current temperature
        Logger.d("enqueue: ")
        val existingPeriodicWorkPolicy = when {
            AppUtils.isDebugEnable(this) -> ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE
            else -> ExistingPeriodicWorkPolicy.KEEP
        }
        // The 5-minute debug interval is also raised to WorkManager's 15-minute minimum.
        val interval =
            if (AppUtils.isDebugEnable(this)) 5.toDuration(DurationUnit.MINUTES) else 15.toDuration(DurationUnit.MINUTES)
        val backoffDelay =
            if (AppUtils.isDebugEnable(this)) 30.toDuration(DurationUnit.SECONDS) else 5.toDuration(DurationUnit.MINUTES)
        val initialDelay =
            if (AppUtils.isDebugEnable(this)) 0.toDuration(DurationUnit.SECONDS) else 20.toDuration(DurationUnit.MINUTES)
        // Runs only while a network is connected and the battery is not low. The first run waits
        // 20 minutes normally and starts without delay in debug mode.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
            "current_temperature",
            existingPeriodicWorkPolicy,
            PeriodicWorkRequestBuilder<CurrentTemperatureWorker>(interval.toJavaDuration())
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, backoffDelay.toJavaDuration())
                .setInitialDelay(initialDelay.toJavaDuration())
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .setRequiresBatteryNotLow(true)
                        .build()
                )
                .build()
        )
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
