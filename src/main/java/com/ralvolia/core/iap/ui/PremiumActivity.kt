/*
 * Gives premium-aware activities a shared way to open the premium offer sheet and to watch whether
 * premium is granted. Opening the sheet logs an event and launches it through a result launcher,
 * whose callback turns the outcome into a toast. The state flow merges the purchase stream for the
 * remote-configured subscription id with a process-wide override flag. Fragment extensions forward
 * both calls to the host activity.
 */
@file:JvmName("PremiumActivityKt")

package com.ralvolia.core.iap.ui

import analytics.eventLogger
import analytics.setUserProperty
import android.app.Activity
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow
import com.android.billingclient.api.BillingClient
import com.ralvolia.core.iap.BillingService
import com.ralvolia.core.iap.R
import com.ralvolia.core.iap.config.BillingRemoteConfig
import com.ralvolia.core.iap.ui.PremiumActivity.PremiumState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emptyFlow
import org.koin.android.ext.android.inject
import properties.userPropertiesOf
import utils.toast
import views.performFeedback

/**
 * Provides shared logic and premium handling.
 */
abstract class PremiumActivity : AppCompatActivity() {

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity is started. RESULT_OK shows a success toast. Otherwise the response_code
     * extra picks the message.
     */
    private val premiumResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            toast(this, R.string.toast_premium_enabled)
        } else {
            // A null result intent, a missing extra (read as Int.MIN_VALUE) or any unlisted code
            // matches no branch, so no toast is shown.
            when (result.data?.getIntExtra("response_code", Int.MIN_VALUE)) {
                BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE ->
                    toast(this, R.string.toast_service_unavailable)
                BillingClient.BillingResponseCode.BILLING_UNAVAILABLE ->
                    toast(this, R.string.toast_billing_unavailable)
                BillingClient.BillingResponseCode.ITEM_UNAVAILABLE ->
                    toast(this, R.string.toast_item_unavailable)
                BillingClient.BillingResponseCode.DEVELOPER_ERROR,
                BillingClient.BillingResponseCode.NETWORK_ERROR,
                BillingClient.BillingResponseCode.ERROR ->
                    toast(this, R.string.toast_an_error_occurred)
            }
        }
    }

    val billingService: BillingService by inject()

    val premiumSubscriptionId: String
        get() = BillingRemoteConfig.getPremiumSubscriptionId(this)

    /**
     * When v is given, it gets tactile feedback. tag is logged with the subscription id to record
     * which entry point showed the offer, and the other arguments go straight to the sheet.
     */
    fun onShowPremiumBottomSheetDialog(
        v: View?,
        tag: String,
        @DrawableRes drawableRes: Int? = null,
        headline: String? = null,
        features: Array<String>? = null
    ) {
        v?.let { performFeedback(it) }

        eventLogger.logEvent("premium_offer_shown", mapOf("id" to premiumSubscriptionId, "key" to tag))
        PremiumBottomSheetDialog.startForResult(
            premiumResult,
            this,
            premiumSubscriptionId,
            drawableRes,
            headline,
            features
        )
    }

    /**
     * Builds a new combined flow on every access. It emits once both sources have emitted, and
     * again when either changes, setting is_premium each time. Example: no purchase, no override
     * and no available subscription yield UNAVAILABLE with is_premium set to null.
     */
    val premiumStateFlow: Flow<PremiumState>
        get() = combine(
            billingService.hasPurchase(premiumSubscriptionId),
            isPremiumOverride.asFlow()
        ) { isPremiumSub, isPremiumOverride ->
            if (isPremiumSub || isPremiumOverride) {
                setUserProperty(userPropertiesOf(this), "is_premium", "true")
                PremiumState.GRANTED
            } else {
                // Read from remote config at emission time, and only consulted when neither source
                // grants premium.
                if (premiumSubscriptionAvailable) {
                    setUserProperty(userPropertiesOf(this), "is_premium", "false")
                    PremiumState.DENIED
                } else {
                    setUserProperty(userPropertiesOf(this), "is_premium", null)
                    PremiumState.UNAVAILABLE
                }
            }
        }

    val premiumSubscriptionAvailable: Boolean
        get() = BillingRemoteConfig.isPremiumSubscriptionAvailable(this)

    enum class PremiumState {
        GRANTED,
        DENIED,
        UNAVAILABLE

    }

    companion object {
        /**
         * Kept in the companion, so every PremiumActivity in the process shares one flag. The
         * shown code only ever sets it to true.
         */
        private val isPremiumOverride = MutableLiveData(false)

        fun enablePremiumOverride() {
            isPremiumOverride.value = true
        }
    }
}

/**
 * Returns a flow that never emits when the host is not a PremiumActivity. requireActivity throws
 * if the fragment is detached.
 */
val Fragment.premiumStateFlow: Flow<PremiumState>
    get() = (requireActivity() as? PremiumActivity)?.premiumStateFlow ?: emptyFlow()

/**
 * Does nothing when the host is not a PremiumActivity.
 */
fun Fragment.onShowPremiumBottomSheetDialog(
    v: View?,
    tag: String,
    @DrawableRes drawableRes: Int? = null,
    headline: String? = null,
    features: Array<String>? = null
) {
    (requireActivity() as? PremiumActivity)?.onShowPremiumBottomSheetDialog(v, tag, drawableRes, headline, features)
}
