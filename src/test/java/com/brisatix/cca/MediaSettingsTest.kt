/*
 * Exercises the media settings screen opened from home. It checks the first user's switches and
 * media summaries, the premium gate that undoes changes and blocks the sub-screens, and, with
 * premium, the wallpaper grid and audio lists that preview and save a choice. Saved values are
 * read back through a fresh UserService from AllService rather than from the screen, so each
 * assertion checks what was stored. becomePremium runs before the screen is opened in every
 * premium test.
 */
package com.brisatix.cca

import android.view.View
import android.widget.ListView
import android.widget.TextView

import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brisatix.cca.activity.MainActivity
import com.brisatix.cca.service.AllService
import com.brisatix.cca.service.MediaService
import com.brisatix.cca.settings.AudioAmbientFragment
import com.brisatix.cca.settings.AudioBeatFragment
import com.brisatix.cca.settings.MediaSettingsFragment
import com.brisatix.cca.settings.WallpaperFragment

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MediaSettingsTest {

    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // Runs before launchApp, so the shadow media player has media info for every raw sound
        // that the lists preview.
        registerSounds()
        activity = launchApp().get()
    }

    @After
    fun tearDown() = stopApp()

    /**
     * The cast throws if the media settings button opened any other screen.
     */
    private fun openMediaSettings(): MediaSettingsFragment {
        activity.press(R.id.button_media_settings)
        return activity.screen() as MediaSettingsFragment
    }

    /**
     * Both preference lookups use !!, so a key missing from the screen fails the test at once.
     */
    private fun MediaSettingsFragment.switch(key: String) = findPreference<SwitchPreferenceCompat>(key)!!

    private fun MediaSettingsFragment.entry(key: String) = findPreference<Preference>(key)!!

    /**
     * Back followed by idle lets the screen change and its cleanup finish before the next
     * assertion.
     */
    private fun back() {
        activity.onBackPressed()
        idle()
    }

    @Test
    fun showsTheUsersSwitchesAndMediaNames() {
        val screen = openMediaSettings()
        // The first user's defaults: every switch is on except slideshow, and the chosen media are
        // Beach at dusk, Relaxation and Drum.
        assertTrue(screen.switch("setting_use_wallpaper").isChecked)
        assertFalse(screen.switch("setting_use_slideshow").isChecked)
        assertTrue(screen.switch("setting_use_audio_ambient").isChecked)
        assertTrue(screen.switch("setting_use_audio_breath").isChecked)
        assertTrue(screen.switch("setting_use_audio_beat").isChecked)
        assertTrue(screen.switch("setting_use_audio_final").isChecked)
        assertEquals("Beach at dusk", screen.entry("setting_wallpaper").summary)
        assertNotNull(screen.entry("setting_wallpaper").icon)
        assertEquals("Relaxation", screen.entry("setting_audio_ambient").summary)
        assertEquals("Drum", screen.entry("setting_audio_beat").summary)
    }

    @Test
    fun withoutPremiumAChangeIsUndoneAndTheEntriesOpenThePopup() {
        val screen = openMediaSettings()
        // Without premium the click is undone: the switch is checked again, the stored flag stays
        // true, and the gate popup is shown.
        screen.switch("setting_use_audio_final").performClick()
        idle()
        assertTrue(screen.switch("setting_use_audio_final").isChecked)
        val userService = AllService().userService(activity)
        assertTrue(userService.useAudioFinal(userService.firstUser()))
        val gate = activity.popup()!!
        assertTrue(gate.isShowing)
        gate.dismiss()

        for (key in listOf("setting_wallpaper", "setting_audio_ambient", "setting_audio_beat")) {
            // Each entry must show a new popup and keep the settings screen, so the earlier popup
            // is compared by identity.
            val before = activity.popup()
            screen.entry(key).performClick()
            idle()
            assertTrue(activity.screen() is MediaSettingsFragment)
            assertTrue(activity.popup() !== before && activity.popup()!!.isShowing)
            activity.popup()!!.dismiss()
        }
    }

    @Test
    fun withPremiumAChangeIsSavedAndTheEntriesOpenTheirScreens() {
        becomePremium(activity)
        val screen = openMediaSettings()
        // With premium both toggles persist: slideshow goes from off to on and beat audio from on
        // to off.
        screen.switch("setting_use_slideshow").performClick()
        screen.switch("setting_use_audio_beat").performClick()
        idle()
        val userService = AllService().userService(activity)
        val user = userService.firstUser()
        assertTrue(userService.useSlideshow(user))
        assertFalse(userService.useAudioBeat(user))

        val screens = listOf("setting_wallpaper" to WallpaperFragment::class.java,
            "setting_audio_ambient" to AudioAmbientFragment::class.java,
            "setting_audio_beat" to AudioBeatFragment::class.java)
        for ((key, expected) in screens) {
            (activity.screen() as MediaSettingsFragment).entry(key).performClick()
            idle()
            assertEquals(expected, activity.screen()!!.javaClass)
            back()
        }
    }

    @Test
    fun wallpaperGridMarksTheUsersWallpaperAndSavesTheTappedOne() {
        becomePremium(activity)
        openMediaSettings().entry("setting_wallpaper").performClick()
        idle()
        val grid = activity.findViewById<RecyclerView>(R.id.grid_view_wallpaper)
        // Seven wallpapers in two columns. findViewHolderForAdapterPosition returns only laid-out
        // tiles, so the !! in tile needs tiles 0 to 2 to be bound.
        assertEquals(7, grid.adapter!!.itemCount)
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)

        fun tile(position: Int) = grid.findViewHolderForAdapterPosition(position)!!.itemView
        fun marked(position: Int) = tile(position).findViewById<View>(R.id.cell_wallpaper_accessory).visibility == View.VISIBLE
        assertEquals("Beach at dusk", tile(0).findViewById<TextView>(R.id.cell_wallpaper_title).text.toString())
        assertEquals("Cat", tile(1).findViewById<TextView>(R.id.cell_wallpaper_title).text.toString())
        // Only the tile of the saved wallpaper shows its accessory mark. Tapping tile 2 moves the
        // mark there and saves Nebula.
        assertTrue(marked(0))
        assertFalse(marked(1))

        tile(2).performClick()
        idle()
        assertTrue(marked(2))
        assertFalse(marked(0))
        val userService = AllService().userService(activity)
        assertEquals("Nebula", userService.getWallpaperId(userService.firstUser()))
        back()
        val settings = activity.screen() as MediaSettingsFragment
        // Back on the settings screen, the wallpaper summary already shows the new choice.
        assertEquals("Nebula", settings.entry("setting_wallpaper").summary)

        // A switch saved afterwards keeps the chosen wallpaper
        settings.switch("setting_use_slideshow").performClick()
        idle()
        // The user is loaded again after the save, so both fields come from storage rather than
        // from the earlier copy.
        val user = userService.firstUser()
        assertEquals("Nebula", userService.getWallpaperId(user))
        assertTrue(userService.useSlideshow(user))
    }

    @Test
    fun audioListsPreviewMarkAndSaveTheTappedSound() {
        becomePremium(activity)
        openMediaSettings()
        // Row titles in adapter order. Both screens use the list_view_audio_ambient ListView, so
        // the same lookup serves the beat list.
        val lists = listOf("setting_audio_ambient" to listOf("Relaxation", "Beach waves", "Forest birds", "River", "Cat purring"),
            "setting_audio_beat" to listOf("Drum", "Bell", "Percussion", "Bird"))
        for ((key, names) in lists) {
            (activity.screen() as MediaSettingsFragment).entry(key).performClick()
            idle()
            val list = activity.findViewById<ListView>(R.id.list_view_audio_ambient)
            // getView with a null convertView builds a fresh row on every call, so marked reads
            // the adapter's current state rather than a recycled view.
            fun row(position: Int) = list.adapter.getView(position, null, list)
            fun marked(position: Int) = row(position).findViewById<View>(R.id.cell_audio_accessory).visibility == View.VISIBLE
            assertEquals(names, (0 until list.adapter.count).map { row(it).findViewById<TextView>(R.id.cell_audio_title).text.toString() })
            assertTrue(marked(0))

            // performItemClick calls the list's item listener directly, and the assertions that
            // follow expect row 2 to be playing and marked without an idle.
            list.performItemClick(row(2), 2, 0)
            // The fragment's private mediaService is read by reflection so the preview player can
            // be checked; leaving the screen must set it to null.
            val mediaService: MediaService = activity.screen()!!.field("mediaService")
            assertTrue(mediaService.mediaPlayer!!.isPlaying)
            assertTrue(marked(2))
            assertFalse(marked(0))
            back()
            assertNull(mediaService.mediaPlayer)
        }
        val userService = AllService().userService(activity)
        val user = userService.firstUser()
        // Row 2 of each list is the saved choice: ForestBird for the Forest birds row, and
        // Percussion for the beat.
        assertEquals("ForestBird", userService.getAmbientAudioId(user))
        assertEquals("Percussion", userService.getAudioBeatId(user))
    }
}
