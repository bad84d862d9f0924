/*
 * Inflates the tutorial layout through data binding and shows an online manual in its web view,
 * choosing the page from the device's default locale when the view is created.
 */
package com.brisatix.cca.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.brisatix.cca.R
import com.brisatix.cca.databinding.TutorialFragmentBinding
import java.util.Locale

class TutorialFragment : Fragment() {

    private lateinit var binding: TutorialFragmentBinding
    private lateinit var webView: WebView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {

        binding = DataBindingUtil.inflate(inflater, R.layout.tutorial_fragment, container, false)
        webView = binding.webviewTutorial
        // Set before launchWebview loads the page, so scripts on the manual can run.
        webView.settings.javaScriptEnabled = true
        launchWebview()

        return binding.root
    }

    // Loads the French manual for French locales, the English one otherwise.
    private fun launchWebview(){
        val locale = Locale.getDefault()
        // Matches anywhere in the locale string: "fr_CA" gives the French page, "en_US" the
        // English one.
        val url = if(locale.toString().contains("fr")){
            "https://tutorial-site.example/fr/manuel.html"
        }
        else{
            "https://tutorial-site.example/en/manual.html"
        }
        webView.loadUrl(url)
    }

}
