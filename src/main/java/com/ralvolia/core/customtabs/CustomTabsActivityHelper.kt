/*
 * Manages one Custom Tabs connection for an activity. bindCustomTabsService starts binding, and
 * the service connection reports back through onServiceConnected and onServiceDisconnected.
 * session lazily builds a session from the stored client for mayLaunchUrl.
 * unbindCustomTabsService, called with the same activity, releases the binding and clears all
 * state. openCustomTab needs no binding.
 */
package com.ralvolia.core.customtabs

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession

/**
 * Binds an activity to the Custom Tabs service of the browser that supports them, keeps its client
 * and session, and opens links in a custom tab or, without such a browser, through a fallback.
 */
class CustomTabsActivityHelper : ServiceConnectionCallback {
    private var client: CustomTabsClient? = null
    private var connection: CustomTabsServiceConnection? = null
    private var customTabsSession: CustomTabsSession? = null

    /** The session, made once the service is connected; null before. */
    val session: CustomTabsSession?
        get() {
            // Created on the first read after connecting, then reused until a disconnect or unbind
            // clears it.
            if (customTabsSession == null) customTabsSession = client?.newSession(null)
            return customTabsSession
        }

    fun bindCustomTabsService(activity: Activity) {
        // Already connected: binding again is skipped.
        if (client != null) return
        // No browser supports Custom Tabs: nothing is bound and session stays null.
        val packageName = CustomTabsClient.getPackageName(activity, null) ?: return
        connection = ServiceConnection(this).also { CustomTabsClient.bindCustomTabsService(activity, packageName, it) }
    }

    fun unbindCustomTabsService(activity: Activity) {
        connection?.let { activity.unbindService(it) }
        connection = null
        client = null
        customTabsSession = null
    }

    /** Tells the browser that [uri] is likely to open next; false until connected. */
    fun mayLaunchUrl(uri: Uri, extras: Bundle? = null, otherLikelyBundles: List<Bundle>? = null): Boolean =
        session?.mayLaunchUrl(uri, extras, otherLikelyBundles) ?: false

    override fun onServiceConnected(client: CustomTabsClient) {
        this.client = client
        // Lets the browser start up ahead of the first launch; the flags are 0.
        client.warmup(0L)
    }

    override fun onServiceDisconnected() {
        client = null
        customTabsSession = null
    }

    /** Opens a URI where no browser supports Custom Tabs. */
    interface CustomTabFallback {
        fun openUri(context: Context, uri: Uri)
    }

    companion object {
        fun openCustomTab(context: Context, customTabsIntent: CustomTabsIntent, uri: Uri, fallback: CustomTabFallback?) {
            val packageName = CustomTabsClient.getPackageName(context, null)
            if (packageName == null) {
                fallback?.openUri(context, uri)
            } else {
                // Pins the intent to the browser that was found, so that browser opens the link.
                customTabsIntent.intent.setPackage(packageName)
                customTabsIntent.launchUrl(context, uri)
            }
        }
    }
}
