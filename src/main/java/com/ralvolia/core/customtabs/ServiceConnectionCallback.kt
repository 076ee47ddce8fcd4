/*
 * Receives the connected custom tabs client, or notice of disconnection.
 */
package com.ralvolia.core.customtabs

import androidx.browser.customtabs.CustomTabsClient

internal interface ServiceConnectionCallback {
    fun onServiceConnected(client: CustomTabsClient)
    fun onServiceDisconnected()
}
