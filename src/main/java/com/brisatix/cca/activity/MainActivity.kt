/*
 * Hosts every screen as a fragment swapped into one container view, starting with the home screen.
 * Button indices from the home screen and callbacks set on the settings fragments all lead to load
 * methods, each of which replaces the container's content. Every screen except home is pushed onto
 * the back stack, so Back returns to the screen before it. An AllService created in onCreate
 * supplies the services for the purchase popup, which the home, time settings and media settings
 * fragments can open through their onIapRequest callbacks.
 */
package com.brisatix.cca.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.brisatix.cca.databinding.ActivityMainBinding
import com.brisatix.cca.home.HomeFragment
import com.brisatix.cca.popup.IapPopup
import com.brisatix.cca.service.AllService
import com.brisatix.cca.service.ConfigurationService
import com.brisatix.cca.service.InAppPremiumService
import com.brisatix.cca.session.SessionFragment
import com.brisatix.cca.settings.AudioAmbientFragment
import com.brisatix.cca.settings.AudioBeatFragment
import com.brisatix.cca.settings.MediaSettingsFragment
import com.brisatix.cca.settings.TimeSettingsFragment
import com.brisatix.cca.settings.WallpaperFragment
import com.brisatix.cca.tutorial.TutorialFragment

import timber.log.Timber

class MainActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before loadHomeFragment reads binding.flContent; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var binding : ActivityMainBinding

    /**
     * Created once per activity instance; loadIapPopup asks it for services each time the popup
     * opens.
     */
    private lateinit var allService: AllService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Timber.d("[Lifecycle] - MainActivity:onCreate")

        // Service
        allService = AllService();

        // Binding
        binding = ActivityMainBinding.inflate(layoutInflater)

        // Navigation
        loadHomeFragment();

        // The binding is inflated before the home transaction names the container id, and commit
        // only schedules the transaction, so the fragment attaches after this content view is in
        // place.
        setContentView(binding.root)
    }

    override fun onDestroy() {
        super.onDestroy()

        Timber.d("[Lifecycle] - MainActivity:onDestroy")
    }


    /**
     * Home is never added to the back stack, so it is the root screen and Back from it leaves the
     * activity. Indices 0 to 3 open session, time settings, media settings and tutorial; any other
     * index matches no branch and does nothing.
     */
    fun loadHomeFragment() {

        val transaction = supportFragmentManager.beginTransaction();

        val fragment = HomeFragment();

        // Handle IAPs requests
        fragment.onIapRequest = {

            loadIapPopup();
        }

        // Handle buttons
        fragment.onButtonPressed = { button ->

            Timber.d("Click on button : " + button)

            when(button) {
                // Session
                0 -> {
                    loadSessionFragment()
                }
                // Time
                1 -> {
                    loadTimeSettingFragment()
                }
                // Media
                2 -> {
                    loadMediaSettingFragment()
                }
                // Help
                3 -> {
                    loadTutorialFragment()
                }
            }
        }

        transaction.replace(binding.flContent.id, fragment)
        transaction.commit()
    }

    /**
     * The push screens below share one pattern: a new fragment instance replaces the container and
     * the transaction is recorded on the back stack.
     */
    fun loadSessionFragment() {

        val transaction = supportFragmentManager.beginTransaction()

        val fragment = SessionFragment();

        transaction.replace(binding.flContent.id, fragment)
        // With a null entry name, Back pops this transaction and restores the fragment it
        // replaced.
        transaction.addToBackStack(null)
        transaction.commit()
    }

    fun loadTimeSettingFragment() {

        val transaction = supportFragmentManager.beginTransaction()

        val fragment = TimeSettingsFragment();

        // Handle IAPs requests
        fragment.onIapRequest = {

            loadIapPopup();
        }

        transaction.replace(binding.flContent.id, fragment)
        transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * Each navigation callback pushes another entry, so home to media to wallpaper stacks two
     * entries and Back twice returns home.
     */
    fun loadMediaSettingFragment() {

        val transaction = supportFragmentManager.beginTransaction()

        val fragment = MediaSettingsFragment();

        // Handle IAPs requests
        fragment.onIapRequest = {

            loadIapPopup();
        }
        // Wallpaper
        fragment.onWallpaperNavigation = {
            loadWallpaperFragment();
        }
        // Audio Ambient
        fragment.onAudioAmbientNavigation = {
            loadAudioAmbientFragment();
        }
        // Audio Beat
        fragment.onAudioBeatNavigation = {
            loadAudioBeatFragment();
        }

        transaction.replace(binding.flContent.id, fragment)
        transaction.addToBackStack(null)
        transaction.commit()
    }

    fun loadTutorialFragment() {

        val transaction = supportFragmentManager.beginTransaction()

        val fragment = TutorialFragment();

        transaction.replace(binding.flContent.id, fragment)
        transaction.addToBackStack(null)
        transaction.commit()
    }

    fun loadWallpaperFragment() {

        val transaction = supportFragmentManager.beginTransaction()

        val fragment = WallpaperFragment();

        transaction.replace(binding.flContent.id, fragment)
        transaction.addToBackStack(null)
        transaction.commit()
    }

    fun loadAudioAmbientFragment() {

        val transaction = supportFragmentManager.beginTransaction()

        val fragment = AudioAmbientFragment();

        transaction.replace(binding.flContent.id, fragment)
        transaction.addToBackStack(null)
        transaction.commit()
    }

    fun loadAudioBeatFragment() {

        val transaction = supportFragmentManager.beginTransaction()

        val fragment = AudioBeatFragment();

        transaction.replace(binding.flContent.id, fragment)
        transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * A new popup is built on every request, with the activity as context for both services.
     */
    fun loadIapPopup() {

        var iapService: InAppPremiumService = allService.iapService(this)

        var configurationService: ConfigurationService = allService.configurationService(this)

        val iapPopup = IapPopup(this, iapService, configurationService);

        iapPopup.showPopup();
    }







}
