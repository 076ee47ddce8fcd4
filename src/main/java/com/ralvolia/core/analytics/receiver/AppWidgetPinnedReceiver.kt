/*
 * Logs an appwidget_added analytics event when a broadcast reports a pinned app widget, using the
 * widget id and the flattened component name from the intent extras; runCatching swallows any
 * exception.
 */
package com.ralvolia.core.analytics.receiver

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent

import tracking.eventLogger

class AppWidgetPinnedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent) {
        kotlin.runCatching {
            // With no component name nothing is logged; runCatching is inline, so this return
            // leaves onReceive.
            val componentNameString = intent.getStringExtra("component_name") ?: return
            val appWidgetId = intent.getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
            )

            val className = ComponentName.unflattenFromString(componentNameString)?.className

            context?.eventLogger?.logEvent(
                "appwidget_added",
                mapOf(
                    "id" to appWidgetId.toString(),
                    "class_name" to (className ?: "none")
                )
            )
        }
    }
}
