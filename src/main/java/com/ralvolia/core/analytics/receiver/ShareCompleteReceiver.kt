/*
 * Logs a share_complete event when a share chooser reports the app the user picked, recording that
 * app's package name and the share type carried in the intent.
 */
package com.ralvolia.core.analytics.receiver

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent

import intents.getParcelableCompat

import tracking.eventLogger

class ShareCompleteReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val compName =
            intent.getParcelableCompat(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName::class.java)
        val shareType = intent.getStringExtra("share_type")
        // Both extras are required; if either is missing, nothing is logged.
        if (compName != null && shareType != null) {
            context.eventLogger.logEvent("share_complete", mutableMapOf<String, String>().apply {
                put("destination", compName.packageName)
                put("type", shareType)
            })
        }

    }
}
