/*
 * Declares the premium subscription's two remote config keys with their defaults for the
 * RemoteConfigExtension. Callers read the id and the availability flag through
 * RemoteConfigManager.
 */
package com.ralvolia.core.iap.config

import android.content.Context
import remoteconfig.RemoteConfigExtension
import remoteconfig.RemoteConfigManager

/** The premium subscription's id and whether it is offered. */
class BillingRemoteConfig(context: Context) : RemoteConfigExtension(context) {

    /**
     * Values used until a remote value exists: subscription id premium, and offered.
     */
    override fun getDefaults(): Map<String, Any> =
        mapOf(KEY_SUBSCRIPTION_ID to "premium", KEY_SUBSCRIPTION_AVAILABLE to true)

    companion object {
        const val KEY_SUBSCRIPTION_ID = "premium_subscription_id"
        const val KEY_SUBSCRIPTION_AVAILABLE = "premium_subscription_available"

        fun getPremiumSubscriptionId(context: Context): String = RemoteConfigManager.getString(KEY_SUBSCRIPTION_ID)

        fun isPremiumSubscriptionAvailable(context: Context): Boolean =
            RemoteConfigManager.getBoolean(KEY_SUBSCRIPTION_AVAILABLE)
    }
}
