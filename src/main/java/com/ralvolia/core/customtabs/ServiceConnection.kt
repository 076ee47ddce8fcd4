/*
 * Passes custom tabs service connect and disconnect events to a ServiceConnectionCallback.
 */
package com.ralvolia.core.customtabs

import android.content.ComponentName

import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection

import java.lang.ref.WeakReference

internal class ServiceConnection(
    callback: ServiceConnectionCallback,
) : CustomTabsServiceConnection() {

    /**
     * A weak reference means the connection does not keep the callback alive; once the callback is
     * garbage collected, events are silently dropped.
     */
    private val callbackRef = WeakReference(callback)

    override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
        callbackRef.get()?.onServiceConnected(client)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        callbackRef.get()?.onServiceDisconnected()
    }
}
