/*
 * Drives the breathing session screen and its SessionEngine under Robolectric. Each test sets the
 * stored user's options, then starts a session either by pressing buttons or by taking an engine
 * from AllService, and steps the engine's delay and coherence loops by hand. stopTimers first
 * cancels the engine's own timers. onTimerThread then runs one loop pass at a time on a separate
 * thread and flushes the view work it posted. The asserts read the engine's state and fields, the
 * on-screen views and the audio players, while any throwable that escapes a thread is collected in
 * timerFailures and checked at the end of the first test.
 */
package com.brisatix.cca

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline

import com.brisatix.cca.activity.MainActivity
import com.brisatix.cca.model.User
import com.brisatix.cca.service.AllService
import com.brisatix.cca.service.SessionEngine
import com.brisatix.cca.service.SessionEngine.BreatheState
import com.brisatix.cca.service.UserService
import com.brisatix.cca.service.common.Tweener
import com.brisatix.cca.session.SessionFragment

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

import java.util.Timer
import java.util.TimerTask

@RunWith(RobolectricTestRunner::class)
class SessionTest {

    /**
     * Set again in setUp for every test, so each test works on a newly launched app.
     */
    private lateinit var activity: MainActivity

    /** What the engine's timer threads threw. */
    private val timerFailures = mutableListOf<Throwable>()

    @Before
    fun setUp() {
        // Installed before the launch so that a throwable from any thread without its own handler,
        // the engine's timer threads included, is kept rather than lost. Access is synchronized
        // because other threads may add to the list while the test reads it.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> synchronized(timerFailures) { timerFailures.add(e) } }
        registerSounds()
        activity = launchApp().get()
    }

    @After
    fun tearDown() {
        // Clearing the handler stops this test's collector from catching throwables of tests that
        // run afterwards.
        Thread.setDefaultUncaughtExceptionHandler(null)
        stopApp()
    }

    /** Stops the engine's own timers, so that the test drives its loops, and runs the view work they posted. */
    private fun stopTimers(engine: SessionEngine) {
        // Safe calls: either timer may be null, and only the timers that exist get cancelled.
        engine.mDelayTimer?.cancel()
        engine.mSessionTimer?.cancel()
        // Timer.cancel does not interrupt a task that is already running, so the sleep gives such
        // a task time to finish before the test touches the engine.
        Thread.sleep(100)
        idle()
    }

    /** A cancelled Timer refuses new tasks. */
    private fun assertCancelled(timer: Timer) {
        // The empty task never runs either way; the assert passes only if schedule throws
        // IllegalStateException.
        assertThrows(IllegalStateException::class.java) { timer.schedule(object : TimerTask() { override fun run() {} }, 0) }
    }

    /** Runs a loop of the engine on its own thread, as its timers do, then lets the posted view work run. */
    private fun onTimerThread(loop: () -> Unit) {
        var failure: Throwable? = null
        // Catching Throwable here sends assertion errors and exceptions from the loop to the test
        // instead of to the uncaught-exception handler and timerFailures.
        val thread = Thread { try { loop() } catch (e: Throwable) { failure = e } }
        thread.start()
        thread.join()
        // Rethrown on the test thread after join, so a failing loop pass fails the test at this
        // call.
        failure?.let { throw it }
        idle()
    }

    /** Changes the stored user's settings, as the settings screens do. */
    private fun changeUser(change: UserService.(User) -> Unit) {
        // Reads the first user and lets the lambda change it with the service as receiver.
        // updateUser then stores it; without that call the change would not be saved.
        val userService = AllService().userService(activity)
        val user = userService.firstUser()
        userService.change(user)
        userService.updateUser(user)
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id)

    /**
     * The guideline position, as a fraction of the layout, is what the tests read as the bar. It
     * is 1f at the start of a session.
     */
    private fun guidePercent() =
        (activity.findViewById<Guideline>(R.id.guideline).layoutParams as ConstraintLayout.LayoutParams).guidePercent

    @Test
    fun sessionCountsTheDelayThenBreathesToTheEnd() {
        // Unlocks premium before the delay and timer options are switched on and the session
        // screen opens.
        becomePremium(activity)
        changeUser {
            setUseDelayBeforeStart(it, true)
            setUseDisplayTimer(it, true)
        }

        activity.press(R.id.button_start)
        val fragment = activity.screen() as SessionFragment
        // Reads the fragment's sessionEngine, so the test drives the same engine the screen uses.
        val engine: SessionEngine = fragment.field("sessionEngine")
        val ambient = engine.audioEngine.audioAmbiantPlayer!!
        // A call made in a wrong state fails as on Android
        shadowOf(ambient).invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.EMULATE
        val wallpaper = (activity.findViewById<ImageView>(R.id.image_view_background).drawable as BitmapDrawable).bitmap
        // Checks the wallpaper bitmap by its top-left pixel. The bar starts full, the timer shows
        // the 5-minute session as 300 seconds, and the delay text shows 10 before play.
        assertEquals(0xFFE09A5A.toInt(), wallpaper.getPixel(0, 0))
        assertEquals(1f, guidePercent())
        assertEquals("300", text(R.id.cca_timer_text).text.toString())
        assertEquals("10", text(R.id.cca_delay_text).text.toString())

        // Delay countdown
        activity.press(R.id.button_play)
        // Play started the real timers; stopping them leaves the state at PlayDelay, so the loop
        // passes below are the only ticks.
        stopTimers(engine)
        assertEquals(BreatheState.PlayDelay, engine.breatheState)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.button_pause).visibility)
        // Saved to check that one tick lowers the shown count by exactly one.
        val left = engine.mDelayElapsed
        onTimerThread { engine.delayLoop(engine.mDelayTimer!!) }
        assertEquals((left - 1).toString(), text(R.id.cca_delay_text).text.toString())
        // Ticks until the delay is over, each pass on its own thread; the engine then leaves
        // PlayDelay for PlayCoherence.
        while (engine.breatheState == BreatheState.PlayDelay) onTimerThread { engine.delayLoop(engine.mDelayTimer!!) }
        // Cancels any timer the switch to coherence started, so the coherence ticks below are the
        // test's own.
        stopTimers(engine)
        assertEquals(BreatheState.PlayCoherence, engine.breatheState)
        assertEquals(View.INVISIBLE, text(R.id.cca_delay_text).visibility)
        assertTrue(ambient.isPlaying && ambient.isLooping)

        // Inhale: the level falls and the bar and the timer follow it
        engine.mInspirationMode = true
        // A known start: inhaling from a full level at second 0. One pass must then lower the
        // level and move the timer from 300 to 299.
        engine.level = 1f
        engine.mSessionTime = 0f
        onTimerThread { engine.coherenceLoop() }
        assertTrue(engine.level < 1f)
        // The bar shows the level eased by Tweener's sine ease-in-out, so the guide percent is
        // compared with that eased value, not with the raw level.
        assertEquals(Tweener().easeInOut(engine.level.toDouble(), Tweener()::easingSine).toFloat(), guidePercent())
        assertEquals("299", text(R.id.cca_timer_text).text.toString())

        activity.press(R.id.button_pause)
        assertEquals(BreatheState.PauseCoherence, engine.breatheState)
        assertFalse(ambient.isPlaying)
        // Saved to check that resuming continues from the paused level.
        val level = engine.level
        activity.press(R.id.button_play)
        stopTimers(engine)
        assertEquals(BreatheState.PlayCoherence, engine.breatheState)
        assertTrue(ambient.isPlaying)
        // Resuming does not reset the level to 1. The <= allows for a tick the restarted timer may
        // have run before stopTimers.
        assertTrue(engine.level <= level)

        // Rewind resets the display to the start: a full bar, 300 seconds and the play button
        // shown again.
        activity.press(R.id.button_rewind)
        assertEquals(BreatheState.Restart, engine.breatheState)
        assertEquals(1f, guidePercent())
        assertEquals("300", text(R.id.cca_timer_text).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.button_play).visibility)

        // The end plays the final sound and restarts; the ambient loop plays again after it
        activity.press(R.id.button_play)
        // Play after rewind runs the delay countdown again, since the delay option is still on.
        while (engine.breatheState == BreatheState.PlayDelay) onTimerThread { engine.delayLoop(engine.mDelayTimer!!) }
        stopTimers(engine)
        assertTrue(ambient.isPlaying)
        // One step before the end, so the next pass brings the session time to its duration. The
        // engine must then play the final sound, go to Restart and set the time back to 0.
        engine.mSessionTime = engine.mSessionDuration - engine.mStepInSecond
        onTimerThread { engine.coherenceLoop() }
        assertTrue(engine.audioEngine.audioFinalPlayer!!.isPlaying)
        assertEquals(BreatheState.Restart, engine.breatheState)
        assertEquals(0f, engine.mSessionTime)

        // Leaving the screen restarts the engine
        activity.press(R.id.button_play)
        stopTimers(engine)
        // The session is playing when the screen is left; the back press must bring the engine to
        // Restart.
        activity.onBackPressed()
        idle()
        assertEquals(BreatheState.Restart, engine.breatheState)
        // No thread threw during the whole test.
        synchronized(timerFailures) { assertEquals(emptyList<Throwable>(), timerFailures) }
    }

    @Test
    fun settingsThatAreOffHideTheWallpaperAndTheTexts() {
        becomePremium(activity)
        // Only the wallpaper is turned off. The delay and timer options keep their stored values,
        // and the invisible texts below show them to be off here.
        changeUser { setUseWallpaper(it, false) }

        activity.press(R.id.button_start)
        // With the wallpaper off, the background has no drawable at all.
        assertEquals(null, activity.findViewById<ImageView>(R.id.image_view_background).drawable)
        assertEquals(View.INVISIBLE, text(R.id.cca_timer_text).visibility)
        assertEquals(View.INVISIBLE, text(R.id.cca_delay_text).visibility)
    }

    @Test
    fun playGoesStraightToCoherenceWithoutDelayAndPauseKeepsTheDelayLeft() {
        val allService = AllService()
        // An engine taken straight from AllService, without the session screen, so play, pause and
        // restart are called directly.
        val engine = allService.sessionEngine(activity)
        engine.play()
        // A second play while playing keeps one session timer
        val running = engine.mSessionTimer!!
        engine.play()
        assertCancelled(running)
        stopTimers(engine)
        assertEquals(BreatheState.PlayCoherence, engine.breatheState)
        engine.restart()

        changeUser {
            setUseDelayBeforeStart(it, true)
            setDelayBeforeStart(it, 30)
        }
        // A new engine taken after the change; the asserts expect it to use the 30-second delay.
        val delayed = allService.sessionEngine(activity)
        delayed.play()
        val counting = delayed.mDelayTimer!!
        delayed.play()
        assertCancelled(counting)
        stopTimers(delayed)
        assertEquals(BreatheState.PlayDelay, delayed.breatheState)
        val left = delayed.mDelayElapsed
        // Pause must hold the remaining delay count unchanged.
        delayed.pause()
        assertEquals(BreatheState.PauseDelay, delayed.breatheState)
        assertEquals(left, delayed.mDelayElapsed)
        delayed.play()
        stopTimers(delayed)
        assertEquals(BreatheState.PlayDelay, delayed.breatheState)
        // restart puts the full configured delay back, which is 30 here.
        delayed.restart()
        assertEquals(30, delayed.mDelayElapsed)
    }

    @Test
    fun afterRewindTheFirstBreathGetsItsInhaleCueAgain() {
        activity.press(R.id.button_start)
        val engine: SessionEngine = (activity.screen() as SessionFragment).field("sessionEngine")
        val tick = engine.audioEngine.audioTickPlayer!!
        val inhale = engine.audioEngine.audioInhalePlayer!!
        // Two rounds: the second, after pause and rewind, must again start inhaling, with both the
        // tick and the inhale cue on the first coherence pass.
        repeat(2) {
            activity.press(R.id.button_play)
            stopTimers(engine)
            onTimerThread { engine.coherenceLoop() }
            assertTrue(engine.mInspirationMode)
            assertTrue(tick.isPlaying && inhale.isPlaying)
            activity.press(R.id.button_pause)
            activity.press(R.id.button_rewind)
        }
    }

    @Test
    fun breathSwitchesAtEachEndOfTheLevelWithTheSoundsTheUserKeeps() {
        val allService = AllService()
        val engine = allService.sessionEngine(activity)
        engine.mInspirationMode = true
        // Inhaling at level 0.015, near its low end, one pass switches to exhale and plays the
        // beat tick and the exhale sound.
        engine.level = 0.015f
        engine.coherenceLoop()
        assertFalse(engine.mInspirationMode)
        assertTrue(engine.audioEngine.audioTickPlayer!!.isPlaying)
        assertTrue(engine.audioEngine.audioExhalePlayer!!.isPlaying)
        // Exhaling at 0.985, near the top, one pass switches back to inhale with the inhale sound.
        engine.level = 0.985f
        engine.coherenceLoop()
        assertTrue(engine.mInspirationMode)
        assertTrue(engine.audioEngine.audioInhalePlayer!!.isPlaying)

        // Turns off the beat, the breath sounds and the final sound; a new engine is taken after
        // the change.
        changeUser {
            setUseAudioBeat(it, false)
            setUseAudioInhaleExhale(it, false)
            setUseAudioFinal(it, false)
        }
        val quiet = allService.sessionEngine(activity)
        quiet.mInspirationMode = true
        quiet.level = 0.015f
        // With the session time at its duration, this pass both switches the breath and ends the
        // session, yet none of the three players may play.
        quiet.mSessionTime = quiet.mSessionDuration
        quiet.coherenceLoop()
        assertEquals(BreatheState.Restart, quiet.breatheState)
        assertFalse(quiet.audioEngine.audioTickPlayer!!.isPlaying)
        assertFalse(quiet.audioEngine.audioExhalePlayer!!.isPlaying)
        assertFalse(quiet.audioEngine.audioFinalPlayer!!.isPlaying)
    }
}
