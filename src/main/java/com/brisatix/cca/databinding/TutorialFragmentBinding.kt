/*
 * Binding for the tutorial layout, exposing the WebView the manual page is loaded into.
 */
package com.brisatix.cca.databinding

import android.view.View
import android.webkit.WebView

import androidx.databinding.ViewDataBinding

import com.brisatix.cca.R

/**
 * Binding of tutorial_fragment.
 */
class TutorialFragmentBinding(root: View) : ViewDataBinding(root) {

    val webviewTutorial: WebView = root.findViewById(R.id.webview_tutorial)
}
