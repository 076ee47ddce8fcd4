package easy.launcher.welcome

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import easy.launcher.R
import extensions.jumpTo
import prefs.LauncherConfig

/** The welcome screen: accepting the terms goes on to the wizard. */
class WelcomeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_step)
        findViewById<TextView>(R.id.message)?.setText(R.string.welcome_message)
        findViewById<Button>(R.id.next)?.apply {
            setText(R.string.welcome_accept)
            setOnClickListener {
                LauncherConfig.from(context).put("terms_accepted", true, forced = true)
                jumpTo(WelcomeWizardActivity::class, context)
                finish()
            }
        }
    }
}
