/*
 * Builds RemoteConfigWorker with RemoteConfigManager passed to its constructor, which
 * WorkManager's default factory could not supply.
 */
package workers

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import com.ralvolia.core.config.RemoteConfigWorker
import remoteconfig.RemoteConfigManager

/** Builds RemoteConfigWorker; null leaves every other worker to WorkManager's default factory. */
class AppWorkerFactory : WorkerFactory() {
    override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters
    ): ListenableWorker? = when (workerClassName) {
        // Matches on the fully qualified class name, the string WorkManager hands in for each
        // request.
        RemoteConfigWorker::class.java.name -> RemoteConfigWorker(appContext, workerParameters, RemoteConfigManager)
        else -> null
    }
}
