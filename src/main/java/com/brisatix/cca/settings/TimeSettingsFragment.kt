/*
 * Shows the breathing session timing settings, copying the first user's stored values into list
 * and switch widgets and writing the user's edits back to the database. onCreatePreferences
 * creates the services, loads the user, wires the two preset buttons and fills the widgets. While
 * the fragment is resumed it listens for shared preference changes and writes each changed key to
 * the user through a setter followed by updateUser. When premium access is not granted, the
 * premium-only actions reload the widgets from the database with the listener detached and then
 * call onIapRequest.
 */
package com.brisatix.cca.settings

import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.brisatix.cca.R
import com.brisatix.cca.model.User
import com.brisatix.cca.service.AllService
import com.brisatix.cca.service.ConfigurationService
import com.brisatix.cca.service.UserService
import timber.log.Timber

class TimeSettingsFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * These keys are passed to findPreference. A key with no matching widget gives null, so every
     * ?. call on that widget is skipped rather than failing.
     */
    val KEY_SETTING_DURATION = "setting_duration"
    val KEY_SETTING_BPM ="setting_bpm"
    val KEY_SETTING_INSPI_RATIO ="setting_inspi_ratio"
    val KEY_SETTING_USE_DELAY = "setting_use_delay"
    val KEY_SETTING_DELAY_SECOND = "setting_delay_second"
    val KEY_SETTING_USE_TIMER = "setting_use_timer"
    val KEY_PRESET_CC = "preset_cc"
    val KEY_PRESET_SLEEP = "preset_sleep"
    /**
     * These lateinit services and user are assigned in onCreatePreferences. The listener is
     * registered later, in onResume, so onSharedPreferenceChanged does not reach them before they
     * are set.
     */
    lateinit var allService: AllService
    lateinit var userService:UserService
    lateinit var user:User
    lateinit var configurationService: ConfigurationService
    /**
     * This callback is set by the host. If it is left null, a non-premium attempt only reverts the
     * widgets.
     */
    var onIapRequest: (() -> Unit)? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bckColor))
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.time_preferences, rootKey)
        allService = AllService()
        userService = allService.userService(requireContext())
        configurationService = allService.configurationService(requireContext())
        // Every edit on this screen is applied to this one user and saved with updateUser.
        user = userService.firstUser()
        val cohCarPresetButton: Preference? =findPreference(KEY_PRESET_CC)
        cohCarPresetButton?.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                if (configurationService.isPremiumAccessGranted()) {
                    Timber.d("Button preset cc pressed")
                    // In this branch the listener is registered. Any widget value that
                    // loadFromDatabase changes after the presets are restored is persisted and
                    // echoed through onSharedPreferenceChanged back into the user.
                    userService.restoreCohCarPresets(user)
                    loadFromDatabase()
                } else {
                    // A button click does not change any stored preference. Reloading here only
                    // re-syncs the widgets with the database, without writing anything back.
                    loadFromDatabaseWithoutListener()
                    onIapRequest?.invoke()
                }
                return true
            }
        }

        val sleepPresetButton: Preference? =findPreference(KEY_PRESET_SLEEP)
        sleepPresetButton?.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                if (configurationService.isPremiumAccessGranted()) {
                    Timber.d("Button preset sleep pressed")
                    userService.setSleepPresets(user)
                    loadFromDatabase()
                } else {
                    loadFromDatabaseWithoutListener()
                    onIapRequest?.invoke()
                }
                return true
            }
        }

        loadFromDatabase()
    }

    fun loadFromDatabase() {
        // Load from database duration list
        val durationList : ListPreference? = findPreference<ListPreference>(KEY_SETTING_DURATION)
        // entryValues must be set before setValueIndex, because setValueIndex looks up the value
        // at that index. The user's value is matched as text, so a duration of 10 is looked up as
        // "10".
        durationList?.entryValues = userService.durationList()
        durationList?.entries = userService.durationHumanReadableList()
        val userDuration = userService.getSessionDurationMinute(user).toString()
        val indexDuration = userService.durationList().indexOf(userDuration)
        // If the user's value is not in durationList, indexOf returns -1. setValueIndex then
        // cannot find an entry, so the stored value must be one of the listed values. The same
        // rule holds for the BPM, ratio and delay lists below.
        durationList?.setValueIndex(indexDuration)
        // Load from database BPM list
        val bpmList : ListPreference? = findPreference<ListPreference>(KEY_SETTING_BPM)
        bpmList?.entryValues = userService.bpmList()
        bpmList?.entries = userService.bpmListHumanReadable()
        val userBPM = userService.getBreathePerMinute(user).toString()
        val indexBpm = userService.bpmList().indexOf(userBPM)
        bpmList?.setValueIndex(indexBpm)
        // Load from database inspiration ratio list
        val inspiRatioList : ListPreference? = findPreference<ListPreference>(KEY_SETTING_INSPI_RATIO)
        inspiRatioList?.entryValues = userService.inspiRatioList()
        inspiRatioList?.entries = userService.inspiRatioListHumanReadable()
        // The ratio is converted with Float.toString, so a stored value such as 0.5 is matched as
        // "0.5" and must appear in that exact form in inspiRatioList.
        val userInspiRatio = userService.getInspiRatio(user).toString()
        val indexInspiRatio = userService.inspiRatioList().indexOf(userInspiRatio)
        inspiRatioList?.setValueIndex(indexInspiRatio)
        // Load from database use delay
        val useDelay = findPreference<SwitchPreferenceCompat>(KEY_SETTING_USE_DELAY)
        useDelay?.setChecked(userService.useDelayBeforeStart(user))
        // Load from database delay before cycle
        val delayList : ListPreference? = findPreference<ListPreference>(KEY_SETTING_DELAY_SECOND)
        delayList?.entryValues = userService.delayList()
        delayList?.entries = userService.delayListHumanReadable()
        val userDelay = userService.delayBeforeStart(user).toString()
        val indexDelay = userService.delayList().indexOf(userDelay)
        delayList?.setValueIndex(indexDelay)
        // Load use display timer
        val useDisplayTimer = findPreference<SwitchPreferenceCompat>(KEY_SETTING_USE_TIMER)
        useDisplayTimer?.setChecked(userService.useDisplayTimer(user))
    }

    // Executed if one of the values change in settings
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        if (key == KEY_SETTING_DURATION) {
            // The default string is used only when the key is absent. The fallback after ?: is
            // reached only if getString returns null. A value that is not a number makes toInt
            // throw.
            val durationMinute = sharedPreferences.getString(key, userService.sessionDurationDefault.toString())
            Timber.d("You select duration of " + durationMinute)
            userService.setSessionDuration(user, durationMinute?.toInt() ?: userService.sessionDurationDefault)
            userService.updateUser(user)
        }
        if (key == KEY_SETTING_BPM) {
            val bpm = sharedPreferences.getString(key, userService.breathePerMinuteDefault.toString())
            Timber.d("You select bpm of " + bpm)
            userService.setBreathPerMinute(user, bpm?.toInt() ?: userService.breathePerMinuteDefault)
            userService.updateUser(user)
        }
        if (key == KEY_SETTING_INSPI_RATIO) {
            val inspiRatio = sharedPreferences.getString(key, userService.inspiRatioDefault.toString())
            Timber.d("You select inspiratio of " + inspiRatio)
            userService.setInspiRatio(user, inspiRatio?.toFloat() ?: userService.inspiRatioDefault )
            userService.updateUser(user)
        }
        if (key == KEY_SETTING_USE_DELAY) {
            // When this runs, the switch has already toggled and its new state is stored. The else
            // branch undoes that by reloading the user's saved flag into the widget.
            if (configurationService.isPremiumAccessGranted()) {
                // The new state is read from the widget rather than from sharedPreferences. A
                // missing widget counts as false.
                val useDelay = findPreference<SwitchPreferenceCompat>(key)?.isChecked
                Timber.d("You select use ratio " + useDelay)
                userService.setUseDelayBeforeStart(user, useDelay ?: false)
                userService.updateUser(user)
            } else {
                loadFromDatabaseWithoutListener()
                onIapRequest?.invoke()
            }
        }
        if (key == KEY_SETTING_DELAY_SECOND) {
            val delaySecond = sharedPreferences.getString(key, userService.delayBeforeStartDefault.toString())
            Timber.d("You select delay of " + delaySecond)
            userService.setDelayBeforeStart(user, delaySecond?.toInt() ?: userService.delayBeforeStartDefault)
            userService.updateUser(user)
        }
        if (key == KEY_SETTING_USE_TIMER) {
            if (configurationService.isPremiumAccessGranted()) {
                val useDisplayTimer = findPreference<SwitchPreferenceCompat>(key)?.isChecked
                Timber.d("You select use timer " + useDisplayTimer)
                userService.setUseDisplayTimer(user, useDisplayTimer ?: false)
                userService.updateUser(user)
            } else {
                loadFromDatabaseWithoutListener()
                onIapRequest?.invoke()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Registering only while resumed means changes made while paused, including the reload in
        // loadFromDatabaseWithoutListener, are not written back to the user.
        preferenceManager.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onPause() {
        preferenceManager.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
        super.onPause()
    }

    // Reloads the values without reacting to the resulting preference changes
    fun loadFromDatabaseWithoutListener() {
        // Without detaching the listener, reverting a premium switch would store the old flag and
        // fire onSharedPreferenceChanged again. For a non-premium user that would reload once more
        // and call onIapRequest a second time.
        this.onPause()
        loadFromDatabase()
        // onResume re-registers the listener, so the user's later edits are saved again.
        this.onResume()
    }
}
