/*
 * Holds one Boolean LiveData per home-screen action. Each on method sets its own flag to true for
 * the fragment's observer, and the flag stays true until navigationDone sets all five back to
 * false.
 */
package com.brisatix.cca.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import timber.log.Timber

class HomeViewModel : ViewModel() {

    /**
     * Starts with no value, so an observer gets nothing until the first tap; only the read-only
     * LiveData is exposed.
     */
    private val _start = MutableLiveData<Boolean>()
    val start: LiveData<Boolean>
        get() = _start

    private val _timeSettings = MutableLiveData<Boolean>()
    val timeSettings: LiveData<Boolean>
        get() = _timeSettings

    private val _mediaSettings = MutableLiveData<Boolean>()
    val mediaSettings: LiveData<Boolean>
        get() = _mediaSettings

    private val _manual = MutableLiveData<Boolean>()
    val manual: LiveData<Boolean>
        get() = _manual

    private val _premium = MutableLiveData<Boolean>()
    val premium: LiveData<Boolean>
        get() = _premium

    fun onStart() {
        // Assigning value must happen on the main thread.
        _start.value = true
    }

    fun onTimeSettings() {
        _timeSettings.value = true
    }

    fun onMediaSettings() {
        _mediaSettings.value = true
    }

    fun onManual() {
        _manual.value = true
    }

    fun onPremium() {
        Timber.d( "Click on premium label")
        _premium.value = true
    }

    /**
     * Clears all five flags together, so whichever one fired is not replayed to a later observer.
     */
    fun navigationDone() {
        _premium.value = false
        _start.value = false
        _manual.value = false
        _timeSettings.value = false
        _mediaSettings.value = false
    }
}
