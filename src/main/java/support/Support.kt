/*
 * Gives any Context the crash preferences, and holds a context slot for the crash handler.
 */
package support

import android.content.Context
import crash.CrashPrefs

fun Context.prefs() = CrashPrefs.from(this)

/** The application context for the crash handler, set at start-up. */
object CrashContext {
    var context: Context? = null
}
