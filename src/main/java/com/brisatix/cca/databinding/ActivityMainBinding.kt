package com.brisatix.cca.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.databinding.ViewDataBinding

import com.brisatix.cca.R

/**
 * Binding of activity_main, the class a data binding build generates from that layout.
 */
class ActivityMainBinding(root: View) : ViewDataBinding(root) {

    val flContent: FrameLayout = root.findViewById(R.id.flContent)

    companion object {
        fun inflate(inflater: LayoutInflater): ActivityMainBinding {
            return ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false))
        }
    }
}
