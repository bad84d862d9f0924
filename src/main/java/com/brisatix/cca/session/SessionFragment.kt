/*
 * Runs the breathing session screen. It inflates a data-bound layout, gets its services from
 * AllService, sets itself as the SessionEngine's delegate, and then mirrors the engine's callbacks
 * in the view. The buttons pass play, pause and rewind to the engine, which answers through the
 * delegate methods below. Those methods swap the play and pause buttons, show or hide the two
 * timers, and move a guideline that sets the height of the breathing level bar. Several callbacks
 * post their view work through runOnUiThread because the engine can call them off the main thread.
 */
package com.brisatix.cca.session

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.brisatix.cca.R
import com.brisatix.cca.databinding.SessionFragmentBinding
import com.brisatix.cca.service.AllService
import com.brisatix.cca.service.AudioEngine
import com.brisatix.cca.service.GeneralService
import com.brisatix.cca.service.MediaService
import com.brisatix.cca.service.SessionEngine
import com.brisatix.cca.service.SessionEngineDelegate
import com.brisatix.cca.service.UserService
import com.brisatix.cca.service.common.BitmapService
import com.brisatix.cca.service.common.Tweener

import timber.log.Timber

class SessionFragment : Fragment(), SessionEngineDelegate {

    /**
     * Every lateinit field is assigned in onCreateView, so reloadView and the engine callbacks can
     * only run safely after it has set them up.
     */
    private lateinit var viewModel: SessionViewModel
    private lateinit var binding : SessionFragmentBinding
    private lateinit var bitmapService : BitmapService
    private lateinit var allService : AllService
    private lateinit var userService : UserService
    private lateinit var mediaService: MediaService
    private lateinit var audioEngine : AudioEngine
    private lateinit var sessionEngine: SessionEngine

    /**
     * The guidePercent of this Guideline, from 0 to 1, sets how far the breathing level fills the
     * bar; breatheLevel is the only code that moves it.
     */
    private lateinit var levelGuideline : Guideline
    private lateinit var greenLevel : ImageView
    private lateinit var blackLevel : View
    private lateinit var buttonRewind : Button
    private lateinit var buttonPause : Button
    private lateinit var buttonPlay : Button
    private lateinit var coherenceTimerText : TextView
    private lateinit var delayTimerText : TextView

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.inflate(inflater,R.layout.session_fragment,container,false)
        // The view model is scoped to this fragment and exposed to the layout's binding
        // expressions.
        viewModel = ViewModelProvider(this).get(SessionViewModel::class.java)
        binding.sessionViewModel = viewModel

        allService = AllService()

        buttonRewind = binding.buttonRewind
        buttonPause = binding.buttonPause
        buttonPlay = binding.buttonPlay

        coherenceTimerText = binding.ccaTimerText
        delayTimerText = binding.ccaDelayText

        greenLevel = binding.ccaGreenProgress
        blackLevel = binding.ccaBlackProgress

        buttonRewind.setOnClickListener { buttonRewindPressed() }
        buttonPause.setOnClickListener { buttonPausePressed() }
        buttonPlay.setOnClickListener { buttonPlayPressed() }

        bitmapService = BitmapService()

        userService = allService.userService(requireContext())
        mediaService = allService.mediaService(requireContext())
        audioEngine = allService.audioEngine(requireContext())
        sessionEngine = allService.sessionEngine(requireContext())

        // Registering before reloadView means that from here on the engine's callbacks arrive in
        // the overrides below.
        sessionEngine.delegate = this

        // The first user's wallpaper id names the media entry, and that entry's filename is later
        // resolved to a drawable resource.
        val user = userService.firstUser()
        val wallpaperName = userService.getWallpaperId(user)
        val media = mediaService.selectMediaWithName(wallpaperName)

        val imageViewBackground = binding.imageViewBackground
        levelGuideline = binding.guideline
        val progressBar = binding.layoutProgressbar
        // Clipping to the background outline trims the level images to the shape of the progress
        // bar's background.
        progressBar.outlineProvider = ViewOutlineProvider.BACKGROUND
        progressBar.clipToOutline = true

        // When the user has the wallpaper turned off, the image view keeps whatever the layout
        // gives it.
        if (userService.useWallpaper(user)) {
            // Image from resources
            val generalService = GeneralService(requireContext())
            val resId = generalService.getResourceDrawableId(media.filename)
            // The 500 by 500 values are the requested width and height passed to the sampled
            // decode.
            val decodedSampledBitmap = bitmapService.decodeSampledBitmapFromResource(
                    resources,
                    resId,
                    500,
                    500
            )
            imageViewBackground.setImageBitmap(decodedSampledBitmap)
        }

        // Reload the view
        reloadView()

        return binding.root
    }

    /**
     * Calls restart on the engine, the same call the rewind button makes, when the fragment is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        sessionEngine.restart()
    }

    /**
     * Puts the screen in its idle state. Each timer is shown or hidden according to the user's
     * settings, the level is set to full, and play is shown. It runs at creation and again on
     * willRestartCycle.
     */
    private fun reloadView() {

        val user = userService.firstUser()

        if (userService.useDisplayTimer(user)) {
            // Display the coherence timer
            coherenceTimerText.visibility = View.VISIBLE
            // toInt truncates the duration, so a duration of 300.7 is shown as "300".
            coherenceTimerText.text = sessionEngine.mSessionDuration.toInt().toString()
        } else {
            coherenceTimerText.visibility = View.INVISIBLE
        }

        if (userService.useDelayBeforeStart(user)) {
            // Display the delay before start
            delayTimerText.visibility = View.VISIBLE
            delayTimerText.text = userService.delayBeforeStart(user).toString()
        } else {
            delayTimerText.visibility = View.INVISIBLE
        }

        // Full level
        breatheLevel(1f)


        // Button play/pause
        displayPlayBtn()


    }

    /**
     * The layout params are assigned back to the guideline so that the layout picks up the new
     * percent. The same value is also written to a debug text view.
     */
    private fun breatheLevel(level: Float) {

        val params: ConstraintLayout.LayoutParams =
            levelGuideline.layoutParams as ConstraintLayout.LayoutParams
        params.guidePercent = level
        levelGuideline.layoutParams = params

        binding.ccaLevelDebugText.text = level.toString()
    }

    /**
     * Applies a sine ease-in-out from Tweener to the engine's raw level, so the bar speeds up and
     * slows down instead of moving linearly. A new Tweener is created on every call.
     */
    private fun timeToAnimation(time: Double): Double {
        val t = Tweener()
        return t.easeInOut(time, t::easingSine)
    }

    /**
     * After either this method or displayPlayBtn runs, exactly one of the pause and play buttons
     * is visible.
     */
    private fun displayPauseBtn() {
        buttonPause.visibility = View.VISIBLE
        buttonPlay.visibility = View.INVISIBLE
    }

    private fun displayPlayBtn() {
        buttonPause.visibility = View.INVISIBLE
        buttonPlay.visibility = View.VISIBLE
    }

    private fun buttonRewindPressed() {
        Timber.d("Button rewind pressed")
        sessionEngine.restart()
    }

    private fun buttonPausePressed() {
        Timber.d("Button pause pressed")
        sessionEngine.pause()
    }

    private fun buttonPlayPressed() {
        Timber.d("Button play pressed")
        sessionEngine.play()
    }

    override fun willStartCycle(sessionEngine: SessionEngine) {
        Timber.d("Will start cycle")
        displayPauseBtn()
    }

    override fun willFinishCycle(sessionEngine: SessionEngine) {
        Timber.d("Will finish cycle")
    }

    override fun willRestartCycle(sessionEngine: SessionEngine) {
        Timber.d("Will restart cycle")
        // If the fragment is no longer attached, activity is null and the whole block is skipped.
        activity?.runOnUiThread{
            reloadView()
            // This sets the duration text even when reloadView has just hidden the coherence
            // timer.
            coherenceTimerText.text = sessionEngine.mSessionDuration.toInt().toString()
        }
    }

    override fun willStartDelay(sessionEngine: SessionEngine) {
        delayTimerText.visibility = View.VISIBLE
    }

    override fun willFinishDelay(sessionEngine: SessionEngine) {
        Timber.d("Will finish delay cycle")
        // Called from the delay timer's thread when the countdown ends.
        activity?.runOnUiThread { delayTimerText.visibility = View.INVISIBLE }
    }

    override fun willPauseDelay(sessionEngine: SessionEngine) {
        Timber.d("Will pause delay")
        displayPlayBtn()
    }

    override fun willResumeDelay(sessionEngine: SessionEngine) {
        Timber.d("Will resume delay")
        displayPauseBtn()
    }

    override fun willStartCoherence(sessionEngine: SessionEngine) {
        Timber.d("Will start coherence")
    }

    override fun willPauseCoherence(sessionEngine: SessionEngine) {
        Timber.d("Will pause coherence")
        displayPlayBtn()
    }

    override fun willResumeCoherence(sessionEngine: SessionEngine) {
        Timber.d("Will resume coherence")
        displayPauseBtn()
    }

    override fun willStartInhale(sessionEngine: SessionEngine) {
        Timber.d("Will start inhale")
    }

    override fun willStartExhale(sessionEngine: SessionEngine) {
        Timber.d("Will start exhale")
    }

    /**
     * The easing is computed on the caller's thread, and only the view changes are posted to the
     * UI thread. A remaining time of 42.9 is shown as "42".
     */
    override fun updateTimer(sessionEngine: SessionEngine, remainingTime: Float, level: Float) {
        val levelTweened = timeToAnimation(level.toDouble())
        activity?.runOnUiThread {
            breatheLevel(levelTweened.toFloat())
            coherenceTimerText.text = remainingTime.toInt().toString()
        }
    }

    override fun remainingTime(sessionEngine: SessionEngine, remainingTime: Float) {
        Timber.d("remaining time - remaining time : $remainingTime")
        // The delay countdown is truncated the same way, so 3.8 seconds is shown as "3".
        activity?.runOnUiThread { delayTimerText.text = remainingTime.toInt().toString() }
    }
}
