/*
 * Shows one welcome step built from its constructor arguments. Subclasses only pick the message,
 * button text, flag and next activity. A tap saves the flag before moving on.
 */
package easy.launcher.welcome

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import easy.launcher.R
import extensions.jumpTo
import prefs.LauncherConfig
import kotlin.reflect.KClass

/** A welcome step: its button sets [flag] in the launcher settings and goes on to [next]. */
abstract class WelcomeStepActivity(
    @StringRes private val message: Int,
    @StringRes private val action: Int,
    private val flag: String,
    private val next: KClass<out Activity>,
) : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_step)
        // Missing views are skipped rather than causing a crash.
        findViewById<TextView>(R.id.message)?.setText(message)
        findViewById<Button>(R.id.next)?.apply {
            setText(action)
            setOnClickListener {
                // Written before leaving, so the flag is set before the next step runs.
                LauncherConfig.from(context).put(flag, true, forced = true)
                jumpTo(next, context)
                // Finishing removes this step from the back stack.
                finish()
            }
        }
    }
}
