// Stand-in for the Google Play billing service, which is not here: a BillingClient that answers
// product details from a catalogue of Play's product JSON and reports nothing bought. Launching a
// purchase flow buys nothing (the user cancels); only a test's own call to reportPurchase reports
// a purchase. In package com.android.billingclient.api to build ProductDetails from JSON.
package com.android.billingclient.api

import android.app.Activity
import android.os.Handler
import android.os.Looper
import org.json.JSONArray
import org.json.JSONObject

class StubBillingClient(catalogue: String, private val listener: PurchasesUpdatedListener) : BillingClient() {
    private val products = JSONArray(catalogue).let { array -> List(array.length()) { ProductDetails(array.getJSONObject(it).toString()) } }
    private val purchases = mutableListOf<Purchase>()
    private var ready = false
    private val main = Handler(Looper.getMainLooper())

    private fun result(code: Int, message: String = "") =
        BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build()

    private val unsupported get() = result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "not in the stand-in")

    /** A test's own call: reports [productId] as bought through the purchase listener. */
    fun reportPurchase(productId: String) {
        val json = JSONObject().put("orderId", "stub.$productId").put("productId", productId)
            .put("purchaseToken", "token.$productId").put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
        val purchase = Purchase(json.toString(), "")
        purchases += purchase
        listener.onPurchasesUpdated(result(BillingResponseCode.OK), listOf(purchase))
    }

    /**
     * Always succeeds; calls made before or after a connection still answer OK, where Play Billing
     * answers SERVICE_DISCONNECTED.
     */
    override fun startConnection(listener: BillingClientStateListener) {
        ready = true
        main.post { listener.onBillingSetupFinished(result(BillingResponseCode.OK)) }
    }

    override fun endConnection() { ready = false }
    override fun isReady() = ready
    override fun getConnectionState() = if (ready) ConnectionState.CONNECTED else ConnectionState.DISCONNECTED

    /**
     * Ignores params: every catalogue product comes back, while Play Billing returns only the
     * requested products of the requested type.
     */
    override fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        main.post { listener.onProductDetailsResponse(result(BillingResponseCode.OK), products) }
    }

    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        main.post { listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "canceled"), null) }
        return result(BillingResponseCode.OK)
    }

    /**
     * Ignores the product type in params, so every reported purchase is listed whatever type was
     * asked for.
     */
    override fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
        main.post { listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases.toList()) }
    }

    /**
     * Answers OK but leaves the purchase unacknowledged in later queries, unlike Play, which marks
     * it acknowledged.
     */
    override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        main.post { listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK)) }
    }

    /**
     * Every feature reads unsupported, even subscriptions, which Play supports.
     */
    override fun isFeatureSupported(feature: String) = unsupported
    override fun showAlternativeBillingOnlyInformationDialog(activity: Activity, listener: AlternativeBillingOnlyInformationDialogListener) = unsupported
    override fun showExternalOfferInformationDialog(activity: Activity, listener: ExternalOfferInformationDialogListener) = unsupported
    override fun showInAppMessages(activity: Activity, params: InAppMessageParams, listener: InAppMessageResponseListener) = unsupported
    override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) = listener.onConsumeResponse(unsupported, "")
    override fun createAlternativeBillingOnlyReportingDetailsAsync(listener: AlternativeBillingOnlyReportingDetailsListener) =
        listener.onAlternativeBillingOnlyTokenResponse(unsupported, null)
    override fun createExternalOfferReportingDetailsAsync(listener: ExternalOfferReportingDetailsListener) =
        listener.onExternalOfferReportingDetailsResponse(unsupported, null)
    override fun getBillingConfigAsync(params: GetBillingConfigParams, listener: BillingConfigResponseListener) =
        listener.onBillingConfigResponse(unsupported, null)
    override fun isAlternativeBillingOnlyAvailableAsync(listener: AlternativeBillingOnlyAvailabilityListener) =
        listener.onAlternativeBillingOnlyAvailabilityResponse(unsupported)
    override fun isExternalOfferAvailableAsync(listener: ExternalOfferAvailabilityListener) =
        listener.onExternalOfferAvailabilityResponse(unsupported)
    override fun queryPurchaseHistoryAsync(params: QueryPurchaseHistoryParams, listener: PurchaseHistoryResponseListener) =
        listener.onPurchaseHistoryResponse(unsupported, null)
    override fun queryPurchaseHistoryAsync(type: String, listener: PurchaseHistoryResponseListener) =
        listener.onPurchaseHistoryResponse(unsupported, null)
    override fun queryPurchasesAsync(type: String, listener: PurchasesResponseListener) =
        listener.onQueryPurchasesResponse(unsupported, emptyList())
    override fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) =
        listener.onSkuDetailsResponse(unsupported, null)
}
