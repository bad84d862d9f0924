/*
 * Tests the time settings screen opened from the home screen's button. Changed list values must
 * reach the stored user at once and show again when the screen is rebuilt. Premium-only switches
 * and presets must open a popup and change nothing until premium is bought, and only then apply
 * their values. Every check reads a fresh UserService and first user, so the asserts see what was
 * saved.
 */
package com.brisatix.cca

import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat

import com.brisatix.cca.activity.MainActivity
import com.brisatix.cca.service.AllService
import com.brisatix.cca.settings.TimeSettingsFragment

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TimeSettingsTest {

    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        activity = launchApp().get()
    }

    @After
    fun tearDown() = stopApp()

    private fun openTimeSettings(): TimeSettingsFragment {
        activity.press(R.id.button_time_settings)
        return activity.screen() as TimeSettingsFragment
    }

    /**
     * The !! turns a wrong key into a failure here instead of later.
     */
    private fun list(screen: TimeSettingsFragment, key: String) = screen.findPreference<ListPreference>(key)!!

    /**
     * Returns the service together with a freshly read first user, for destructuring at each
     * check.
     */
    private fun user() = AllService().userService(activity).let { it to it.firstUser() }

    @Test
    fun chosenValuesAreSavedAndShownWhenTheScreenReopens() {
        var screen = openTimeSettings()
        assertEquals("5", list(screen, "setting_duration").value)
        // entry is the label shown for the value, so the default ratio 0.5 reads as "50 %
        // coherence".
        assertEquals("50 % coherence", list(screen, "setting_inspi_ratio").entry)

        // Setting value on each list is enough: the asserts below expect the user to hold the new
        // numbers right away, parsed from the strings, for example "0.3" to 0.3f.
        list(screen, "setting_duration").value = "12"
        list(screen, "setting_bpm").value = "8"
        list(screen, "setting_inspi_ratio").value = "0.3"
        list(screen, "setting_delay_second").value = "40"
        val (userService, user) = user()
        assertEquals(12, userService.getSessionDurationMinute(user))
        assertEquals(8, userService.getBreathePerMinute(user))
        assertEquals(0.3f, userService.getInspiRatio(user))
        assertEquals(40, userService.delayBeforeStart(user))

        // Back, then reopen, so the screen is built again from the stored values.
        activity.onBackPressed()
        idle()
        screen = openTimeSettings()
        assertEquals("12", list(screen, "setting_duration").value)
        // Entries are labels: 8 shows as "8 breaths per minute" and 0.3 as "30 % relax".
        assertEquals("8 breaths per minute", list(screen, "setting_bpm").entry)
        assertEquals("30 % relax", list(screen, "setting_inspi_ratio").entry)
        assertEquals("40", list(screen, "setting_delay_second").value)
    }

    @Test
    fun premiumSwitchesAndPresetsOpenThePopupWithoutPremiumAndApplyWithIt() {
        var screen = openTimeSettings()
        val useDelay = screen.findPreference<SwitchPreferenceCompat>("setting_use_delay")!!
        // Without premium the click is refused: the switch stays off, nothing is stored and a
        // popup opens.
        useDelay.performClick()
        idle()
        assertFalse(useDelay.isChecked)
        assertFalse(user().let { (service, user) -> service.useDelayBeforeStart(user) })
        val gateForSwitch = activity.popup()!!
        assertTrue(gateForSwitch.isShowing)
        // A preset is refused the same way: the breath rate keeps its default of 6, and a second,
        // different popup is shown.
        screen.findPreference<Preference>("preset_sleep")!!.performClick()
        idle()
        assertEquals(6, user().let { (service, user) -> service.getBreathePerMinute(user) })
        assertNotSame(gateForSwitch, activity.popup())

        // After becomePremium the screen is reopened, so a new screen handles the clicks below.
        becomePremium(activity)
        activity.onBackPressed()
        idle()
        screen = openTimeSettings()
        screen.findPreference<SwitchPreferenceCompat>("setting_use_delay")!!.performClick()
        screen.findPreference<SwitchPreferenceCompat>("setting_use_timer")!!.performClick()
        screen.findPreference<Preference>("preset_sleep")!!.performClick()
        idle()
        // Declared with var because user is read again after the next preset.
        var (userService, user) = user()
        assertTrue(userService.useDelayBeforeStart(user))
        assertTrue(userService.useDisplayTimer(user))
        // The sleep preset sets 5 minutes, 5 breaths per minute and ratio 0.4, and turns the final
        // sound off; the lists on screen follow it.
        assertEquals(5, userService.getSessionDurationMinute(user))
        assertEquals(5, userService.getBreathePerMinute(user))
        assertEquals(0.4f, userService.getInspiRatio(user))
        assertFalse(userService.useAudioFinal(user))
        assertEquals("5", list(screen, "setting_bpm").value)
        assertEquals("0.4", list(screen, "setting_inspi_ratio").value)

        // The cc preset brings back 6 breaths per minute, ratio 0.5 and the final sound.
        screen.findPreference<Preference>("preset_cc")!!.performClick()
        idle()
        // Read again, since the user read before the click holds the old values.
        user = userService.firstUser()
        assertEquals(6, userService.getBreathePerMinute(user))
        assertEquals(0.5f, userService.getInspiRatio(user))
        assertTrue(userService.useAudioFinal(user))
        assertEquals("0.5", list(screen, "setting_inspi_ratio").value)
    }
}
