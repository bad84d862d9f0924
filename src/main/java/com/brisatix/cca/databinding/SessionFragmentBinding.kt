/*
 * Resolves the session screen's playback buttons, timer and delay texts, progress images,
 * background, guideline and debug text by id from the inflated root when the binding is
 * constructed.
 */
package com.brisatix.cca.databinding

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.databinding.ViewDataBinding

import com.brisatix.cca.R
import com.brisatix.cca.session.SessionViewModel

/**
 * Binding of session_fragment.
 */
class SessionFragmentBinding(root: View) : ViewDataBinding(root) {

    val buttonRewind: Button = root.findViewById(R.id.button_rewind)
    val buttonPause: Button = root.findViewById(R.id.button_pause)
    val buttonPlay: Button = root.findViewById(R.id.button_play)
    val ccaTimerText: TextView = root.findViewById(R.id.cca_timer_text)
    val ccaDelayText: TextView = root.findViewById(R.id.cca_delay_text)
    val ccaGreenProgress: ImageView = root.findViewById(R.id.cca_green_progress)
    /**
     * Typed only as View, so unlike the green progress image no ImageView methods are available
     * through it.
     */
    val ccaBlackProgress: View = root.findViewById(R.id.cca_black_progress)
    val imageViewBackground: ImageView = root.findViewById(R.id.image_view_background)
    val guideline: Guideline = root.findViewById(R.id.guideline)
    val layoutProgressbar: ConstraintLayout = root.findViewById(R.id.layout_progressbar)
    val ccaLevelDebugText: TextView = root.findViewById(R.id.cca_level_debug_text)

    /**
     * A plain property with no setter logic: unlike the home binding, assigning a view model here
     * attaches no listeners to the buttons.
     */
    var sessionViewModel: SessionViewModel? = null
}
