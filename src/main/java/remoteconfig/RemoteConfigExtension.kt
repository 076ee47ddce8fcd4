/*
 * Base for one feature's part of remote config: it supplies defaults and may react after each
 * successful fetch.
 */
package remoteconfig

import android.content.Context

/** A part of the app's remote config: its defaults, and what it does after a fetch. */
abstract class RemoteConfigExtension(val context: Context) {
    abstract fun getDefaults(): Map<String, Any>

    open fun onRemoteConfigUpdate(manager: RemoteConfigManager) {}
}
