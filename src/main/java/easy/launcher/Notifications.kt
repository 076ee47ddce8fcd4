/*
 * Posts a notification after making sure its channel exists. The caller fills in the content on a
 * builder that already has the app's small icon.
 */
package easy.launcher

import android.content.Context
import androidx.annotation.StringRes
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

/** Posts notification [id] on channel [channelId], creating the channel first. */
fun Context.postNotification(channelId: String, @StringRes channelName: Int, id: Int, content: NotificationCompat.Builder.() -> Unit) {
    val manager = NotificationManagerCompat.from(this)
    // Recreating an existing channel is allowed and only refreshes its name, so every post can
    // call this.
    manager.createNotificationChannel(
        NotificationChannelCompat.Builder(channelId, NotificationManagerCompat.IMPORTANCE_DEFAULT)
            .setName(getString(channelName))
            .build()
    )
    manager.notify(id, NotificationCompat.Builder(this, channelId).setSmallIcon(R.drawable.ic_notification).apply(content).build())
}
