/*
 * Turns a Bundle into a map for EventTracker; a null bundle logs the event with no parameters.
 */
package events

import analytics.EventTracker
import android.os.Bundle

object EventLogger {
    /** Logs [name] with the bundle's entries as parameters. */
    fun track(name: String, params: () -> Bundle?) {
        val bundle = params()
        @Suppress("DEPRECATION")
        EventTracker.logEvent(name, bundle?.keySet()?.associateWith { bundle.get(it) }.orEmpty())
    }
}
