/*
 * Returns the single EventTracker; the passed context is not used.
 */
package app

import analytics.EventTracker
import android.content.Context

object AppContext {
    fun get(context: Context): EventTracker = EventTracker
}
