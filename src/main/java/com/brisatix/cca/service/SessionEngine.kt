/*
 * Runs a timed paced-breathing session. The constructor derives breath timings from the first
 * user's settings. play, pause and restart set a requested state, and updateBreatheState carries
 * out the transition: it fires delegate callbacks and starts or cancels two java.util.Timer
 * instances. An optional once-per-second countdown comes before the coherence phase, whose ticks
 * move level between 0 and 1 and switch between inhale and exhale. Timer tasks run on background
 * threads, so calls made from the loops arrive off the caller's thread, and they share all fields
 * without locking.
 */
package com.brisatix.cca.service

import com.brisatix.cca.model.User
import java.util.Timer
import java.util.TimerTask
import timber.log.Timber

class SessionEngine(audioEngine: AudioEngine, val userService: UserService) {

    /**
     * breatheState holds the current state and breatheStateNext the requested one; Terminate is
     * never stored, because updateBreatheState turns it into Restart.
     */
    enum class BreatheState {

        PauseDelay,
        PlayDelay,

        PauseCoherence,
        PlayCoherence,

        Restart,
        Terminate

    }

    var audioEngine: AudioEngine

    val user: User

    var mStepInSecond: Float = 0f

    var mSessionTime: Float = 0f
    var level: Float = 0f
    var respirationCounter: Int = 0

    var mSessionDuration: Float = 0f
    var mBreathePerMinute: Float = 0f

    var mRespirationBySession: Float = 0f
    var mBreathDuration: Float = 0f
    var mInspirationDuration: Float = 0f
    var mExpirationDuration: Float = 0f

    var breatheState: BreatheState = BreatheState.Restart
    var breatheStateNext: BreatheState = BreatheState.Restart

    var mInspirationMode: Boolean = true

    var mUseDelay: Boolean = false
    var mDelayDuration: Int = 0
    var mDelayElapsed: Int = 0
    var delegate: SessionEngineDelegate? = null

    var mSessionTimer: Timer? = null
    var mDelayTimer: Timer? = null

     init {
        breatheState = BreatheState.Restart
        breatheStateNext = BreatheState.Restart
        this.mInspirationMode = true
        this.mStepInSecond = 0.05f
        this.mInspirationMode = false

        this.mSessionTime = 0.0f

        this.level = 1.0f
        this.audioEngine = audioEngine
        this.user = userService.firstUser()
        this.mSessionDuration = userService.getSessionDuration(this.user).toFloat()

        this.mBreathePerMinute = userService.getBreathePerMinute(this.user).toFloat()

        // For example, a 300 s session at 6 breaths per minute gives 30 breaths of 10 s, and an
        // inspi ratio of 0.4 splits each breath into 4 s of inhale and 6 s of exhale. A zero rate
        // makes the breath duration infinite, and a zero session duration makes it NaN.
        this.mRespirationBySession = this.mBreathePerMinute * this.mSessionDuration / 60.0f

        this.mBreathDuration = this.mSessionDuration / this.mRespirationBySession

        this.mInspirationDuration = this.mBreathDuration * userService.getInspiRatio(this.user)

        this.mExpirationDuration = this.mBreathDuration - this.mInspirationDuration

        this.mUseDelay = userService.useDelayBeforeStart(this.user)
        this.mDelayDuration = userService.delayBeforeStart(this.user)
        // Only a Restart transition refills the countdown, so pausing and resuming the delay
        // continues from the seconds left.
        this.mDelayElapsed = this.mDelayDuration

        audioEngine.buildSoundEngine()
        Timber.d("Session duration : " + this.mSessionDuration)
        Timber.d("Breathe per minute : " + this.mBreathePerMinute)
        Timber.d("Respiration by session : " + this.mRespirationBySession)
        Timber.d("Breathe duration : " + this.mBreathDuration)
        Timber.d("Inspiration duration : " + this.mInspirationDuration)
        Timber.d("Expiration duration : " + this.mExpirationDuration)
    }

    fun finalize() {
        Timber.d("Dealloc $this")
    }


    fun play() {

        // Only these three states change the request. In any other state breatheStateNext already
        // equals breatheState, so that state's branch runs again; for PlayCoherence this replaces
        // the session timer.
        if (breatheState == BreatheState.Restart) {
            breatheStateNext = BreatheState.PlayDelay
        }

        if (breatheState == BreatheState.PauseDelay) {
            breatheStateNext = BreatheState.PlayDelay
        }

        if (breatheState == BreatheState.PauseCoherence) {
            breatheStateNext = BreatheState.PlayCoherence
        }

        updateBreatheState()
    }

    fun pause() {

        // Pausing before play leaves the request at Restart, which fires willRestartCycle again
        // and resets the counters.
        if (breatheState == BreatheState.PlayDelay) {
            breatheStateNext = BreatheState.PauseDelay
        }

        if (breatheState == BreatheState.PlayCoherence) {
            breatheStateNext = BreatheState.PauseCoherence
        }

        updateBreatheState()
    }

    fun restart() {

        this.mInspirationMode = false
        breatheStateNext = BreatheState.Restart

        updateBreatheState()

    }

    /**
     * The checks that compare both states must run before breatheState is overwritten at the end.
     * The later checks act on the target alone.
     */
    fun updateBreatheState() {

        if ((breatheState == BreatheState.Restart) && (breatheStateNext == BreatheState.PlayDelay)) {
            delegate?.willStartCycle(this)
            delegate?.willStartDelay(this)
        }

        if ((breatheState == BreatheState.PauseDelay) && (breatheStateNext == BreatheState.PlayDelay)) {
            delegate?.willResumeDelay(this)
        }

        if ((breatheState == BreatheState.PlayDelay) && (breatheStateNext == BreatheState.PlayCoherence)) {
            delegate?.willStartCoherence(this)
        }

        if ((breatheState == BreatheState.PauseCoherence) && (breatheStateNext == BreatheState.PlayCoherence)) {
            delegate?.willResumeCoherence(this)
        }

        if (breatheStateNext == BreatheState.Terminate) {
            delegate?.willFinishCycle(this)
        }

        // With no delay, or with the countdown used up, recursion jumps to PlayCoherence. That
        // inner call still sees the old breatheState, so willStartCoherence fires only when coming
        // from PlayDelay.
        if (breatheStateNext == BreatheState.PlayDelay) {

            if (!mUseDelay) {
                delegate?.willFinishDelay(this)
                breatheStateNext = BreatheState.PlayCoherence
                updateBreatheState()
                return
            }

            if (mDelayElapsed <= 0) {
                delegate?.willFinishDelay(this)
                breatheStateNext = BreatheState.PlayCoherence
                updateBreatheState()
                return
            }

            launchDelay()

        }

        if (breatheStateNext == BreatheState.PlayCoherence) {

            // A cancelled Timer cannot be rescheduled, so each start or resume creates a new one,
            // and a play while playing cancels the running one first. At the default step it
            // ticks every 50 ms.
            mSessionTimer?.cancel()
            mSessionTimer = Timer()
            mSessionTimer?.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    coherenceLoop()
                }
            }, 0, (mStepInSecond * 1000).toLong())

            audioEngine.playSound()
        }

        // A later play builds a new session timer, and mSessionTime and level are kept, so the
        // session resumes where it stopped.
        if (breatheStateNext == BreatheState.PauseCoherence) {

            delegate?.willPauseCoherence(this)

            mDelayTimer?.cancel()
            mDelayTimer?.purge()
            mSessionTimer?.cancel()
            mSessionTimer?.purge()

            audioEngine.pauseSound()
        }

        if (breatheStateNext == BreatheState.PauseDelay) {

            delegate?.willPauseDelay(this)

            mDelayTimer?.cancel()
            mDelayTimer?.purge()
        }

        if (breatheStateNext == BreatheState.Restart) {

            delegate?.willRestartCycle(this)

            mSessionTimer?.cancel()
            mSessionTimer?.purge()
            mDelayTimer?.cancel()
            mDelayTimer?.purge()

            audioEngine.restartSound()

            mSessionTime = 0.0f
            this.level = 1.0f
            this.mInspirationMode = false
            this.mDelayElapsed = this.mDelayDuration
        }

        // Finishing fires willFinishCycle, then willRestartCycle through the recursion, and leaves
        // the engine in Restart with its timers stopped.
        if (breatheStateNext == BreatheState.Terminate) {
            breatheStateNext = BreatheState.Restart
            updateBreatheState()
        } else
            this.breatheState = this.breatheStateNext

    }

    fun launchDelay() {

        // Ticks once per second to count down the delay before the session starts; a play during
        // the countdown cancels the running one first.
        mDelayTimer?.cancel()
        mDelayTimer = Timer()
        mDelayTimer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                if (mDelayTimer != null)
                    delayLoop(mDelayTimer!!)
            }
        }, 0, 1000)

    }

    /**
     * Each tick moves level by the step divided by the current phase length. With a 4 s inhale and
     * a 0.05 s step, level drops 0.0125 per tick and crosses 0.01 after about 80 ticks. Because
     * level starts at 1 in exhale mode, the first tick switches straight to inhale.
     */
    fun coherenceLoop() {

        if (this.mInspirationMode)
            level -= this.mStepInSecond / this.mInspirationDuration
        else
            level += this.mStepInSecond / this.mExpirationDuration

        if (this.mInspirationMode) {
            if (level < 0.01) {
                audioEngine.fireTickSound()
                audioEngine.fireExhaleSound()
                mInspirationMode = false
                delegate?.willStartExhale(this)
            }
        } else {
            if (level > 0.99) {
                audioEngine.fireTickSound()
                audioEngine.fireInhaleSound()
                mInspirationMode = true
                delegate?.willStartInhale(this)
            }
        }

        mSessionTime += mStepInSecond

        // Counts completed breaths; for example, 25 s into 10 s breaths gives 2.
        respirationCounter = (mSessionTime / mBreathDuration).toInt()
        val remainingTime = (mSessionDuration - mSessionTime)
        delegate?.updateTimer(this, remainingTime, level)

        // The final tick runs the Terminate transition on the timer thread, which cancels the very
        // timer it is running on.
        if (mSessionTime >= mSessionDuration) {
            breatheStateNext = BreatheState.Terminate
            audioEngine.fireFinishSound()
            updateBreatheState()
            assert(false)
        }

    }

    /**
     * The first tick fires at once, so a 3 s delay reports 2 and 1, then starts coherence about 2
     * s after play. At zero, breatheStateNext is still PlayDelay, so the transition takes the
     * used-up countdown path to PlayCoherence.
     */
    fun delayLoop(delayTimer: Timer) {

        mDelayElapsed--

        if (mDelayElapsed <= 0) {
            updateBreatheState()
            delayTimer.cancel()
            delayTimer.purge()
        } else
            delegate?.remainingTime(this, mDelayElapsed.toFloat())
    }
}
