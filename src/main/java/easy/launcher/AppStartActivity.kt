/*
 * Routes each launch to one of three screens using two stored flags, logs an "app_start" event
 * naming the chosen destination, and then closes itself.
 */
package easy.launcher

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.AppContext
import easy.launcher.welcome.WelcomeActivity
import easy.launcher.welcome.WelcomeWizardActivity
import extensions.getScreenName
import extensions.jumpTo
import logging.Logger
import prefs.LauncherConfig

class AppStartActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger.d("onCreate: ")
        val (destination, target) = when {
            // The checks run in order, so unaccepted terms win over an unfinished wizard: a fresh
            // install with both flags false lands on WelcomeActivity.
            !LauncherConfig.from(this).get("terms_accepted", false) -> {
                "welcome" to WelcomeActivity::class
            }

            !LauncherConfig.from(this).get("welcome_complete", false) -> {
                "welcome_wizard" to WelcomeWizardActivity::class
            }

            else -> {
                "launcher" to Launcher::class
            }
        }

        // app_start event
        val tracker = AppContext.get(this)
        val params = LinkedHashMap<String, String>()
        params["screen_name"] = this.getScreenName()
        params["destination"] = destination
        tracker.logEvent("app_start", params)

        jumpTo(target, this)
        // Finishing removes this router from the back stack, so pressing back from the destination
        // does not return here.
        finish()
    }
}
