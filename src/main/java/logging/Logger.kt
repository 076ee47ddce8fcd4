/*
 * Short and long names for Timber's levels: debug and warn go through d and w, and error attaches
 * the throwable.
 */
package logging

import timber.log.Timber

/** The app's log, over Timber: a build type without a planted tree logs nothing. */
object Logger {
    fun d(message: String) = Timber.d(message)
    fun i(message: String) = Timber.i(message)
    fun w(message: String) = Timber.w(message)
    fun debug(message: String) = d(message)
    fun warn(message: String) = w(message)
    fun error(throwable: Throwable, message: String) = Timber.e(throwable, message)
}
