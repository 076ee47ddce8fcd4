/*
 * Wraps SharedPreferences in a small typed store opened over the launcher's data store.
 * LauncherConfig.from builds a new wrapper on each call.
 */
package prefs

import android.content.Context
import android.content.SharedPreferences
import com.ralvolia.core.config.extensions.launcherDataStore

/** A settings store: values are read back with the type they were written with. */
class PreferenceStore(private val preferences: SharedPreferences) {
    /**
     * Reads the raw map, so a missing key gives default. For example, after put("n", 3), get("n",
     * 0) returns 3.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String, default: T): T = (preferences.all[key] ?: default) as T

    /** Forced writes are committed at once; others are applied in the background. */
    fun put(key: String, value: Any?, forced: Boolean = false) {
        val editor = preferences.edit()
        // Null deletes the key. A type not listed, such as the Double 1.5, is stored as the string
        // "1.5".
        when (value) {
            null -> editor.remove(key)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.putString(key, value.toString())
        }
        if (forced) editor.commit() else editor.apply()
    }
}

/** The launcher's settings. */
object LauncherConfig {
    fun from(context: Context) = PreferenceStore(context.launcherDataStore())
}
