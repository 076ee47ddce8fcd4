/*
 * Runs the app's workers directly with TestListenableWorkerBuilder against Robolectric shadows of
 * the role, location and notification services. The home role reminder posts a notification only
 * while the home role is not held. The temperature worker fetches from the weather_url setting for
 * the last known location and stores the result in LauncherConfig. The conditions worker reads
 * that stored value and posts a notification only when one is there. Enqueueing the conditions
 * work either keeps the scheduled work or replaces it, depending on its flag.
 */
package easy.launcher

import android.Manifest
import android.app.NotificationManager
import android.app.role.RoleManager
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import androidx.work.ListenableWorker.Result
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import easy.launcher.role.HomeRoleReminderWorker
import easy.launcher.weather.work.CurrentConditionsNotificationWorker
import easy.launcher.weather.work.CurrentTemperatureWorker
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import prefs.LauncherConfig
import server.FileServer
import java.io.File

class WorkersTest : AppTest() {
    /**
     * A getter, so every use reads the notification shadow afresh after the workers have posted.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Test fun homeRoleReminderOnlyWhenTheRoleIsNotHeld() {
        val roles = shadowOf(app.getSystemService(RoleManager::class.java))
        roles.addHeldRole(RoleManager.ROLE_HOME)
        // This worker's doWork is called directly, while the temperature worker's is a suspend
        // function run inside runBlocking.
        assertEquals(Result.success(), TestListenableWorkerBuilder<HomeRoleReminderWorker>(app).build().doWork())
        assertEquals(0, notifications.size())
        roles.removeHeldRole(RoleManager.ROLE_HOME)
        TestListenableWorkerBuilder<HomeRoleReminderWorker>(app).build().doWork()
        // The reminder's tap opens the system's home settings screen.
        val reminder = notifications.getNotification(HomeRoleReminderWorker.NOTIFICATION_ID)
        assertEquals(Settings.ACTION_HOME_SETTINGS, shadowOf(reminder.contentIntent).savedIntent.action)
    }

    private fun fetchTemperature(url: String): Result {
        LauncherConfig.from(app).put("weather_url", url)
        return runBlocking { TestListenableWorkerBuilder<CurrentTemperatureWorker>(app).build().doWork() }
    }

    @Test fun temperatureIsFetchedForTheLastLocationAndShownAsANotification() {
        val conditions = TestListenableWorkerBuilder<CurrentConditionsNotificationWorker>(app)
        // With no location permission or last location, the worker still succeeds, and the
        // conditions worker then finds nothing to show.
        assertEquals(Result.success(), fetchTemperature("http://localhost:1/weather.json"))
        conditions.build().doWork()
        assertEquals("no location, nothing stored, no notification", 0, notifications.size())

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 48.1; longitude = 11.6 })
        // The server is closed as soon as it is made, so its URL has no one answering: the fetch
        // fails, the worker asks for a retry and no temperature is stored.
        val down = FileServer(File("stubs/server/files")).apply { close() }
        assertEquals(Result.retry(), fetchTemperature(down.url + "weather.json"))
        // A nullable Float with a null default separates a missing temperature from any stored
        // value.
        assertNull(LauncherConfig.from(app).get<Float?>(CurrentTemperatureWorker.KEY_TEMPERATURE, null))
        // use closes the server once the fetch has returned.
        FileServer(File("stubs/server/files")).use { assertEquals(Result.success(), fetchTemperature(it.url + "weather.json")) }

        conditions.build().doWork()
        val shown = shadowOf(notifications.getNotification(CurrentConditionsNotificationWorker.NOTIFICATION_ID))
        // The expected title and text come from the weather.json served out of stubs/server/files.
        assertEquals("22° now", shown.contentTitle)
        assertEquals("Partly cloudy", shown.contentText)
    }

    @Test fun conditionsWorkIsKeptInReleaseAndReplacedInDebug() {
        val workManager = WorkManager.getInstance(app)
        // single requires exactly one unfinished work under the name, and its id shows whether
        // that work was kept or replaced.
        val scheduled = { workManager.getWorkInfosForUniqueWork(CurrentConditionsNotificationWorker.WORK_NAME).get().single { !it.state.isFinished }.id }
        val first = scheduled()
        // With false the scheduled work is kept under the same id; with true a new work with a new
        // id takes its place.
        CurrentConditionsNotificationWorker.enqueue(app, false)
        assertEquals(first, scheduled())
        CurrentConditionsNotificationWorker.enqueue(app, true)
        assertNotEquals(first, scheduled())
    }
}
