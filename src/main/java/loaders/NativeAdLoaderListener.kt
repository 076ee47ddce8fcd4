/*
 * Connects AppLovin MAX native ad callbacks to an EetNativeAdView. Requests and paid revenue
 * become analytics events tagged with the view's baseAttrs, and a loaded ad replaces the view's
 * content.
 */
package loaders

import analytics.EventTracker
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.ralvolia.core.ads.view.EetNativeAdView

/** Shows each loaded ad in [view] and reports the ad's events with the view's attributes. */
class NativeAdLoaderListener(private val view: EetNativeAdView) : MaxNativeAdListener, MaxAdRevenueListener {

    fun onAdRequestStarted(adUnitId: String) = EventTracker.logEvent("ad_request", view.baseAttrs)

    override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {
        // The ad is stored before the view's listener is called, so the listener already finds it
        // in view.ad.
        view.ad = ad
        view.removeAllViews()
        nativeAdView?.let { view.addView(it) }
        view.adListener?.onAdLoaded(ad)
    }

    override fun onAdRevenuePaid(ad: MaxAd) = EventTracker.logEvent("ad_revenue", view.baseAttrs)
}
