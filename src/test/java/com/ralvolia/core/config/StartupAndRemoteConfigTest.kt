/*
 * Checks start-up wiring and the remote config worker. WorkManager uses AppWorkerFactory, and a
 * debuggable build gets a Timber tree. A fetch either fails and leaves the defaults, or succeeds
 * and updates the values.
 */
package com.ralvolia.core.config

import android.content.pm.ApplicationInfo
import androidx.work.ListenableWorker.Result
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import com.ralvolia.core.common.TimberTreeInitializer
import com.ralvolia.core.config.extensions.launcherDataStore
import easy.launcher.AppTest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import prefs.LauncherConfig
import remoteconfig.RemoteConfigManager
import server.FileServer
import timber.log.Timber
import workers.AppWorkerFactory
import java.io.File
import java.nio.file.Files

class StartupAndRemoteConfigTest : AppTest() {

    @Test fun initializersRunAtStart() {
        assertTrue(WorkManager.getInstance(app).configuration.workerFactory is AppWorkerFactory)
        assertEquals("only this test's tree in a release build", 1, Timber.treeCount)
        // Marking the app debuggable makes TimberTreeInitializer plant a second tree. The flag is
        // cleared afterwards so later checks see a non-debuggable app again.
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        TimberTreeInitializer().create(app)
        app.applicationInfo.flags = app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE.inv()
        assertEquals(2, Timber.treeCount)
    }

    /**
     * Points remote_config_url at url, then runs a worker built through AppWorkerFactory so that
     * it receives RemoteConfigManager.
     */
    private fun fetch(url: String): Result {
        LauncherConfig.from(app).put("remote_config_url", url)
        val worker = TestListenableWorkerBuilder<RemoteConfigWorker>(app).setWorkerFactory(AppWorkerFactory()).build()
        return runBlocking { worker.doWork() }
    }

    @Test fun remoteConfigWorkerFetchesTheConfigOrKeepsTheDefaults() {
        // The server is closed at once, so the connection fails.
        val down = FileServer(File("stubs/server/files")).apply { close() }
        assertEquals(Result.failure(), fetch(down.url + "remote_config.json"))
        // An HTML body is not JSON, so parsing throws and the worker fails.
        val invalid = Files.createTempDirectory("config").toFile().apply { File(this, "remote_config.json").writeText("<html>") }
        FileServer(invalid).use { assertEquals(Result.failure(), fetch(it.url + "remote_config.json")) }
        // Both failures leave the default of 6 in place.
        assertEquals(6L, RemoteConfigManager.getLong("notification_permission_prompt"))

        FileServer(File("stubs/server/files")).use { assertEquals(Result.success(), fetch(it.url + "remote_config.json")) }
        assertEquals(3L, RemoteConfigManager.getLong("notification_permission_prompt"))
        assertEquals(2L, RemoteConfigManager.getLong("location_permission_prompt"))
        // The fetched values are also written into the launcher's data store.
        assertEquals(3L, app.launcherDataStore().getLong("notification_permission_prompt", 0))
        assertEquals(2L, app.launcherDataStore().getLong("location_permission_prompt", 0))
    }
}
