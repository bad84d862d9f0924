/*
 * Looks up the home screen's labels and buttons by id from the inflated root, and sends their taps
 * to a HomeViewModel once one is assigned. Until a view model is set, none of the click listeners
 * shown here are attached.
 */
package com.brisatix.cca.databinding

import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.databinding.ViewDataBinding

import com.brisatix.cca.R
import com.brisatix.cca.home.HomeViewModel

/**
 * Binding of home_fragment. Setting homeViewModel wires the buttons and the premium label to it,
 * as the layout's click bindings do.
 */
class HomeFragmentBinding(root: View) : ViewDataBinding(root) {

    /**
     * A root without one of these ids makes findViewById return null into a non-null property, so
     * construction fails at once.
     */
    val versionLabel: TextView = root.findViewById(R.id.version_label)
    val premiumLabel: TextView = root.findViewById(R.id.premium_label)
    val buttonStart: Button = root.findViewById(R.id.button_start)
    val buttonTimeSettings: Button = root.findViewById(R.id.button_time_settings)
    val buttonMediaSettings: Button = root.findViewById(R.id.button_media_settings)
    val buttonManual: Button = root.findViewById(R.id.button_manual)

    /**
     * Each assignment replaces all five listeners. The lambdas capture the value assigned, so
     * setting null leaves listeners that do nothing rather than removing them.
     */
    var homeViewModel: HomeViewModel? = null
        set(value) {
            field = value
            buttonStart.setOnClickListener { value?.onStart() }
            buttonTimeSettings.setOnClickListener { value?.onTimeSettings() }
            buttonMediaSettings.setOnClickListener { value?.onMediaSettings() }
            buttonManual.setOnClickListener { value?.onManual() }
            premiumLabel.setOnClickListener { value?.onPremium() }
        }
}
