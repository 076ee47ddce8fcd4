/*
 * Checks how AppStartActivity routes a start: without terms_accepted it opens the welcome screen,
 * with terms_accepted but not welcome_complete it opens the welcome wizard, and with both it opens
 * the launcher. Each route logs an app_start event that names its destination. route() drives
 * every check by clearing the log, starting the activity and reading which activity it started.
 * The last test walks the screens by their Next buttons, then shows that a fresh start goes
 * straight to the launcher.
 */
package easy.launcher

import android.widget.Button
import easy.launcher.welcome.WelcomeActivity
import easy.launcher.welcome.WelcomeWizardActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import prefs.LauncherConfig

class AppStartTest : AppTest() {

    /**
     * Clearing the log first means events() after a call sees only that start's lines. The
     * activity must have finished itself, and a start that opens nothing fails the test on a null.
     */
    private fun route(): String {
        log.clear()
        val activity = Robolectric.buildActivity(AppStartActivity::class.java).setup().get()
        assertTrue(activity.isFinishing)
        return shadowOf(activity).nextStartedActivity.component!!.className
    }

    /** The README's start: a first start opens the welcome screen and logs app_start. */
    @Test fun firstStart() {
        val screen = route()
        println("opened: $screen")
        log.forEach { println("logged: $it") }
        assertEquals(WelcomeActivity::class.java.name, screen)
        assertEquals(listOf("event: app_start {screen_name=AppStartActivity, destination=welcome}"), events("app_start"))
    }

    @Test fun routesByTheTwoFlags() {
        val config = LauncherConfig.from(app)
        config.put("welcome_complete", true)
        // welcome_complete alone is not enough: without terms_accepted the route stays on the
        // welcome screen.
        assertEquals(WelcomeActivity::class.java.name, route())
        config.put("terms_accepted", true)
        config.put("welcome_complete", false)
        assertEquals(WelcomeWizardActivity::class.java.name, route())
        assertEquals(listOf("event: app_start {screen_name=AppStartActivity, destination=welcome_wizard}"), events("app_start"))
        config.put("welcome_complete", true)
        assertEquals(Launcher::class.java.name, route())
        assertEquals(listOf("event: app_start {screen_name=AppStartActivity, destination=launcher}"), events("app_start"))
    }

    @Test fun acceptingTheTermsThenFinishingTheWizardEndsOnTheLauncher() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // Next on the welcome screen must start the wizard and finish the welcome screen.
        welcome.findViewById<Button>(R.id.next)!!.performClick()
        val wizard = shadowOf(welcome).nextStartedActivity
        assertEquals(WelcomeWizardActivity::class.java.name, wizard.component!!.className)
        assertTrue(welcome.isFinishing)
        // The wizard is built from the intent the welcome screen sent, so anything that intent
        // carries reaches it.
        val wizardActivity = Robolectric.buildActivity(WelcomeWizardActivity::class.java, wizard).setup().get()
        wizardActivity.findViewById<Button>(R.id.next)!!.performClick()
        assertEquals(Launcher::class.java.name, shadowOf(wizardActivity).nextStartedActivity.component!!.className)
        // A fresh start now reaches the launcher, so the two Next clicks must have stored both
        // flags that route() depends on.
        assertEquals(Launcher::class.java.name, route())
    }
}
