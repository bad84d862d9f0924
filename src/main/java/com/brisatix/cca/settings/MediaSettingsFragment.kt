package com.brisatix.cca.settings

import android.content.SharedPreferences
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat

import com.brisatix.cca.R
import com.brisatix.cca.model.User
import com.brisatix.cca.service.AllService
import com.brisatix.cca.service.ConfigurationService
import com.brisatix.cca.service.GeneralService
import com.brisatix.cca.service.UserMediaService
import com.brisatix.cca.service.UserService
import com.brisatix.cca.service.common.BitmapService

import timber.log.Timber

class MediaSettingsFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {
    // Call back to set the navigation to the wallpaper page
    var onWallpaperNavigation: (() -> Unit)? = null

    // Call back to set the navigation to the audio ambiant page
    var onAudioAmbientNavigation: (() -> Unit)? = null

    // Call back to set the navigation to the audio beat page
    var onAudioBeatNavigation: (() -> Unit)? = null

    // Call back to request an in-app purchase
    var onIapRequest: (() -> Unit)? = null

    lateinit var userService: UserService
    lateinit var configurationService: ConfigurationService
    lateinit var generalService: GeneralService
    lateinit var userMediaService: UserMediaService
    private lateinit var bitmapService: BitmapService
    lateinit var user: User
    lateinit var allService: AllService

    // Preference keys
    val KEY_SETTING_USE_WALLPAPER = "setting_use_wallpaper"
    val KEY_SETTING_USE_SLIDESHOW = "setting_use_slideshow"
    val KEY_SETTING_USE_AUDIO_AMBIENT = "setting_use_audio_ambient"
    val KEY_SETTING_USE_AUDIO_BREATHE = "setting_use_audio_breath"
    val KEY_SETTING_USE_AUDIO_BEAT = "setting_use_audio_beat"
    val KEY_SETTING_USE_AUDIO_FINAL = "setting_use_audio_final"
    val KEY_SETTING_WALLPAPER = "setting_wallpaper"
    val KEY_SETTING_AUDIO_AMBIENT = "setting_audio_ambient"
    val KEY_SETTING_AUDIO_BEAT = "setting_audio_beat"

    // Set the background color
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set after super.onViewCreated so the preference list view already exists when it is
        // coloured.
        view.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bckColor))
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.media_preferences, rootKey)
        allService = AllService()
        userService = allService.userService(requireContext())
        configurationService = allService.configurationService(requireContext())
        userMediaService = allService.userMediaService(requireContext())
        generalService = GeneralService(requireContext())
        bitmapService = BitmapService()

        // Set on button wallpaper click listener
        val buttonWallpaper: Preference? = findPreference(KEY_SETTING_WALLPAPER)
        buttonWallpaper?.setOnPreferenceClickListener {
            // Refreshes the icon on every click, whether or not navigation follows.
            loadUserWallpaper(buttonWallpaper)
            if (configurationService.isPremiumAccessGranted()) {
                Timber.d("Button wallpaper pressed")
                onWallpaperNavigation?.invoke()
            } else {
                /* If not premium, restore the stored values */
                loadFromDatabaseWithoutListener()
                // Called after the stored values are restored, so the purchase flow starts from
                // the saved state.
                onIapRequest?.invoke()
            }
            // Returning true marks the click as handled, so no default preference action runs.
            true
        }

        // Set on button audio ambiant click listener
        val buttonAudioAmbient: Preference? = findPreference(KEY_SETTING_AUDIO_AMBIENT)
        buttonAudioAmbient?.setOnPreferenceClickListener {
            if (configurationService.isPremiumAccessGranted()) {
                Timber.d("Button audio ambient pressed")
                onAudioAmbientNavigation?.invoke()
            } else {
                loadFromDatabaseWithoutListener()
                onIapRequest?.invoke()
            }
            true
        }

        // Set on button audio beat click listener
        val buttonAudioBeat: Preference? = findPreference(KEY_SETTING_AUDIO_BEAT)
        buttonAudioBeat?.setOnPreferenceClickListener {
            if (configurationService.isPremiumAccessGranted()) {
                Timber.d("Button audio beat pressed")
                onAudioBeatNavigation?.invoke()
            } else {
                loadFromDatabaseWithoutListener()
                onIapRequest?.invoke()
            }
            true
        }

        // Runs before onResume registers the listener, so filling the switches here writes nothing
        // back.
        loadFromDatabase()
    }

    private fun loadUserWallpaper(preference: Preference?) {
        // A preference that was not found, for example a key absent from the XML, is skipped
        // instead of failing.
        if (preference != null) {
            val userWallpaper = userMediaService.firstUserWallpaper()
                    val res = GeneralService(requireContext()).getResourceDrawableId(userWallpaper.filename)
                    // Decoded with sampling for a 50 by 50 target so a full-size wallpaper is not
                    // loaded just to draw an icon.
                    val bitmap = bitmapService.decodeSampledBitmapFromResource(resources, res, 50, 50)
                    preference.setIcon(BitmapDrawable(resources, bitmap))
        }
    }

    /** Load the settings from the database
     */
    fun loadFromDatabase() {
        // The user is read on every reload, so a save writes the stored user with what the
        // wallpaper and audio pages chose.
        user = userService.firstUser()
        // Set actual state of use wallpaper
        val swDataUseWallpaper: SwitchPreferenceCompat? = findPreference(KEY_SETTING_USE_WALLPAPER)
        val dataUseWallpaper = userService.useWallpaper(user)
        if (swDataUseWallpaper != null) {
            swDataUseWallpaper.setChecked(dataUseWallpaper)
        }
        // The use-wallpaper switch gets the same icon as the wallpaper button.
        loadUserWallpaper(swDataUseWallpaper)

        // Set actual state of use slideshow
        val swDataUseSlideshow: SwitchPreferenceCompat? = findPreference(KEY_SETTING_USE_SLIDESHOW)
        val dataUseSlideshow = userService.useSlideshow(user)
        if (swDataUseSlideshow != null) {
            swDataUseSlideshow.setChecked(dataUseSlideshow)
        }

        // Set actual icon of the wallpaper preference
        val pWallpaper: Preference? = findPreference(KEY_SETTING_WALLPAPER)
        loadUserWallpaper(pWallpaper)
        // Set Summary to the name of the wallpaper
        val userWallpaper = userMediaService.firstUserWallpaper()
        // The summary shows the localised name of the first user wallpaper rather than its file
        // name.
        val wallpaperLabel = userWallpaper.localname(generalService)
        if (pWallpaper != null) {
            pWallpaper.setSummary(wallpaperLabel)
        }

        // Set actual state of use audio ambiant
        val swDataUseAudioAmbient: SwitchPreferenceCompat? = findPreference(KEY_SETTING_USE_AUDIO_AMBIENT)
        val dataUseAudioAmbient = userService.useAudioAmbient(user)
        if (swDataUseAudioAmbient != null) {
            swDataUseAudioAmbient.setChecked(dataUseAudioAmbient)
        }
        // Set summary of the audio ambiant preference to its name
        val pAudioAmbient: Preference? = findPreference(KEY_SETTING_AUDIO_AMBIENT)
        val audioAmbient = userMediaService.firstUserAmbiantAudio()
        val audioAmbientLabel = audioAmbient.localname(generalService)
        if (pAudioAmbient != null) {
            pAudioAmbient.setSummary(audioAmbientLabel)
        }

        // Set actual state of use audio breathe
        val swDataUseAudioBreathe: SwitchPreferenceCompat? = findPreference(KEY_SETTING_USE_AUDIO_BREATHE)
        val dataUseAudioBreathe = userService.useAudioInhaleExhale(user)
        if (swDataUseAudioBreathe != null) {
            swDataUseAudioBreathe.setChecked(dataUseAudioBreathe)
        }

        // Set actual state of use audio beat
        val swDataUseAudioBeat: SwitchPreferenceCompat? = findPreference(KEY_SETTING_USE_AUDIO_BEAT)
        val dataUseAudioBeat = userService.useAudioBeat(user)
        if (swDataUseAudioBeat != null) {
            swDataUseAudioBeat.setChecked(dataUseAudioBeat)
        }

        // Set summary of the audio beat preference to its name
        val pAudioBeat: Preference? = findPreference(KEY_SETTING_AUDIO_BEAT)
        val audioBeat = userMediaService.firstUserBeatAudio()
        val audioBeatLabel = audioBeat.localname(generalService)
        if (pAudioBeat != null) {
            pAudioBeat.setSummary(audioBeatLabel)
        }

        // Set actual state of use audio final
        val swDataUseAudioFinal: SwitchPreferenceCompat? = findPreference(KEY_SETTING_USE_AUDIO_FINAL)
        val dataUseAudioFinal = userService.useAudioFinal(user)
        if (swDataUseAudioFinal != null) {
            swDataUseAudioFinal.setChecked(dataUseAudioFinal)
        }
    }

    /** Write the new setting value to the database
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        // Ensure customer access premium content
        if (!configurationService.isPremiumAccessGranted()) {
            /* If not premium, restore the stored values */
            loadFromDatabaseWithoutListener()
            onIapRequest?.invoke()
            return
        }
        // Save the value of the use wallpaper into database
        if (key == KEY_SETTING_USE_WALLPAPER) {
            val pref: SwitchPreferenceCompat? = findPreference(key)
            val state = pref?.isChecked()
            Timber.d("You select use wallpaper "+state)
            // A switch that cannot be found is stored as off rather than left unchanged.
            userService.setUseWallpaper(user, state ?: false)
            // The setter alone only changes the in-memory user; this call persists it.
            userService.updateUser(user)
        }
        // Save the value of the use slideshow into database
        if (key == KEY_SETTING_USE_SLIDESHOW) {
            val pref: SwitchPreferenceCompat? = findPreference(key)
            val state = pref?.isChecked()
            Timber.d("You select use slideshow "+state)
            userService.setUseSlideshow(user, state ?: false)
            userService.updateUser(user)
        }
        // Save the value of the use audio ambiant into database
        if (key == KEY_SETTING_USE_AUDIO_AMBIENT) {
            val pref: SwitchPreferenceCompat? = findPreference(key)
            val state = pref?.isChecked()
            Timber.d("You select use audio ambient "+state)
            userService.setUseAudioAmbient(user, state ?: false)
            userService.updateUser(user)
        }
        // Save the value of the use audio breathe into database
        if (key == KEY_SETTING_USE_AUDIO_BREATHE) {
            val pref: SwitchPreferenceCompat? = findPreference(key)
            val state = pref?.isChecked()
            Timber.d("You select use audio ambient "+state)
            userService.setUseAudioInhaleExhale(user, state ?: false)
            userService.updateUser(user)
        }
        // Save the value of the use audio beat into database
        if (key == KEY_SETTING_USE_AUDIO_BEAT) {
            val pref: SwitchPreferenceCompat? = findPreference(key)
            val state = pref?.isChecked()
            Timber.d("You select use audio beat "+state)
            userService.setUseAudioBeat(user, state ?: false)
            userService.updateUser(user)
        }
        // Save the value of the use audio final
        if (key == KEY_SETTING_USE_AUDIO_FINAL) {
            val pref: SwitchPreferenceCompat? = findPreference(key)
            val state = pref?.isChecked()
            Timber.d("You select use audio beat "+state)
            userService.setUseAudioFinal(user, state ?: false)
            userService.updateUser(user)
        }
    }

    override
    fun onResume() {
        super.onResume()
        // Registered only while resumed, so changes to shared preferences made while the fragment
        // is paused are never written to the database.
        preferenceManager.sharedPreferences
                .registerOnSharedPreferenceChangeListener(this)
        // Reloads on every resume so values changed on the wallpaper or audio pages show here on
        // return.
        loadFromDatabase()
    }

    override fun onPause() {
        super.onPause()
        // Unregistered on pause to pair with the registration in onResume.
        preferenceManager.sharedPreferences
                .unregisterOnSharedPreferenceChangeListener(this)
    }

    fun loadFromDatabaseWithoutListener() {
        // Detaches this fragment as a preference listener, so the setChecked calls in
        // loadFromDatabase do not fire onSharedPreferenceChanged and write back, or re-enter the
        // premium check without end.
        onPause()
        loadFromDatabase()
        // Re-attaches the listener; onResume also calls loadFromDatabase again, so the stored
        // values are loaded twice on this path.
        onResume()
    }
}
