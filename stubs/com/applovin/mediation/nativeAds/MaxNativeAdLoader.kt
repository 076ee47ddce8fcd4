// Stand-in for the AppLovin MAX SDK (an ad SDK that is not rebuilt here): a loader that answers
// each request with a plain native ad view for its unit and placement.
package com.applovin.mediation.nativeAds

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener

/** A plain native ad: a labelled box. */
class MaxNativeAdView(context: Context, ad: MaxAd) : TextView(context) {
    init {
        text = "Ad · ${ad.adUnitId} · ${ad.placement}"
        gravity = Gravity.CENTER
        setBackgroundColor(Color.rgb(0xE0, 0xE0, 0xE0))
        setTextColor(Color.rgb(0x42, 0x42, 0x42))
    }
}

interface MaxNativeAdListener {
    fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd)
}

class MaxNativeAdLoader(private val adUnitId: String, private val context: Context) {
    private var nativeAdListener: MaxNativeAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null
    private var placement: String? = null
    private val ads = mutableListOf<MaxAd>()
    var isDestroyed = false
        private set

    fun setNativeAdListener(listener: MaxNativeAdListener) { nativeAdListener = listener }

    fun setRevenueListener(listener: MaxAdRevenueListener) { revenueListener = listener }

    fun setPlacement(placement: String?) { this.placement = placement }

    /**
     * Calls back synchronously inside this call and always succeeds, unlike the MAX SDK, which
     * loads over the network and calls back later, failures included.
     */
    fun loadAd() {
        if (isDestroyed) return
        val ad = MaxAd(adUnitId, placement).also { ads += it }
        nativeAdListener?.onNativeAdLoaded(MaxNativeAdView(context, ad), ad)
        revenueListener?.onAdRevenuePaid(ad)
    }

    /** Releases [ad]; true while it was held. */
    fun destroy(ad: MaxAd) = ads.remove(ad)

    fun destroy() {
        ads.clear()
        isDestroyed = true
    }
}
