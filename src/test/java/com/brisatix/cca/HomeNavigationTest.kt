/*
 * Launches MainActivity under Robolectric and checks that each home button puts its screen into
 * the content frame, that Back returns to HomeFragment, and that the IAP popup appears only when
 * the premium label is tapped. Each test starts from a fresh launch. stopApp in tearDown closes
 * the database singleton and clears the test purchase, so the next test does not inherit them.
 */
package com.brisatix.cca

import android.view.View

import com.brisatix.cca.home.HomeFragment
import com.brisatix.cca.session.SessionFragment
import com.brisatix.cca.settings.MediaSettingsFragment
import com.brisatix.cca.settings.TimeSettingsFragment
import com.brisatix.cca.tutorial.TutorialFragment

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeNavigationTest {

    @After
    fun tearDown() = stopApp()

    @Test
    fun eachButtonOpensItsScreenAndBackReturnsHome() {
        val activity = launchApp().get()
        val screens = listOf(
            R.id.button_start to SessionFragment::class.java,
            R.id.button_time_settings to TimeSettingsFragment::class.java,
            R.id.button_media_settings to MediaSettingsFragment::class.java,
            R.id.button_manual to TutorialFragment::class.java)
        for ((button, expected) in screens) {
            activity.press(button)
            // screen() reads the fragment in flContent and the class is compared exactly, so a
            // subclass of the expected screen would fail.
            assertEquals(expected, activity.screen()!!.javaClass)
            activity.onBackPressed()
            idle()
            // The recreated home view stays home
            assertTrue(activity.screen() is HomeFragment)
        }
        // Four round trips to home must not have opened any popup on their own.
        assertNull(activity.popup())
    }

    @Test
    fun premiumLabelOpensTheIapPopupOnlyWhenTapped() {
        val activity = launchApp().get()
        activity.press(R.id.premium_label)
        val popup = activity.popup()!!
        assertTrue(popup.isShowing)
        popup.contentView.findViewById<View>(R.id.button_popup_iap_cancel).performClick()

        activity.press(R.id.button_manual)
        activity.onBackPressed()
        idle()
        assertTrue(activity.screen() is HomeFragment)
        // assertSame shows that returning home opened no new popup: the latest one is still the
        // one from the tap.
        assertSame(popup, activity.popup())
    }
}
