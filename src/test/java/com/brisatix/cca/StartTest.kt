/*
 * Checks what the app's first and later launches leave in the database and on the home screen. The
 * first test launches once and reads the configuration, the 16 media rows, the single user with
 * its default options and the one note tied to that user. The second test launches twice in the
 * same process, then stops the app and launches it again, and checks that nothing was seeded
 * twice.
 */
package com.brisatix.cca

import android.widget.TextView

import androidx.core.content.ContextCompat

import com.brisatix.cca.home.HomeFragment
import com.brisatix.cca.service.AllService
import com.brisatix.cca.service.NoteService

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @After
    fun tearDown() = stopApp()

    @Test
    fun firstStartSeedsTheDatabaseAndShowsHome() {
        // Taken before the launch so the user's creation date can be bounded by this moment and
        // the end of startup.
        val started = System.currentTimeMillis()
        val activity = launchApp().get()
        assertTrue(activity.screen() is HomeFragment)
        assertEquals("1.7", activity.findViewById<TextView>(R.id.version_label).text.toString())
        // With a fresh account and no purchase, the premium label uses the app's baseColor.
        assertEquals(ContextCompat.getColor(activity, R.color.baseColor),
            activity.findViewById<TextView>(R.id.premium_label).currentTextColor)

        val allService = AllService()
        val configuration = allService.configurationService(activity)
        assertEquals("com.brisatix.easystressreducer.freemium.premium.2", configuration.premiumKey())
        assertTrue(configuration.isFreemiumApp())
        assertEquals(16, allService.mediaService(activity).selectMediaList().size)

        val userService = allService.userService(activity)
        // single() fails if startup made no user or more than one.
        val user = userService.selectUserList().single()
        assertEquals("Beach2", userService.getWallpaperId(user))
        assertEquals("Relaxation", userService.getAmbientAudioId(user))
        assertEquals("Drum", userService.getAudioBeatId(user))
        assertEquals(5, userService.getSessionDurationMinute(user))
        assertEquals(6, userService.getBreathePerMinute(user))
        assertEquals(0.5f, userService.getInspiRatio(user))
        // creationDate is compared with System.currentTimeMillis, so it counts milliseconds since
        // the epoch.
        assertTrue(user.creationDate in started..System.currentTimeMillis())
        // The only note belongs to the seeded user, matched by uuid.
        assertEquals(user.uuid, NoteService(activity, DATABASE).selectNoteList().single().userId)
    }

    @Test
    fun secondStartOnTheSameDatabaseKeepsOneOfEach() {
        val first = launchApp().get()
        // Kept to prove later that the same user row survives, not a new one with equal settings.
        val uuid = AllService().userService(first).firstUser().uuid
        // A new activity in the same process, then the process started again
        launchApp()
        stopApp()
        val activity = launchApp().get()

        assertEquals("1.7", activity.findViewById<TextView>(R.id.version_label).text.toString())
        val allService = AllService()
        assertEquals(16, allService.mediaService(activity).selectMediaList().size)
        assertEquals(uuid, allService.userService(activity).selectUserList().single().uuid)
        assertEquals(1, NoteService(activity, DATABASE).selectNoteList().size)
    }
}
