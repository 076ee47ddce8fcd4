/*
 * Checks what starting the app leaves behind, since Robolectric has already created the
 * application before each test. The start enqueues four unique works once each and registers a
 * BillingService in Koin. The installed CrashHandler counts each uncaught exception in CrashPrefs,
 * logs it and passes it on to the handler it wraps. With restart_count already at 5, a new
 * onCreate reports multiple exceptions instead and schedules an RTC alarm, and that alarm's
 * broadcast sets the count back to 0.
 */
package easy.launcher

import android.app.AlarmManager
import android.os.Looper
import androidx.work.WorkManager
import com.ralvolia.core.crash.CrashReporterInitializer
import com.ralvolia.core.iap.BillingService
import crash.CrashPrefs
import crashhandler.CrashHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf

class LauncherApplicationTest : AppTest() {

    @Test fun startEnqueuesTheWorksAndStartsKoin() {
        val workManager = WorkManager.getInstance(app)
        for (name in listOf("home_role_reminder", "current_temperature", "current_conditions_notification", "remote_config")) {
            // The work name is the assertion message, so a failure says which work is missing. A
            // size of exactly 1 means the work was enqueued once and not duplicated.
            assertEquals(name, 1, workManager.getWorkInfosForUniqueWork(name).get().size)
        }
        assertNotNull(GlobalContext.get().get<BillingService>())
    }

    @Test fun uncaughtExceptionIsCountedReportedAndHandedOn() {
        // The cast fails the test if the app start did not install a CrashHandler as the default
        // handler.
        val installed = Thread.getDefaultUncaughtExceptionHandler() as CrashHandler
        // Running the crash reporter's initializer again must keep the same default handler rather
        // than install another.
        CrashReporterInitializer().create(app)
        assertSame(installed, Thread.getDefaultUncaughtExceptionHandler())
        var handedOn: Throwable? = null
        // This replaces the handler the CrashHandler passes on to, so the test process survives
        // and can check that the same error arrived.
        installed.defaultHandler = Thread.UncaughtExceptionHandler { _, e -> handedOn = e }
        val error = IllegalStateException("boom")
        installed.uncaughtException(Thread.currentThread(), error)
        assertSame(error, handedOn)
        // One crash gives a count of 1 and stores the exception's message, here "boom".
        assertEquals(1, CrashPrefs.from(app).get("restart_count", 0))
        assertEquals("boom", CrashPrefs.from(app).get("last_message", ""))
        assertTrue(log.any { it.startsWith("exception: com.ralvolia.core.crash.exception.UncaughtExceptionException: boom") })
    }

    @Test fun fiveRestartsReportInsteadOfHandlingAndTheResetAlarmClearsTheCount() {
        // These presets make onCreate see a count of 5 with the message "boom", which should then
        // be logged as start_count=5 and error_message=boom.
        CrashPrefs.from(app).put("restart_count", 5)
        CrashPrefs.from(app).put("last_message", "boom")
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Koin is started again inside onCreate, so it must be stopped first.
        stopKoin()
        app.onCreate()
        // In this case the default handler stays the same one.
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler())
        assertEquals(listOf("event: multiple_exceptions {error_message=boom, start_count=5}"), events("multiple_exceptions"))
        assertTrue(log.any { it.startsWith("exception: com.ralvolia.core.crash.exception.MultipleExceptionsException: boom") })

        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        assertEquals(AlarmManager.RTC, alarm.type)
        assertEquals("easy.launcher.intent.action.RESET_CRASH", shadowOf(alarm.operation).savedIntent.action)
        // Sending posts the broadcast; idling the main looper delivers it, so the reset has run
        // before the count is read.
        alarm.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        // The default of -1 makes a missing key fail, so only a stored 0 passes.
        assertEquals(0, CrashPrefs.from(app).get("restart_count", -1))
    }
}
