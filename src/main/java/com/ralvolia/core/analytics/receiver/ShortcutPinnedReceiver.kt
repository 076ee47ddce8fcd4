/*
 * Tracks shortcut_pin_complete with the intent extras when a broadcast carries this app's
 * package-specific SHORTCUT_PINNED action; other broadcasts are only written to the debug log.
 */
package com.ralvolia.core.analytics.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import events.EventLogger

import timber.log.Timber

class ShortcutPinnedReceiver : BroadcastReceiver() {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onReceive(context: Context, intent: Intent?) {
        Timber.d("onReceive: $intent")
        if (intent?.action == context.packageName + ".action.SHORTCUT_PINNED") {
            EventLogger.track("shortcut_pin_complete") { intent?.extras }
        }
    }
}
