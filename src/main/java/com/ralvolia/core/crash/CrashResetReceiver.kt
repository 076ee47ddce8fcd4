/*
 * Sets the stored "restart_count" preference back to zero each time this receiver gets a
 * broadcast, whatever the intent holds, and logs the reset.
 */
package com.ralvolia.core.crash

import logging.Logger

import support.prefs

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class CrashResetReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Logger.debug("onReceive: resetting crash count")
        context.prefs().put("restart_count", initialRestartCount, forced = true)
    }

    private companion object {
        const val initialRestartCount = 0
    }
}
