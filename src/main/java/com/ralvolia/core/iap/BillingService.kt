/*
 * Wraps a Play billing client; every public operation first awaits connect(), which starts a
 * connection only when the client is not ready. Purchase results arrive in onPurchasesUpdated,
 * which republishes them to purchases and adds successful ones to owned. restoreSubscriptions
 * replaces owned with Play's subscription list. hasPurchase derives its flow from owned. Every
 * incoming list, from either path, has its unacknowledged purchased entries acknowledged.
 */
package com.ralvolia.core.iap

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Google Play billing for subscriptions. [clientFactory] builds the client around this service's
 * purchase listener; by default the real Play billing client.
 */
class BillingService(
    context: Context,
    clientFactory: (PurchasesUpdatedListener) -> BillingClient = { listener ->
        BillingClient.newBuilder(context)
            .setListener(listener)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
    },
) : PurchasesUpdatedListener {

    // Built with this object as the purchase listener, so launched flows report back to
    // onPurchasesUpdated.
    private val client = clientFactory(this)
    // Purchases known to be owned; hasPurchase reads them.
    private val owned = MutableStateFlow<List<Purchase>>(emptyList())
    private val purchasesUpdates = MutableLiveData<Pair<BillingResult, List<Purchase>?>>()

    /** Each purchase update: its result and purchases. */
    val purchases: LiveData<Pair<BillingResult, List<Purchase>?>> = purchasesUpdates

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        purchasesUpdates.value = billingResult to purchases
        if (billingResult.responseCode == BillingResponseCode.OK && purchases != null) {
            // Appends rather than replaces; the next restoreSubscriptions swaps in Play's full
            // list.
            owned.update { it + purchases }
            acknowledge(purchases)
        }
    }

    /** Whether [productId] is bought, from the owned subscriptions, then at each update. */
    fun hasPurchase(productId: String): Flow<Boolean> = flow {
        // Each collection queries Play first, so a collector sees fresh ownership. A failed query
        // leaves owned as it was, and the flow still follows it.
        restoreSubscriptions()
        // A pending purchase does not count; only a PURCHASED entry that contains productId gives
        // true.
        emitAll(owned.map { list -> list.any { productId in it.products && it.purchaseState == Purchase.PurchaseState.PURCHASED } })
    }.distinctUntilChanged()

    suspend fun queryProductDetails(params: QueryProductDetailsParams): ProductDetailsResult {
        val connection = connect()
        // A failed connection comes back as the details result's billing result, with no details.
        if (connection.responseCode != BillingResponseCode.OK) return ProductDetailsResult(connection, null)
        return client.queryProductDetails(params)
    }

    /** Opens Play's purchase flow for one offer of a subscription. */
    suspend fun launchSubscriptionBillingFlow(activity: Activity, productDetails: ProductDetails, offerToken: String): BillingResult {
        val connection = connect()
        if (connection.responseCode != BillingResponseCode.OK) return connection
        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)
            .setOfferToken(offerToken)
            .build()
        // The returned result only says whether the flow opened; the purchase itself arrives in
        // onPurchasesUpdated.
        return client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(productParams)).build())
    }

    /** Reads the owned subscriptions again. */
    suspend fun restoreSubscriptions(): BillingResult {
        val connection = connect()
        if (connection.responseCode != BillingResponseCode.OK) return connection
        val result = client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build())
        if (result.billingResult.responseCode == BillingResponseCode.OK) {
            owned.value = result.purchasesList
            acknowledge(result.purchasesList)
        }
        return result.billingResult
    }

    private suspend fun connect(): BillingResult {
        // Already connected: answers OK without a round trip.
        if (client.isReady) return BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()
        return suspendCancellableCoroutine { continuation ->
            client.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    // Skips resuming when the caller's coroutine was cancelled in the meantime.
                    if (continuation.isActive) continuation.resume(billingResult)
                }

                // Nothing happens here; the next call sees the client not ready and connects
                // again.
                override fun onBillingServiceDisconnected() {}
            })
        }
    }

    /** Play refunds a purchase that is not acknowledged within three days. */
    private fun acknowledge(purchases: List<Purchase>) {
        purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED && !it.isAcknowledged }.forEach {
            // The result is not checked; a purchase left unacknowledged is caught again by the
            // !isAcknowledged filter on the next list.
            client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(it.purchaseToken).build()) {}
        }
    }
}
