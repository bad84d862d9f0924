package com.brisatix.cca.service

import android.app.Activity
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import timber.log.Timber

/*
 * Coordinates the In App Billing
 */
class InAppPremiumService(val activity: Activity, val premiumKey: String) : PurchasesUpdatedListener {

    // ***** Declarations

    private lateinit var billingClient: BillingClient
    private var premiumSku: SkuDetails? = null
    private var premiumPurchase: Purchase? = null

    /*
     * Used to pass local event back to delegate
     */
    var delegate: InAppServiceListener? = null

    /*
     * Used to defined a custom IAP to react on local event
     */
    interface InAppServiceListener {
        fun didRetrieveOldPurchase(status: Boolean)
        fun didRetrieveSkuDetail(skuDetail: SkuDetails)
        fun didFailToRetrieveSkuDetail(message: String)
        fun didConnect()
        fun didFailToConnect(message: String)
        fun didPurchase()
        fun didFailToPurchase(message: String)
    }

    /*
     * Start connection to Google Play
     */
    fun setupBillingClient() {
        // Create the client
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this)
                .build()
        // Launch connection with Google Play
        billingClient.startConnection(object : BillingClientStateListener {

            override fun onBillingSetupFinished(billingResult: BillingResult) {

                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.

                    delegate?.didConnect()

                } else {
                    delegate?.didFailToConnect(billingResult.debugMessage)
                    Timber.d("IapService : Billing client error : ${billingResult.debugMessage}")
                }

            }

            override fun onBillingServiceDisconnected() {

                delegate?.didFailToConnect("Billing service disconnected")

                Timber.d("IapService : Billing service disconnected")
            }

        })
    }

    /*
     * Check if an existing purchase is already done
     */
    fun queryPurchases() {

        if (!billingClient.isReady()) {
            Timber.d("IapService : Billing Client is not ready")
        }

        val purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)

        var hasActiveSubscription = false

        if (purchasesResult.getPurchasesList() == null) {
            Timber.d("IapService : No existing in app purchases found")

        } else purchasesResult.getPurchasesList()?.let {

            for (purchase in it) {

                // Premium product already purchased
                if (purchase.getSku() == premiumKey &&
                        purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {

                    premiumPurchase = purchase // Set to return specific purchase object
                    hasActiveSubscription = true
                }
            }

            Timber.d("IapService : Existing purchases: ${purchasesResult.getPurchasesList()}")
        }

        delegate?.didRetrieveOldPurchase(hasActiveSubscription)
    }

    /*
     * Retrieves the premium one time product from Google Play and assign it to premiumSku
     */
    fun queryOneTimeProducts() {

        // Query premium product details
        val productIdList = ArrayList<String>()
        productIdList.add(premiumKey)

        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(productIdList).setType(BillingClient.SkuType.INAPP)
        billingClient.querySkuDetailsAsync(params.build()
        ) { billingResult, skuDetailsList ->
            Timber.d("IapService : onSkuDetailsResponse ${billingResult.responseCode}")

            if (skuDetailsList != null) { // If sku found in Google Play

                for (skuDetails: SkuDetails in skuDetailsList) {

                    if (skuDetails.sku == premiumKey) {

                        premiumSku = skuDetails
                    }
                    Timber.d("${skuDetails.toString()}")
                }

            } else {
                Timber.d("IapService : No skus found from query")
            }

            // Verify if at least one product is found
            if (skuDetailsList != null && skuDetailsList.size == 0) {

                Timber.d("IapService : No Sku found")
            }

            // Check if sku not found in Google Play
            if (premiumSku == null ) {
                delegate?.didFailToRetrieveSkuDetail("Premium product not found, please contact the developper")
            } else  {
                // Return skuDetails retrieved from Google Play
                premiumSku?.let { delegate?.didRetrieveSkuDetail(it) }

            }

        }
    }

    /*
     * Starts the purchase flow
     */
    fun launchPurchaseFlow(skuDetails: SkuDetails) {

        val flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
        val responseCode = billingClient.launchBillingFlow(activity, flowParams)

        Log.i(DEBUG_TAG, "IapService : launchPurchaseFlow result ${responseCode.debugMessage}")
    }

    /*
     * Called by PurchaseUpdatedListener at the end of the purchase flow
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

            for (purchase: Purchase in purchases!!) {
                // Only completed payments unlock the product; pending ones are delivered again once settled
                if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                    Timber.d("IapService : Purchase not completed, state : ${purchase.purchaseState}")
                    continue
                }
                Timber.d("IapService : Billing error : ${billingResult.debugMessage}")
                delegate?.didPurchase()

                // Handle purchase you just made
                val purchaseToken: String = purchase.purchaseToken

                acknowledgePurchase(purchaseToken)
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {

            // Handle an error caused by a user cancelling the purchase flow
            delegate?.didFailToPurchase("_T You've cancelled the Google play billing process...")

        } else {
            // Handle any other error codes.
            delegate?.didFailToPurchase("_T An error occurred during billing process...")
            Timber.d("IapService : Billing error : ${billingResult.debugMessage}")
        }

    }

    /*
     * Called to notify Google Play of a purchase success
     */
    private fun acknowledgePurchase(purchaseToken: String) {

        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build()

        billingClient.acknowledgePurchase(acknowledgePurchaseParams
        ) { billingResult ->

            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {

                Timber.d(billingResult.debugMessage)
                delegate?.didPurchase()
            }

        }
    }

    /*
     * Premium functions
     */
    fun consumePremiumPurchase() {
        // Handle consumption of purchase
        premiumPurchase?.let { consumePurchase(it.getPurchaseToken()) }
    }

    /*
     * Delete the purchase from GoogleBilling
     */
    fun consumePurchase(purchaseToken: String) {

        val consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build()

        val listener = ConsumeResponseListener { billingResult, _ ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {

                // Handle the success of the consume operation.
                Timber.d("AllowMultiplePurchases success, responseCode: ${billingResult.responseCode}")

            } else Timber.d("Can't allowMultiplePurchases, responseCode: ${billingResult.responseCode}")
        }

        billingClient.consumeAsync(consumeParams, listener)
    }

}
