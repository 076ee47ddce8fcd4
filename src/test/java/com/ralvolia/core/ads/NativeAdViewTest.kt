/*
 * Robolectric tests of EetNativeAdView. Its XML attributes set the minimum height and the
 * analytics attributes. A load places the ad and reports it, and destroying the host drops it.
 * Missing attributes or a premium user block the request.
 */
package com.ralvolia.core.ads

import androidx.activity.ComponentActivity
import android.util.AttributeSet
import android.widget.TextView
import com.applovin.mediation.MaxAd
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.ralvolia.core.ads.view.EetNativeAdView
import easy.launcher.AppTest
import easy.launcher.R
import listeners.NativeAdViewListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import properties.userPropertiesOf

class NativeAdViewTest : AppTest() {
    private lateinit var host: ActivityController<ComponentActivity>

    /**
     * Builds a new host activity for each view and stores it in host, which later steps reuse.
     */
    private fun adView(vararg attributes: Pair<Int, String>): EetNativeAdView {
        host = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        val attrs: AttributeSet = Robolectric.buildAttributeSet().apply { attributes.forEach { addAttribute(it.first, it.second) } }.build()
        return EetNativeAdView(host.get(), attrs).also(::finishInflate)
    }

    /**
     * onFinishInflate is protected on View and runs only during XML inflation, so reflection calls
     * it for views built in code.
     */
    private fun finishInflate(view: EetNativeAdView) =
        android.view.View::class.java.getDeclaredMethod("onFinishInflate").apply { isAccessible = true }.invoke(view)

    @Test fun sizeAttributeSetsTheMinimumHeightUnlessSet() {
        // No size attribute gives BANNER_50; dp equal px at the test's density, so 50 dp reads as
        // 50.
        assertEquals(50, adView().minimumHeight)
        // An unrecognised value such as "7" also falls back to BANNER_50, and ad_size is the first
        // entry in baseAttrs.
        assertEquals("ad_size=BANNER_50", adView(R.attr.eetAdSize to "7").baseAttrs.entries.first().toString())
        assertEquals(250, adView(R.attr.eetAdSize to "medium_rectangle_250").minimumHeight)
        // Reuses the host from the last adView call. A height set before inflation finishes is
        // kept (80 here) instead of the size's height.
        val fixed = EetNativeAdView(host.get(), null).apply { minimumHeight = 80 }.also(::finishInflate)
        assertEquals(80, fixed.minimumHeight)
    }

    @Test fun loadShowsTheAdAndDestroyOfTheHostReleasesIt() {
        val view = adView(R.attr.eetAdUnitId to "unit", R.attr.eetScreenName to "home")
        var loaded: MaxAd? = null
        view.adListener = object : NativeAdViewListener { override fun onAdLoaded(ad: MaxAd) { loaded = ad } }
        view.loadAd()
        // Exactly one request event, tagged with size, unit and screen.
        assertEquals(listOf("event: ad_request {ad_size=BANNER_50, ad_unit_id=unit, screen_name=home}"), events("ad_request"))
        // The screen name is passed on as the ad's placement.
        assertEquals("home", loaded!!.placement)
        assertTrue((view.getChildAt(0) as TextView).text.contains("unit"))
        assertTrue(view.getChildAt(0) is MaxNativeAdView)
        assertEquals(loaded, view.ad)
        // Destroying the host activity clears view.ad.
        host.pause().stop().destroy()
        assertNull(view.ad)
    }

    @Test fun noRequestWithoutUnitAndScreenOrForAPremiumUser() {
        adView(R.attr.eetAdUnitId to "unit").loadAd()
        adView(R.attr.eetScreenName to "home").loadAd()
        // commit writes synchronously, so the third view already sees the premium flag.
        userPropertiesOf(app).edit().putString("is_premium", "true").commit()
        adView(R.attr.eetAdUnitId to "unit", R.attr.eetScreenName to "home").loadAd()
        assertEquals(emptyList<String>(), events("ad_request"))
    }
}
