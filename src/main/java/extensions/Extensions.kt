/*
 * Small app-wide helpers: one hands a remote config extension to RemoteConfigManager, one gives a
 * screen's analytics name as its class's simple name, and one starts an activity by its class.
 */
package extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import remoteconfig.RemoteConfigExtension
import remoteconfig.RemoteConfigManager
import kotlin.reflect.KClass

fun registerExtension(extension: RemoteConfigExtension) = RemoteConfigManager.registerExtension(extension)

/** The screen's name in analytics: its class name. */
fun Activity.getScreenName(): String = javaClass.simpleName

/** Opens [target]. */
fun jumpTo(target: KClass<out Activity>, context: Context) {
    context.startActivity(Intent(context, target.java))
}
