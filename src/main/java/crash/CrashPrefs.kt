/*
 * Wraps the private crash preferences file in a PreferenceStore; each call builds a new wrapper.
 */
package crash

import android.content.Context
import prefs.PreferenceStore

/** The crash store: restart_count and last_message. */
object CrashPrefs {
    fun from(context: Context) = PreferenceStore(context.getSharedPreferences("crash", Context.MODE_PRIVATE))
}
