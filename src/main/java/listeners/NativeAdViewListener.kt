/*
 * Callback for a native ad view, called once a loaded ad has been placed in it.
 */
package listeners

import com.applovin.mediation.MaxAd

interface NativeAdViewListener {
    fun onAdLoaded(ad: MaxAd)
}
