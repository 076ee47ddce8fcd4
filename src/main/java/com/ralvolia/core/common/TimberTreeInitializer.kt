/*
 * App Startup initializer that plants a Timber debug tree only for debug, debug-logger or alpha
 * builds, depends on no other initializer, and returns the Timber forest.
 */
package com.ralvolia.core.common

import android.content.Context

import androidx.annotation.Keep
import androidx.startup.Initializer

import buildtype.isDebugOrDebugLoggerOrAlphaBuildType

import timber.log.Timber

@Keep
class TimberTreeInitializer : Initializer<Timber.Tree> {
    override fun create(context: Context): Timber.Tree {
        if (context.isDebugOrDebugLoggerOrAlphaBuildType()) {
            Timber.plant(Timber.DebugTree())
        }
        return Timber.Forest
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return emptyList()
    }
}
