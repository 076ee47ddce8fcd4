/*
 * Lets any Context reach the EventTracker object under two property names.
 */
package tracking

import analytics.EventTracker
import android.content.Context

val Context.eventLogger: EventTracker
    get() = EventTracker

val Context.analytics: EventTracker
    get() = EventTracker
