/*
 * Turns analytics calls into log lines: EventTracker formats events, exceptions and user
 * properties for the Logger. The top-level setUserProperty first stores the value in the given
 * preferences, then logs it. Context.eventLogger returns the same singleton from any context.
 */
package analytics

import android.content.Context
import android.content.SharedPreferences
import logging.Logger

/**
 * The one event logger. No analytics service is reachable: each event, recorded exception and
 * user property is written as one log line.
 */
object EventTracker {
    fun logEvent(name: String, params: Map<String, Any?> = emptyMap()) = Logger.i("event: $name $params")

    fun recordException(throwable: Throwable) = Logger.error(throwable, "exception: $throwable")

    fun setUserProperty(name: String, value: String?) = Logger.i("user_property: $name = $value")
}

val Context.eventLogger: EventTracker
    get() = EventTracker

/** Keeps the value where the app can read it back (see [properties.userPropertiesOf]), then logs it. */
fun setUserProperty(properties: SharedPreferences, name: String, value: String?) {
    properties.edit().putString(name, value).apply()
    EventTracker.setUserProperty(name, value)
}
