/*
 * Reports whether the manifest marks the app debuggable, through utils.isDebuggable.
 */
package util

import android.content.Context

object AppUtils {
    fun isDebugEnable(context: Context): Boolean = utils.isDebuggable(context)
}
