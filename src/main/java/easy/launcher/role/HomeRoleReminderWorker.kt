/*
 * Checks whether the app holds the home role. If it does not, it posts a reminder notification
 * whose tap opens the system home settings.
 */
package easy.launcher.role

import android.app.PendingIntent
import android.app.role.RoleManager
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.work.Worker
import androidx.work.WorkerParameters
import easy.launcher.R
import easy.launcher.postNotification

/** Reminds, by a notification that opens the home-app settings, to make this app the default home app. */
class HomeRoleReminderWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        val roleManager = applicationContext.getSystemService(RoleManager::class.java)!!
        // Already the default home app: no reminder.
        if (roleManager.isRoleHeld(RoleManager.ROLE_HOME)) {
            return Result.success()
        }
        val settings = Intent(Settings.ACTION_HOME_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Immutable, since recent Android versions require a mutability flag; the request code is
        // 0.
        val contentIntent = PendingIntent.getActivity(applicationContext, 0, settings, PendingIntent.FLAG_IMMUTABLE)
        applicationContext.postNotification("reminders", R.string.notification_channel_reminders, NOTIFICATION_ID) {
            setContentTitle(applicationContext.getString(R.string.home_role_reminder_title))
            setContentText(applicationContext.getString(R.string.home_role_reminder_text))
            setContentIntent(contentIntent)
            // Tapping removes the notification.
            setAutoCancel(true)
        }
        // Success either way, so WorkManager does not retry a posted reminder.
        return Result.success()
    }

    companion object {
        /**
         * Reusing the id replaces an earlier reminder instead of adding another; it differs from
         * the weather notification's 2.
         */
        const val NOTIFICATION_ID = 1
    }
}
