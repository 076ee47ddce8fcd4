/*
 * Handles an uncaught exception in three steps. It bumps the counters in the prefs of the given
 * context or of CrashContext's context. It records the exception through EventTracker. It then
 * calls the earlier handler.
 */
package crashhandler

import analytics.EventTracker
import android.content.Context
import com.ralvolia.core.crash.exception.UncaughtExceptionException
import support.CrashContext
import support.prefs

/**
 * Counts an uncaught exception (restart_count, last_message, committed at once), records it and
 * hands it on to the handler that was installed before, so the process still dies as expected.
 */
class CrashHandler(private val context: Context? = null) : Thread.UncaughtExceptionHandler {

    /** Another CrashHandler is skipped, so a replaced one neither counts twice nor loops. */
    var defaultHandler: Thread.UncaughtExceptionHandler? =
        Thread.getDefaultUncaughtExceptionHandler().let { if (it is CrashHandler) it.defaultHandler else it }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        // Any failure while saving or recording is swallowed, so the earlier handler is still
        // reached.
        runCatching {
            (context ?: CrashContext.context)?.prefs()?.apply {
                // Starts from 0, so the first crash stores 1.
                put("restart_count", get("restart_count", 0) + 1, forced = true)
                put("last_message", throwable.message, forced = true)
            }
            EventTracker.recordException(UncaughtExceptionException(throwable.message ?: "", throwable))
        }
        defaultHandler?.uncaughtException(thread, throwable)
    }
}
