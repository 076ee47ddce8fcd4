/*
 * Gives every LauncherPrompt key a default of 6L in remote config, and on each remote config
 * update copies two prompt values from the manager into the launcher data store.
 */
package com.ralvolia.core.config.extensions

import android.content.Context

import androidx.annotation.Keep

import config.LauncherPrompt

import remoteconfig.RemoteConfigExtension
import remoteconfig.RemoteConfigManager

@Keep
class LauncherRemoteConfig(
    context: Context
) : RemoteConfigExtension(context) {

    /**
     * associate keeps the last pair when two entries share a key.
     */
    override fun getDefaults(): Map<String, Any> = LauncherPrompt
        .entries
        .associate { feature -> feature.key to 6L }

    override fun onRemoteConfigUpdate(manager: RemoteConfigManager) {
        context
            .launcherDataStore()
            .edit()
            .putLong(
                "notification_permission_prompt",
                manager.getLong("notification_permission_prompt")
            )
            .putLong(
                "location_permission_prompt",
                manager.getLong("location_permission_prompt")
            )
            .apply()
    }

    companion object

}
