// Stand-in for the AppLovin MAX SDK (an ad SDK that is not rebuilt here): the members the app calls.
package com.applovin.mediation

/** A loaded ad of a unit, shown at a placement. */
class MaxAd(val adUnitId: String, val placement: String?)

interface MaxAdRevenueListener {
    fun onAdRevenuePaid(ad: MaxAd)
}
