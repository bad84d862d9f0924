package com.brisatix.cca

import android.view.View

import com.brisatix.cca.activity.MainActivity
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
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeNavigationTest {

    @After
    fun tearDown() = stopApp()

    private fun screen(activity: MainActivity) = activity.supportFragmentManager.findFragmentById(R.id.flContent)

    private fun press(activity: MainActivity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun eachButtonOpensItsScreenAndBackReturnsHome() {
        val activity = launchApp().get()
        val screens = listOf(
            R.id.button_start to SessionFragment::class.java,
            R.id.button_time_settings to TimeSettingsFragment::class.java,
            R.id.button_media_settings to MediaSettingsFragment::class.java,
            R.id.button_manual to TutorialFragment::class.java)
        for ((button, expected) in screens) {
            press(activity, button)
            assertEquals(expected, screen(activity)!!.javaClass)
            activity.onBackPressed()
            idle()
            // The recreated home view stays home
            assertTrue(screen(activity) is HomeFragment)
        }
        assertNull(shadowOf(activity.application).latestPopupWindow)
    }

    @Test
    fun premiumLabelOpensTheIapPopupOnlyWhenTapped() {
        val activity = launchApp().get()
        press(activity, R.id.premium_label)
        val popup = shadowOf(activity.application).latestPopupWindow
        assertTrue(popup.isShowing)
        popup.contentView.findViewById<View>(R.id.button_popup_iap_cancel).performClick()

        press(activity, R.id.button_manual)
        activity.onBackPressed()
        idle()
        assertTrue(screen(activity) is HomeFragment)
        assertSame(popup, shadowOf(activity.application).latestPopupWindow)
    }
}
