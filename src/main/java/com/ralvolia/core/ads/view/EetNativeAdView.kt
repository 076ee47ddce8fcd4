package com.ralvolia.core.ads.view

import com.ralvolia.core.ads.R

import listeners.NativeAdViewListener

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.applovin.mediation.MaxAd
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.sdk.AppLovinSdk

import loaders.NativeAdLoaderListener

import formats.AdSize

import eligibility.AdEligibility

import timber.log.Timber

import kotlin.math.roundToInt

/**
 * A custom view that displays a native advertisement from AppLovin MAX.
 * It provides built-in lifecycle management and supports predefined ad formats via custom XML attributes.
 *
 * This component handles ad loading, destruction, and attribute parsing.
 */
class EetNativeAdView
constructor(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs), LifecycleEventObserver {

    /**
     * An optional listener for native ad events.
     */
    var adListener: NativeAdViewListener? = null

    /**
     * The listener implementation that handles MAX SDK's native ad callbacks.
     */
    private val adLoaderListener: NativeAdLoaderListener = NativeAdLoaderListener(this)

    // --- Configuration Properties ---

    /** The desired format for the advertisement banner. */
    private var adSize: AdSize = AdSize.BANNER_50
    /** The unique identifier for the ad placement in the MAX dashboard. */
    private var adUnitId: String? = null
    /** If true, the ad will automatically start loading when the view is attached to a window. */
    private var autoLoad: Boolean = false
    /** An analytics-friendly name for the screen or placement where the ad is located. */
    private var screenName: String? = null

    // --- Internal SDK Instances ---

    /** The current native ad instance. */
    internal var ad: MaxAd? = null
    /** The loader responsible for fetching ads from the SDK. */
    private var nativeAdLoader: MaxNativeAdLoader? = null

    init {
        Timber.d("init - $this")

        context.obtainStyledAttributes(attrs, R.styleable.EetNativeAdView).apply {
            val sizeIndex = getInt(R.styleable.EetNativeAdView_eetAdSize, -1)
            // A missing attribute reads as -1, and an index outside the enum keeps BANNER_50
            // instead of failing on the entries lookup.
            if (sizeIndex >= 0 && sizeIndex < AdSize.entries.size) {
                adSize = AdSize.entries[sizeIndex]
            }

            // When the attribute is absent, the current field value (null) is kept.
            adUnitId = getString(R.styleable.EetNativeAdView_eetAdUnitId) ?: adUnitId
            autoLoad = getBoolean(R.styleable.EetNativeAdView_eetAutoLoad, autoLoad)
            screenName = getString(R.styleable.EetNativeAdView_eetScreenName) ?: screenName
            // recycle() hands the TypedArray back, so every read must come before it.
            recycle()
        }
    }

    // Unset unit or screen becomes an empty string so the map holds only non-null values.
    val baseAttrs: Map<String, Any>
        get() =
            mapOf(
                "ad_size" to adSize.name,
                "ad_unit_id" to (adUnitId ?: ""),
                "screen_name" to (screenName ?: ""),
            )

    /**
     * Destroys the ad when the host component is destroyed.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        Timber.d("onStateChanged: event = ${event.name}")
        if (event == Lifecycle.Event.ON_DESTROY) {
            destroyAd()
        }
    }

    /**
     * Destroys the currently loaded ad and the underlying loader.
     */
    fun destroyAd() {
        Timber.d("destroyAd: ad unit = $adUnitId, screen = $screenName")

        val ad = this.ad
        val nativeAdLoader = this.nativeAdLoader
        // The ad is released through the loader that produced it, before that loader is destroyed.
        if (ad != null && nativeAdLoader != null) {
            nativeAdLoader.destroy(ad)
            this.ad = null
        }

        // Clearing the loader makes the next loadAd build a new one with fresh listeners and
        // placement.
        nativeAdLoader?.destroy()
        this.nativeAdLoader = null
    }

    /**
     * Initiates the ad loading process.
     * This will only execute if an ad unit ID and screen name have been provided.
     */
    fun loadAd() {
        Timber.d("loadAd: ad unit = $adUnitId, screen = $screenName")

        // Both checks return early without touching the loader, so a blocked request leaves no
        // state behind.
        if (AdEligibility.canLoadAds(context).not()) {
            return
        }

        if (AppLovinSdk.getInstance(context).isInitialized.not()) {
            Timber.d("loadAd: applovin sdk not initialized")
            return
        }

        val adUnitId = adUnitId
        val screenName = screenName
        // The MAX loader needs a unit ID, and the screen name becomes its placement, so an empty
        // value for either stops the load.
        if (adUnitId.isNullOrEmpty() || screenName.isNullOrEmpty()) {
            Timber.w("loadAd: must provide both ad unit and screen")
            return
        }

        var nativeAdLoader = this.nativeAdLoader

        // The loader is built once and reused by later loadAd calls until destroyAd clears it.
        if (nativeAdLoader == null) {

            // The ContextWrapper chain is walked to reach the hosting activity so its ON_DESTROY
            // releases the ad. Without a LifecycleOwner activity, destroyAd must be called by
            // hand.
            findActivity(context)?.let { activity ->
                if (activity is LifecycleOwner) {
                    activity.lifecycle.addObserver(this)
                }
            }

            nativeAdLoader = MaxNativeAdLoader(adUnitId, context)
            nativeAdLoader.setNativeAdListener(adLoaderListener)
            nativeAdLoader.setRevenueListener(adLoaderListener)
            nativeAdLoader.setPlacement(screenName)
            this.nativeAdLoader = nativeAdLoader
        }

        nativeAdLoader.loadAd()
        // Reported on every request, including ones that reuse an existing loader.
        adLoaderListener.onAdRequestStarted(adUnitId)
    }

    // --- Lifecycle Management ---

    /**
     * Triggers ad loading when the view is attached to the window, if autoLoad is enabled.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Layout previews run in edit mode, where no ad request is made.
        if (autoLoad && !isInEditMode) {
            loadAd()
        }
    }

    /**
     * Applies a minimum height based on the ad size when none is set.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        Timber.d("onFinishInflate: ad unit = $adUnitId, screen = $screenName")
        // A height set in the layout wins. Otherwise, for example, a height of 50.4 becomes 50 and
        // negatives clamp to 0.
        if (minimumHeight == 0) {
            minimumHeight = adSize.height.roundToInt().coerceAtLeast(0)
        }
    }

    // --- Companion and Helper Functions ---

    companion object {

        /**
         * Attempts to find an [Activity] from a given [Context].
         */
        fun findActivity(context: Context): Activity? {
            // An application or other non-wrapper context ends the recursion with null.
            return when (context) {
                is Activity -> context
                is ContextWrapper -> findActivity(context.baseContext)
                else -> null
            }
        }
    }
}
