/*
 * Runs at app startup through androidx.startup to store the context for crash reporting and
 * install a CrashHandler as the default uncaught exception handler.
 */
package com.ralvolia.core.crash

import crashhandler.CrashHandler

import support.CrashContext

import androidx.annotation.Keep
import androidx.lifecycle.ProcessLifecycleInitializer
import androidx.startup.Initializer

import android.content.Context

@Keep
class CrashReporterInitializer : Initializer<Unit> {

    override fun create(context: Context) {

        // The context is set on every call, even when a handler is already installed.
        CrashContext.context = context

        // Install the crash handler only once, chaining the previous default handler
        if (Thread.getDefaultUncaughtExceptionHandler() !is CrashHandler) {

            val crashHandler = CrashHandler()
            crashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler(crashHandler)

        }

    }

    /**
     * Declaring this dependency makes androidx.startup run ProcessLifecycleInitializer before
     * create.
     */
    override fun dependencies() = listOf(ProcessLifecycleInitializer::class.java)

}
