/*
 * Small shared helpers: short toasts, the debuggable-flag check, price period labels, and a
 * blocking JSON GET used by remote config.
 */
package utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.widget.Toast
import androidx.annotation.StringRes

fun toast(context: Context, @StringRes res: Int) = Toast.makeText(context, res, Toast.LENGTH_SHORT).show()

@JvmName("contextToast")
fun Context.toast(@StringRes res: Int) = toast(this, res)

fun isDebuggable(context: Context): Boolean =
    context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

/** "1 month" reads "month" after a price; other counts stay as they are. */
fun formatPeriodLabel(period: String): String = period.removePrefix("1 ")

/** GETs [url] and reads the body as a JSON object; an HTTP error or an invalid body throws. */
fun fetchJson(url: String): org.json.JSONObject {
    val connection = java.net.URL(url).openConnection().apply {
        // Both timeouts are 10 seconds, so an unreachable server fails the fetch instead of
        // blocking without limit.
        connectTimeout = 10_000
        readTimeout = 10_000
    }
    // The stream is read fully and closed before parsing; text that is not JSON makes JSONObject
    // throw.
    return org.json.JSONObject(connection.getInputStream().bufferedReader().use { it.readText() })
}
