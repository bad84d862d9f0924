/*
 * Shows a centered popup for buying a premium in-app product, and reacts to billing callbacks by
 * updating a label and the stored premium flag. showPopup inflates the view, wires the buttons and
 * shows the window, then makes this object the service's delegate and starts the billing client.
 * The callbacks chain: a connection triggers a purchase query, and if no earlier purchase is
 * found, product details are requested. The returned details are kept so the buy button can start
 * a purchase. The view fields are lateinit and assigned only in showPopup, so any callback that
 * writes to infoLabel needs showPopup to have run first.
 */
package com.brisatix.cca.popup

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.transition.Slide
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.TextView

import com.android.billingclient.api.SkuDetails
import com.brisatix.cca.R
import com.brisatix.cca.service.ConfigurationService
import com.brisatix.cca.service.InAppPremiumService

import timber.log.Timber

class IapPopup(val activity: Activity, val iapPremiumService: InAppPremiumService, val configurationService: ConfigurationService) : InAppPremiumService.InAppServiceListener {

    /**
     * Stays null until didRetrieveSkuDetail runs, and while it is null a tap on the buy button
     * does nothing.
     */
    private var premiumSku: SkuDetails? = null

    /**
     * Only the cancel button's handler invokes this, after dismissing the window.
     */
    var onCancel: (() -> Unit)? = null

    lateinit var buyButton: Button
    lateinit var syncButton: Button
    lateinit var consumeButton: Button
    lateinit var cancelButton: Button
    lateinit var rootLayout: View
    lateinit var infoLabel: TextView

    fun showPopup() {
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val popupView = inflater.inflate(R.layout.popup_iap, null)
        val popupWindow = PopupWindow(popupView,
                RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT)
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val elevation = 10.0f
        // The elevation property exists only from Lollipop, so older devices show the popup
        // without a shadow.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            popupWindow.elevation = elevation
        }

        // Enter and exit animations
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            val slideIn = Slide()
            slideIn.slideEdge = Gravity.TOP
            popupWindow.enterTransition = slideIn

            val slideOut = Slide()
            slideOut.slideEdge = Gravity.RIGHT
            popupWindow.exitTransition = slideOut
        }

        // Get popup views
        infoLabel = popupView.findViewById(R.id.text_view)
        buyButton = popupView.findViewById(R.id.button_popup_iap_buy)
        cancelButton = popupView.findViewById(R.id.button_popup_iap_cancel)
        consumeButton = popupView.findViewById(R.id.button_popup_iap_consume)
        syncButton = popupView.findViewById(R.id.button_popup_iap_sync)

        // Action
        buyButton.setOnClickListener(View.OnClickListener {
            premiumSku?.let { iapPremiumService.launchPurchaseFlow(it) }
        })

        cancelButton.setOnClickListener(View.OnClickListener {
            popupWindow.dismiss()
            onCancel?.invoke()
        })
        syncButton.setOnClickListener(View.OnClickListener { iapPremiumService.queryPurchases() })

        // Starts hidden, and nothing in this class makes it visible again.
        consumeButton.visibility = View.GONE
        // Clears the local premium flag right away instead of waiting for a billing callback to
        // confirm the consume.
        consumeButton.setOnClickListener(View.OnClickListener {
            iapPremiumService.consumePremiumPurchase()
            configurationService.updatePremiumUser(false)
        })

        // Activity as parent
        rootLayout = activity.findViewById(android.R.id.content)
        // Center popup
        popupWindow.showAtLocation(rootLayout, Gravity.CENTER, 0, 0)

        // Runs after the views are assigned and the window is shown, so callbacks that arrive can
        // safely write to infoLabel.
        startPremiumService()
    }

    private fun startPremiumService() {
        // The delegate is set before setup so the connection result reaches this popup.
        iapPremiumService.delegate = this
        iapPremiumService.setupBillingClient()
    }

    override fun didConnect() {
        Timber.d("IapPopup : Connect to billing client")
        iapPremiumService.queryPurchases()
    }

    override fun didFailToConnect(message: String) {
        Timber.d("IapPopup : Connection failed to BillingClient - "+message)
        infoLabel.text = activity.getString(R.string.cl_iap_billing_client_service_disconnected)
    }

    /**
     * true restores premium from an earlier purchase, while false continues the chain by asking
     * for the product details to sell.
     */
    override fun didRetrieveOldPurchase(status: Boolean) {
        //The user purchase event
        if (status) {
            configurationService.updatePremiumUser(true)
            Timber.d("IapPopup : The product is already purchased")
            infoLabel.text = activity.getString(R.string.cl_iap_restoration_completed)
        } else {
            Timber.d("IapPopup : The product is not purchased")
            iapPremiumService.queryOneTimeProducts()
        }
    }

    override fun didRetrieveSkuDetail(skuDetail: SkuDetails) {
        Timber.d("IapPopup found "+skuDetail)
        premiumSku = skuDetail
        infoLabel.text = activity.getString(R.string.cl_iap_premium_info)
        // Appends the price straight after the info string with no separator, so the layout of the
        // resource text decides the spacing.
        infoLabel.text = infoLabel.text.toString()+ premiumSku?.price
    }

    override fun didFailToRetrieveSkuDetail(message: String) {
        infoLabel.text = activity.getString(R.string.cl_iap_product_not_found)
    }

    /**
     * The premium flag is stored before the label changes, so it persists even if the popup has
     * already been dismissed.
     */
    override fun didPurchase() {
        configurationService.updatePremiumUser(true)
        infoLabel.text = activity.getString(R.string.cl_iap_premium_congrats)
        Timber.d("IapPopup : item has been purchased")
    }

    override fun didFailToPurchase(message: String) {
        infoLabel.text = activity.getString(R.string.cl_iap_billing_process_error)
        Timber.d("IapPopup : fail to purchase item")
    }
}
