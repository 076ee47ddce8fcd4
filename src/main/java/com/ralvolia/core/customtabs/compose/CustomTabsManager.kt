package com.ralvolia.core.customtabs.compose

import android.content.ComponentName
import android.net.Uri
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext

/**
 * A Composable that manages the lifecycle of a Custom Tabs connection.
 * It binds to the Custom Tabs service from a [LaunchedEffect] keyed on the URLs,
 * and uses a [CustomTabsServiceConnection] that is unbound when the composition is disposed.
 *
 * @param urls The URLs to preload; the first one is passed to mayLaunchUrl.
 * @param onSessionReady A callback that will be invoked when the session is ready.
 */
@Composable
fun CustomTabsManager(
    urls: List<String>,
    onSessionReady: (CustomTabsSession?) -> Unit
) {
    val context = LocalContext.current
    // The connection reads the latest URLs and callback when the service connects.
    val currentUrls by rememberUpdatedState(urls)
    val currentOnSessionReady by rememberUpdatedState(onSessionReady)

    // Not keyed, so the same connection object survives recomposition; unbindService must receive
    // the instance that was bound.
    val connection = remember {
        object : CustomTabsServiceConnection() {
            /**
             * If newSession returns null, onSessionReady is never called.
             */
            override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
                // When we can connect, warm-up the browser
                client.apply {
                    warmup(0L)

                    // 1. Create a Session (this acts as the "communication channel")
                    val session = newSession(null)

                    // 2. "Preheat" (mayLaunchUrl) the URL
                    session?.let {
                        // An empty list skips preloading but still hands the session on.
                        currentUrls.firstOrNull()?.let { url ->
                            it.mayLaunchUrl(Uri.parse(url), null, null)
                        }
                        // Use the session to send URLs later via session.mayLaunchUrl(uri, null, null)
                        currentOnSessionReady(it)
                    }
                }
            }

            override fun onServiceDisconnected(name: ComponentName) {
                // Nothing to do when the service disconnects
            }
        }
    }

    // Bind to the service
    LaunchedEffect(urls) {
        // Returns null when no installed browser supports Custom Tabs; then nothing is bound.
        val packageName = CustomTabsClient.getPackageName(context, null)
        packageName?.let {
            CustomTabsClient.bindCustomTabsService(context, it, connection)
        }
    }

    // Unbind when the composition leaves the screen
    DisposableEffect(Unit) {
        // Keyed on Unit, so this runs only when the composition leaves, not when urls change.
        onDispose {
            // Unbinding fails if the service was never bound; ignore that
            runCatching {
                context.unbindService(connection)
            }
        }
    }
}
