/*
 * WorkManager job that fetches remote config through the injected RemoteConfigManager. A false
 * result and any thrown error both end as Result.failure, so WorkManager does not retry the job.
 */
package com.ralvolia.core.config

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters

import remoteconfig.RemoteConfigManager

import timber.log.Timber

class RemoteConfigWorker(
    appContext: Context,
    workerParams: WorkerParameters,
    private val remoteConfigManager: RemoteConfigManager
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        return try {
            // A Timber tag covers only the next log call, so it is set again before each one.
            Timber.tag("RemoteConfig")
            Timber.d("RemoteConfigWorker: doWork")
            val success = remoteConfigManager.fetchConfig(applicationContext)
            return if (success) {
                Result.success()
            } else {
                Result.failure()
            }
        } catch (e: Throwable) {
            Timber.tag("RemoteConfig")
            Timber.e("RemoteConfigWorker: Failure: $e")
            Result.failure()
        }
    }
}
