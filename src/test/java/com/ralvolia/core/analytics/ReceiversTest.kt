/*
 * Robolectric tests of the analytics broadcast receivers: each test sends intents and checks which
 * events were logged.
 */
package com.ralvolia.core.analytics

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.ralvolia.core.analytics.receiver.AppWidgetPinnedReceiver
import com.ralvolia.core.analytics.receiver.ShareCompleteReceiver
import easy.launcher.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ReceiversTest : AppTest() {

    /**
     * Idling the main looper delivers the broadcast before the test reads the events.
     */
    private fun send(intent: Intent) {
        app.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test fun pinnedWidgetLogsItsIdAndClass() {
        val intent = Intent(app, AppWidgetPinnedReceiver::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)
        // The short ".ClockWidget" form is expanded with the package into the logged class name.
        send(Intent(intent).putExtra("component_name", "com.example/.ClockWidget"))
        send(Intent(intent).putExtra("component_name", "malformed"))
        send(intent)
        // Three sends give two events: the valid name, then one logged as class_name=none; the
        // remaining send logs nothing.
        assertEquals(
            listOf("event: appwidget_added {id=7, class_name=com.example.ClockWidget}", "event: appwidget_added {id=7, class_name=none}"),
            events("appwidget_added")
        )
    }

    @Test fun completedShareLogsDestinationAndType() {
        val intent = Intent(app, ShareCompleteReceiver::class.java)
        send(Intent(intent).putExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName("com.chat", "com.chat.Share")).putExtra("share_type", "link"))
        send(Intent(intent).putExtra("share_type", "link"))
        send(Intent(intent).putExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName("com.chat", "com.chat.Share")))
        // Only the send that carries both destination and type logs an event.
        assertEquals(listOf("event: share_complete {destination=com.chat, type=link}"), events("share_complete"))
    }

    @Test fun shortcutPinnedActionLogsItsExtras() {
        send(Intent("easy.launcher.action.SHORTCUT_PINNED").setPackage("easy.launcher").putExtra("shortcut_id", "mail"))
        // An implicit broadcast limited to the app's package; the OTHER action logs nothing.
        send(Intent("easy.launcher.action.OTHER").setPackage("easy.launcher"))
        assertEquals(listOf("event: shortcut_pin_complete {shortcut_id=mail}"), events("shortcut_pin_complete"))
    }
}
