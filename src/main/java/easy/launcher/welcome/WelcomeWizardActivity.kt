package easy.launcher.welcome

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import easy.launcher.Launcher
import easy.launcher.R
import extensions.jumpTo
import prefs.LauncherConfig

/** The welcome wizard: finishing it opens the Launcher. */
class WelcomeWizardActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_step)
        findViewById<TextView>(R.id.message)?.setText(R.string.welcome_wizard_message)
        findViewById<Button>(R.id.next)?.apply {
            setText(R.string.welcome_wizard_finish)
            setOnClickListener {
                LauncherConfig.from(context).put("welcome_complete", true, forced = true)
                jumpTo(Launcher::class, context)
                finish()
            }
        }
    }
}
