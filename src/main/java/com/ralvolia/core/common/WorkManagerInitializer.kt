/*
 * App Startup initializer that sets up WorkManager by hand with AppWorkerFactory and a log level
 * that depends on the build type, then returns the shared instance. It lists
 * ProcessLifecycleInitializer as a dependency, so that initializer runs first.
 */
package com.ralvolia.core.common

import android.content.Context
import android.util.Log

import androidx.annotation.Keep
import androidx.lifecycle.ProcessLifecycleInitializer
import androidx.startup.Initializer
import androidx.work.Configuration
import androidx.work.WorkManager

import buildtype.isDebugOrDebugLoggerOrAlphaBuildType

import workers.AppWorkerFactory

@Keep
class WorkManagerInitializer : Initializer<WorkManager> {
	override fun create(context: Context): WorkManager {
		Log.d("EET", "create: init WorkManager")
		val configuration = Configuration.Builder()
			.apply {
				// Minimum log level depends on the build type
				setMinimumLoggingLevel(
					if (context.applicationContext.isDebugOrDebugLoggerOrAlphaBuildType()) {
						// Debug-like builds log INFO and above; all other builds log only ERROR.
						Log.INFO
					} else {
						Log.ERROR
					}
				)
				setWorkerFactory(AppWorkerFactory())
			}.build()

		// Once this runs, getInstance returns the instance built from this configuration.
		WorkManager.initialize(context.applicationContext, configuration)

		return WorkManager.getInstance(context.applicationContext)
	}

	override fun dependencies(): List<Class<out Initializer<*>>> {
		return listOf(ProcessLifecycleInitializer::class.java)
	}
}
