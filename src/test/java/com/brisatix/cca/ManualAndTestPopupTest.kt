/*
 * Checks that the manual button loads a tutorial page chosen from the default locale, and that
 * TestPopup reacts to taps on its label and on its OK button. The default locale is captured when
 * the test instance is created and restored in tearDown, because the manual test changes it for
 * the whole process.
 */
package com.brisatix.cca

import android.graphics.Color
import android.view.View
import android.webkit.WebView
import android.widget.TextView

import com.brisatix.cca.popup.TestPopup

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ManualAndTestPopupTest {

    private val locale = Locale.getDefault()

    @After
    fun tearDown() {
        Locale.setDefault(locale)
        stopApp()
    }

    @Test
    fun manualLoadsTheFrenchPageForAFrenchLocaleAndTheEnglishOneOtherwise() {
        val activity = launchApp().get()
        // A French Canadian locale must get the French page, while German falls back to the
        // English page.
        for ((language, url) in listOf(Locale.CANADA_FRENCH to "https://tutorial-site.example/fr/manuel.html",
                Locale.GERMANY to "https://tutorial-site.example/en/manual.html")) {
            // The locale is set before each press, so the newly opened manual screen sees it.
            Locale.setDefault(language)
            activity.press(R.id.button_manual)
            assertEquals(url, shadowOf(activity.findViewById<WebView>(R.id.webview_tutorial)).lastLoadedUrl)
            activity.onBackPressed()
            idle()
        }
    }

    @Test
    fun testPopupTurnsItsLabelRedAndClosesWithAToast() {
        val activity = launchApp().get()
        TestPopup(activity).showPopup()
        val popup = activity.popup()!!
        assertTrue(popup.isShowing)
        val label = popup.contentView.findViewById<TextView>(R.id.text_view)
        label.performClick()
        assertEquals(Color.RED, label.currentTextColor)

        // Idle lets the work queued by OK run, so the popup is closed and the toast posted before
        // either is checked.
        popup.contentView.findViewById<View>(R.id.button_popup_ok).performClick()
        idle()
        assertFalse(popup.isShowing)
        assertEquals("Popup closed", ShadowToast.getTextOfLatestToast())
    }
}
