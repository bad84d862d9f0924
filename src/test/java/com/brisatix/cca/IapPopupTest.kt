/*
 * Drives the in-app purchase popup opened from the home premium label, checking its info text, its
 * button visibility and the premium flag kept by ConfigurationService. A purchase is simulated by
 * putting the premium key on the BillingClient test account before a button is tapped. tap idles
 * the main looper after each click, so work queued by the click has updated the popup before the
 * assertions read it. stopApp in tearDown clears the purchase, so every test starts as an unpaid
 * account.
 */
package com.brisatix.cca

import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.android.billingclient.api.BillingClient
import com.brisatix.cca.activity.MainActivity
import com.brisatix.cca.service.AllService
import com.brisatix.cca.service.ConfigurationService

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IapPopupTest {

    private lateinit var activity: MainActivity
    private lateinit var configuration: ConfigurationService

    @Before
    fun setUp() {
        activity = launchApp().get()
        configuration = AllService().configurationService(activity)
    }

    @After
    fun tearDown() = stopApp()

    /**
     * Returns the last popup shown, and fails on !! if tapping the label showed none.
     */
    private fun openPopup(): PopupWindow {
        activity.press(R.id.premium_label)
        return activity.popup()!!
    }

    /**
     * The popup's status text is compared with string resources, in some tests with the price
     * appended.
     */
    private fun PopupWindow.info() = contentView.findViewById<TextView>(R.id.text_view).text.toString()

    private fun PopupWindow.tap(id: Int) {
        contentView.findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun unpaidAccountSeesThePriceAndBuyingEndsInTheErrorMessage() {
        val popup = openPopup()
        assertTrue(popup.isShowing)
        // With no purchase on the account, the popup shows the premium info followed by the price,
        // and the consume button stays hidden.
        assertEquals(activity.getString(R.string.cl_iap_premium_info) + "1,99 €", popup.info())
        assertEquals(View.GONE, popup.contentView.findViewById<View>(R.id.button_popup_iap_consume).visibility)

        // No purchase was configured, so buying ends in the billing error text and premium access
        // stays off.
        popup.tap(R.id.button_popup_iap_buy)
        assertEquals(activity.getString(R.string.cl_iap_billing_process_error), popup.info())
        assertFalse(configuration.isPremiumAccessGranted())

        popup.tap(R.id.button_popup_iap_cancel)
        assertFalse(popup.isShowing)
    }

    @Test
    fun purchaseSetsPremiumSyncRestoresItAndConsumeClearsIt() {
        val popup = openPopup()
        // The premium key is set as the account purchase before buy is tapped, so buying succeeds
        // and grants premium.
        BillingClient.setAccountPurchaseForTest(configuration.premiumKey())
        popup.tap(R.id.button_popup_iap_buy)
        assertEquals(activity.getString(R.string.cl_iap_premium_congrats), popup.info())
        assertTrue(configuration.isPremiumAccessGranted())
        popup.tap(R.id.button_popup_iap_cancel)
        // Leaving home and coming back rebuilds the home view, which then colours the premium
        // label with premiumColor.
        activity.press(R.id.button_manual)
        activity.onBackPressed()
        idle()
        assertEquals(ContextCompat.getColor(activity, R.color.premiumColor),
            activity.findViewById<TextView>(R.id.premium_label).currentTextColor)

        val again = openPopup()
        // When the popup opens while the account still holds the purchase, it shows the
        // restoration message instead of the price.
        assertEquals(activity.getString(R.string.cl_iap_restoration_completed), again.info())
        // Consume clears the premium flag, and a later sync shows the price info again with
        // premium still off.
        again.tap(R.id.button_popup_iap_consume)
        assertFalse(configuration.isPremiumAccessGranted())
        again.tap(R.id.button_popup_iap_sync)
        assertEquals(activity.getString(R.string.cl_iap_premium_info) + "1,99 €", again.info())
        assertFalse(configuration.isPremiumAccessGranted())
    }
}
