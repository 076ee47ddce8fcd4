@file:JvmName("PremiumActivityKt")

package com.ralvolia.core.iap.ui

import androidx.fragment.app.Fragment
import android.view.View
import androidx.annotation.DrawableRes
import com.ralvolia.core.iap.ui.PremiumActivity.PremiumState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

/**
 * Outside a PremiumActivity, this is an empty flow that completes without emitting.
 * requireActivity throws if the fragment is not attached.
 */
val Fragment.premiumStateFlow: Flow<PremiumState>
    get() = (requireActivity() as? PremiumActivity)?.premiumStateFlow ?: emptyFlow()

/**
 * Does nothing when the host activity is not a PremiumActivity.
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
