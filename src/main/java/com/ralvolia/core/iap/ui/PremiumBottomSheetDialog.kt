/*
 * Shows a premium subscription offer screen: it reads the subscription id and optional hero image,
 * headline and feature texts from the launching intent, queries the billing service for that
 * product, and builds feature rows and one purchase button per offer. The content stays hidden
 * until product details arrive; if the product is not found, the activity finishes as canceled.
 * Button taps start the billing flow and set a flag, and the purchases observer uses that flag to
 * finish with RESULT_OK once a matching purchase reports PURCHASED. Callers should launch it with
 * createIntent or startForResult.
 */
package com.ralvolia.core.iap.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.annotation.MainThread
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import badge.BadgeDrawable
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.ralvolia.core.iap.BillingService
import com.ralvolia.core.iap.R
import com.ralvolia.core.iap.databinding.PremiumBottomSheetDialogBinding
import com.ralvolia.core.iap.getQuantityString
import com.ralvolia.core.iap.model.PremiumSubscription.Offer
import com.ralvolia.core.theme.ThemeAttrs
import com.google.android.material.button.MaterialButton
import dimens.dpToPx
import java.time.Period
import kotlinx.coroutines.launch
import logging.Logger
import org.koin.android.ext.android.inject
import tracking.analytics
import utils.formatPeriodLabel
import utils.isDebuggable
import utils.toast

class PremiumBottomSheetDialog : AppCompatActivity() {

    /**
     * Injected lazily; it supplies the purchases LiveData, product queries, the billing flow and
     * restore.
     */
    internal val billingService by inject<BillingService>()
    /**
     * Kept nullable so the display helpers do nothing if called before onCreate assigns it.
     */
    internal var binding: PremiumBottomSheetDialogBinding? = null

    /**
     * Set only after a billing flow launches with OK, and cleared after every purchases update, so
     * only an update that follows a tap on this screen can finish it.
     */
    private var finishOnPurchaseCompleted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set first, so leaving by back, close or any early finish reports RESULT_CANCELED unless
        // a later step sets RESULT_OK.
        setResult(RESULT_CANCELED)

        // The subscription id is required; without it the activity throws instead of showing an
        // empty offer.
        val subscriptionId = intent?.getStringExtra(EXTRA_SUBSCRIPTION_ID) ?: throw IllegalArgumentException("Subscription id is required")
        val heroImage = intent.getIntExtra(EXTRA_HERO_IMAGE, R.drawable.hero_premium_default)
        val headline = intent.getStringExtra(EXTRA_HEADLINE) ?: getString(R.string.premium_headline_default)
        val features = intent.getStringArrayExtra(EXTRA_FEATURES) ?: resources.getStringArray(R.array.premium_features)

        // Binding

        val binding = DataBindingUtil.setContentView<PremiumBottomSheetDialogBinding>(this, R.layout.premium_bottom_sheet_dialog)
        // Data binding needs a lifecycle owner for any LiveData used in the layout to update.
        binding.lifecycleOwner = this
        binding.hero = heroImage
        binding.headline = headline

        // Toolbar

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_baseline_close_24)

        // Hide activity before product details are fetched

        binding.root.visibility = ViewGroup.GONE
        // Stored only after it is hidden, so the display helpers work on the hidden root.
        this.binding = binding

        // Register observer for purchases

        lifecycleScope.launch {
            // Each emission pairs a BillingResult with a nullable purchase list; non-OK results
            // are only logged.
            billingService.purchases.observe(this@PremiumBottomSheetDialog) { (billingResult, purchases) ->
                Logger.i("onPurchasesUpdated: ${billingResult.debugMessage}")
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    purchases?.forEach { purchase ->
                        Logger.i("onPurchasesUpdated: purchase = $purchase")
                        // All three must hold, e.g. a pending purchase of the right product does
                        // not finish the screen.
                        if (finishOnPurchaseCompleted
                            && purchase.products.contains(subscriptionId)
                            && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            toast(R.string.premium_toast_purchase_successful)
                            val data = Intent().apply { putExtra(EXTRA_RESPONSE_CODE, billingResult.responseCode) }
                            setResult(RESULT_OK, data)
                            finish()
                        }
                    }
                }
                // Cleared even on errors, so a failed update needs a new tap before a later
                // success can finish the screen.
                finishOnPurchaseCompleted = false
            }

            // Fetch product details

            lifecycleScope.launch {
                val productQueryParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(listOf(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(subscriptionId)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()))
                    .build()

                with(billingService.queryProductDetails(productQueryParams)) {

                    // Only a result whose productId matches the requested id is used; a null or
                    // empty list falls to the else branch.
                    val productDetails = productDetailsList?.firstOrNull { it.productId == subscriptionId }
                    if (null != productDetails) {
                        val offers = parseSubscriptionOffers(productDetails)

                        // The trial message uses only the first offer with a trial period, even
                        // when several offers have one.
                        displaySubscriptionFeatures(features, offers.firstOrNull { it.trialPeriod != null })
                        displaySubscriptionOffers(productDetails, offers)

                        // Make activity visible after all content is displayed
                        this@PremiumBottomSheetDialog.binding?.root?.visibility = ViewGroup.VISIBLE

                        analytics.logEvent("products_displayed", mapOf(
                            "type" to productDetails.productType,
                            "product" to productDetails.productId
                        ))
                    } else {
                        Logger.w("Product details not found")
                        // The query's response code goes back to the caller so it can see why no
                        // offer was shown.
                        val data = Intent().apply { putExtra(EXTRA_RESPONSE_CODE, billingResult.responseCode) }
                        setResult(RESULT_CANCELED, data)
                        finish()
                    }
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.apply {
            // One overflow-only item; the listener returns true so the click counts as handled.
            add(R.string.premium_mi_restore_purchases)?.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER)
                ?.setOnMenuItemClickListener { onRestorePurchases(); true }
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The home button carries the close icon, so it closes the screen with the result
            // already set in onCreate.
            android.R.id.home -> {
                finishAfterTransition()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Parse product details to a list of available offers.
     *
     * @param productDetails product details
     * @return a list of offers
     */
    private fun parseSubscriptionOffers(productDetails: ProductDetails): List<Offer> {
        val offers = mutableListOf<Offer>()
        // Offers with no infinite-recurring phase have no base plan price and are skipped.
        productDetails.subscriptionOfferDetails?.forEach { offerDetails ->
            offerDetails.pricingPhases.pricingPhaseList.firstOrNull { it.recurrenceMode == ProductDetails.RecurrenceMode.INFINITE_RECURRING }?.let { basePlan ->

                val priceCurrencyCode = basePlan.priceCurrencyCode
                // Micros to units, e.g. 4990000 becomes 4.99; used only for sorting buttons.
                val basePrice = (basePlan.priceAmountMicros / 1e6)
                val basePriceFormatted = basePlan.formattedPrice
                // billingPeriod is an ISO-8601 period string such as P1M, which Period.parse turns
                // into one month.
                val basePeriod = Period.parse(basePlan.billingPeriod)
                val isDevOffer = offerDetails.offerTags.contains("dev")
                val isTrialOffer = offerDetails.offerTags.contains("trial")
                // A trial counts only on offers tagged "trial", and offers also tagged "dev" only
                // in debuggable builds. The trial phase must be a single free finite cycle; e.g.
                // phases [P1W at 0 once, P1M infinite] give trialPeriod P1W.
                val trialPhase = if ((!isDevOffer || isDebuggable(this)) && isTrialOffer) {
                    offerDetails.pricingPhases.pricingPhaseList.find { it.recurrenceMode == ProductDetails.RecurrenceMode.FINITE_RECURRING && it.billingCycleCount == 1 && it.priceAmountMicros == 0L }
                }
                else {
                    null
                }
                val trialPeriod = trialPhase?.billingPeriod?.let { Period.parse(it) }

                val offer = Offer(
                    offerDetails.offerId,
                    offerDetails.offerToken,
                    offerDetails.basePlanId,
                    priceCurrencyCode,
                    basePrice,
                    basePriceFormatted,
                    basePeriod,
                    trialPeriod)
                offers.add(offer)
            }
        }
        // Keeps the first offer listed for each base plan and drops the later ones, trial or not.
        return offers.distinctBy { it.basePlanId }
    }

    /**
     * Display subscription features.
     * @param features subscription features
     * @param trialOffer offer to calculate trial period price relative to the base period price
     */
    internal fun displaySubscriptionFeatures(features: Array<String>?, trialOffer: Offer?) {
        // Clearing first keeps repeated calls from stacking duplicate rows.
        binding?.detailsList?.apply {
            removeAllViews()
            // Display features
            features?.forEach {
                this@PremiumBottomSheetDialog.binding?.detailsList?.apply {
                    addView(PremiumFeatureListItemView(this@PremiumBottomSheetDialog).apply {
                        setText(it)
                    })
                }
            }
            // Display special "trial" message
            if (trialOffer?.trialPeriod != null) {
                // The trial row is added after all feature rows, so it is always last.
                displaySubscriptionTrialPriceMessage(trialOffer)
            }
        }
    }

    /**
     * Display a message with trial price relative to the base price.
     *
     * @param trialPriceOffer offer to calculate trial period price relative to the base period price
     */
    private fun displaySubscriptionTrialPriceMessage(trialPriceOffer: Offer) {
        // Precondition: trialPeriod is non-null; the only caller checks this before calling.
        binding?.detailsList?.apply {
            addView(PremiumFeatureListItemView(this@PremiumBottomSheetDialog).apply {
                // The template resource contains the literal placeholder tokens, which are
                // replaced one after another, e.g. trial P1W, base P1M and price 4.99 give its
                // week, month and price text.
                val text = getString(R.string.premium_feature_price_template)
                    .replace(PLACEHOLDER_TRIAL_PERIOD, getQuantityString(trialPriceOffer.trialPeriod!!, this@PremiumBottomSheetDialog))
                    .replace(PLACEHOLDER_BASE_PERIOD, getQuantityString(trialPriceOffer.basePeriod, this@PremiumBottomSheetDialog))
                    .replace(PLACEHOLDER_BASE_PRICE, trialPriceOffer.basePriceFormatted)
                setText(text)
            })
        }
    }

    /**
     * Display subscription offers.
     *
     * @param productDetails product details
     * @param offers list of available offers
     */
    internal fun displaySubscriptionOffers(productDetails: ProductDetails, offers: List<Offer>) {
        binding?.priceList?.apply {
            removeAllViews()
            when {
                // A single offer gets a plain Continue button; with two or more, buttons are
                // ordered cheapest base price first. An empty list adds nothing, and the screen
                // still becomes visible with no buttons.
                offers.size == 1 -> addView(createSingleOfferButtonLayout(productDetails, offers.first()),
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f)
                )
                else -> offers.sortedBy { it.basePrice }.forEach {
                    // Height 0 with weight 1 makes each button row take an equal share of the
                    // list's size along a vertical layout.
                    addView(createPriceButtonLayout(productDetails, it),
                        LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f)
                    )
                }
            }
        }
    }

    private fun createSingleOfferButtonLayout(productDetails: ProductDetails, offer: Offer): FrameLayout {
        // The offer's price is not on this button; only the Continue text is.
        return FrameLayout(this@PremiumBottomSheetDialog).apply {
            addButtonView(
                productDetails = productDetails,
                offer = offer,
                styleAttr = buttonStyleNormal,
                text = getString(R.string.action_continue))
        }
    }

    private fun createPriceButtonLayout(productDetails: ProductDetails, offer: Offer): FrameLayout {
        return FrameLayout(this@PremiumBottomSheetDialog).apply {
            // Main button
            val isTrialAvailable = offer.trialPeriod != null
            // Offers with a trial get the filled style, so they stand out from the outlined ones.
            val style = if (isTrialAvailable) buttonStyleNormal else buttonStyleOutlined
            val formattedBasePeriod = getQuantityString(offer.basePeriod, context = this@PremiumBottomSheetDialog)
            val text = "${offer.basePriceFormatted} / ${formatPeriodLabel(formattedBasePeriod)}"
            addButtonView(productDetails, offer, style, text)
            // Badge for trial offer
            if (isTrialAvailable) {
                // The badge is shown only when the trial period can be turned into text.
                offer.trialPeriod?.let {
                    getQuantityString(it, this@PremiumBottomSheetDialog)?.let { text ->
                        addButtonBadgeView(text)
                    }
                }
            }
        }
    }

    private fun FrameLayout.addButtonView(productDetails: ProductDetails, offer: Offer, styleAttr: Int, text: String) {
        // The third constructor argument is a theme attribute, so the button takes the whole
        // Material style it points to.
        val button = MaterialButton(context, null, styleAttr).apply {
            shapeAppearanceModel = shapeAppearanceModel
                .toBuilder()
                .setAllCornerSizes(buttonCornerRadius)
                .build()
            this.text = text
            // Each button keeps its own offer, so the tap buys that offer's token.
            setOnClickListener { onPurchaseSubscription(productDetails, offer) }
        }
        addView(button, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT).apply {
            // Margins of 4dp on three sides and none below; at least 64dp tall.
            minimumHeight = dpToPx(64)
            setMargins(dpToPx(4), dpToPx(4), dpToPx(4), 0)
        })
    }

    private fun FrameLayout.addButtonBadgeView(text: String) {
        // Added after the button, so it draws on top, centred at the frame's top edge.
        addView(ImageView(this@PremiumBottomSheetDialog).apply {
            setImageDrawable(createBadgeDrawable(text))
        }, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER_HORIZONTAL or Gravity.TOP))
    }

    private fun createBadgeDrawable(text2: String): BadgeDrawable {
        // The first text is the fixed free-trial label and the second is the trial length.
        return BadgeDrawable.Builder()
            .type(BadgeDrawable.TYPE_WITH_TWO_TEXT_COMPLEMENTARY)
            .badgeColor(ThemeAttrs.getColorSecondary(this))
            .text1(getString(R.string.free_trial))
            .text2(text2)
            .padding(
                badgePaddingHorizontal,
                badgePaddingVertical,
                badgePaddingHorizontal,
                badgePaddingVertical,
                badgePaddingHorizontal)
            .strokeWidth(badgeStrokeWidth)
            .build()
    }

    /**
     * Launch the subscription purchase flow.
     *
     * @param productDetails product details
     * @param offer product offer details
     */
    @MainThread
    private fun onPurchaseSubscription(productDetails: ProductDetails, offer: Offer) {
        lifecycleScope.launch {
            // An OK result only means the flow opened; the purchase itself arrives later through
            // the purchases observer.
            with(billingService.launchSubscriptionBillingFlow(this@PremiumBottomSheetDialog, productDetails, offer.token)) {
                Logger.i("onPurchaseSubscription: ${this.debugMessage}")
                when (responseCode) {
                    // Arms the observer to finish on the next matching PURCHASED update.
                    BillingClient.BillingResponseCode.OK -> finishOnPurchaseCompleted = true
                    else -> toast(R.string.premium_toast_purchase_failed)
                }
            }
        }
    }

    @MainThread
    private fun onRestorePurchases() {
        lifecycleScope.launch {
            // Shows a toast for the result only; restored purchases still arrive through the
            // purchases observer.
            with(billingService.restoreSubscriptions()) {
                Logger.i("onRestorePurchases: ${this.debugMessage}")
                when(responseCode) {
                    BillingClient.BillingResponseCode.OK -> toast(R.string.premium_toast_restore_purchases_success)
                    else -> toast(R.string.premium_toast_restore_purchases_failure)
                }
            }
        }
    }

    companion object {
        /**
         * Theme attribute ids, not style resources, for the MaterialButton constructor.
         */
        private val buttonStyleOutlined = com.google.android.material.R.attr.materialButtonOutlinedStyle
        private val buttonStyleNormal = com.google.android.material.R.attr.materialButtonStyle
        /**
         * Turned into pixels once when the companion is first loaded, not again on each display.
         */
        private val badgePaddingHorizontal = dpToPx(4).toFloat()
        private val badgePaddingVertical = dpToPx(2).toFloat()
        private val badgeStrokeWidth = dpToPx(2)
        private val buttonCornerRadius = dpToPx(4).toFloat()

        /**
         * The backslash escapes Kotlin string templates, so these stay literal tokens such as
         * ${TRIAL_PERIOD} matching the template text.
         */
        const val PLACEHOLDER_TRIAL_PERIOD = "\${TRIAL_PERIOD}"
        const val PLACEHOLDER_BASE_PERIOD = "\${BASE_PERIOD}"
        const val PLACEHOLDER_BASE_PRICE = "\${BASE_PRICE}"

        const val EXTRA_SUBSCRIPTION_ID = "subscription_id"
        const val EXTRA_HERO_IMAGE = "hero_image"
        const val EXTRA_HEADLINE = "headline"
        const val EXTRA_FEATURES = "features"
        /**
         * Set on the result intent of both the success and the product-not-found exits.
         */
        const val EXTRA_RESPONSE_CODE = "response_code"

        /**
         * Null extras leave onCreate to fall back to its default hero image, headline and feature
         * list.
         */
        fun createIntent(
            context: Context,
            subscriptionId: String,
            heroImage: Int? = null,
            headline: String? = null,
            features: Array<String>? = null
        ): Intent = Intent(context, PremiumBottomSheetDialog::class.java)
            .putExtra(EXTRA_SUBSCRIPTION_ID, subscriptionId)
            .putExtra(EXTRA_HERO_IMAGE, heroImage)
            .putExtra(EXTRA_HEADLINE, headline)
            .putExtra(EXTRA_FEATURES, features)

        fun startForResult(
            contract: ActivityResultLauncher<Intent>,
            context: Context,
            subscriptionId: String,
            heroImage: Int? = null,
            headline: String? = null,
            features: Array<String>? = null
        ) {
            // Results come back through the launcher's callback: RESULT_OK after a completed
            // purchase, otherwise RESULT_CANCELED.
            contract.launch(createIntent(context, subscriptionId, heroImage, headline, features))
        }
    }
}
