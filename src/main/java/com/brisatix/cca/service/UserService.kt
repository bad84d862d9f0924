/*
 * Keeps each user's breathing-session settings as strings in the generic User fields p1 to p15 and
 * reads and writes users through the DAO of the database singleton. The typed getters parse those
 * strings back. The session-duration, breaths-per-minute and inspiration-ratio getters also put an
 * out-of-range value back to its default on the in-memory User, and that change is stored only
 * when updateUser is called. The preset methods change several fields and then save the user. The
 * list builders make picker options whose ranges match the checks in those getters.
 */
package com.brisatix.cca.service

import android.content.Context
import com.brisatix.cca.R
import com.brisatix.cca.database.CcaDatabase
import com.brisatix.cca.database.CcaDatabaseDao
import com.brisatix.cca.model.User
import java.util.Calendar
import java.util.Locale
import java.util.UUID
import timber.log.Timber

class UserService(val context: Context, databaseFilename : String) {
    /**
     * Fetched once, when the service is built, from the singleton for the given database file.
     */
    val dbService : CcaDatabaseDao = CcaDatabase.getInstance(context, databaseFilename).ccaDatabaseDao

    fun finalize() {
        Timber.d("Dealloc $this")
    }

    fun selectUserList() : Array<User> {
        return dbService.selectUserList()
    }

    fun createUser(user : User) {
        dbService.createUser(user)
    }

    fun updateUser(user : User) {
        dbService.updateUser(user)
    }

    /**
     * Builds a user in memory only; call createUser to store it.
     */
    fun defaultUser() : User {
        val user = User()
        user.uuid = UUID.randomUUID().toString()
        user.login = "N/A"
        user.password = "N/A"
        user.firstName = "N/A"
        user.lastName = "N/A"
        user.email = "N/A"
        user.creationDate = Calendar.getInstance().timeInMillis
        user.role = "N/A"
        user.language = Locale.getDefault().displayLanguage
        // Stored in minutes; getSessionDuration turns it into seconds.
        setSessionDuration(user, sessionDurationDefault)
        setBreathPerMinute(user, breathePerMinuteDefault)
        setInspiRatio(user, inspiRatioDefault)
        setUseDelayBeforeStart(user, useDelayBeforeStartDefault)
        setDelayBeforeStart(user, delayBeforeStartDefault)
        setUseDisplayTimer(user, false)
        setUseWallpaper(user, true)
        setUseSlideshow(user, false)
        setUseAudioAmbient(user, true)
        setUseAudioBeat(user, true)
        setUseAudioInhaleExhale(user, true)
        setUseAudioFinal(user, true)
        user.p16 = "N/A"
        user.p17 = "N/A"
        user.p18 = "N/A"
        user.p19 = "N/A"
        user.p20 = "N/A"
        return user
    }

    /**
     * first() throws NoSuchElementException when the table has no users.
     */
    fun firstUser() : User {
        return dbService.selectUserList().first()
    }

    /**
     * Session duration in seconds
     */
    fun getSessionDuration(user : User) : Int {
        // Allowed range is 1 to 120 minutes, the same as durationList. A non-numeric string makes
        // toInt throw NumberFormatException. For example, "0" becomes "5" on the user and 300 is
        // returned, while "10" returns 600.
        if (user.p1.toInt() < 1 || user.p1.toInt() > 120)
            user.p1 = sessionDurationDefault.toString()

        return user.p1.toInt() * 60
    }

    fun getSessionDurationMinute(user : User) : Int {
        // Turns the seconds back into whole minutes, so "10" gives 600 / 60 = 10.
        return getSessionDuration(user) / 60
    }

    fun setSessionDuration(user : User, value : Int) {
        user.p1 = value.toString()
    }

    fun getBreathePerMinute(user : User) : Int {
        // Allowed range is 4 to 10, the same as bpmList. Any other value, for example "12", is
        // replaced by 6.
        if (user.p2.toInt() < 4 || user.p2.toInt() > 10)
            user.p2 = breathePerMinuteDefault.toString()
        return user.p2.toInt()
    }

    fun setBreathPerMinute(user : User, value : Int) {
        user.p2 = value.toString()
    }

    fun getInspiRatio(user : User) : Float {
        // The bounds are a little wider than the 0.3 to 0.7 choices, so a stored picker value
        // always passes. A value such as "0.2" is replaced by 0.5.
        if (user.p3.toFloat() < 0.29 || user.p3.toFloat() > 0.71)
            user.p3 = inspiRatioDefault.toString()
        return user.p3.toFloat()
    }

    fun setInspiRatio(user : User, value : Float) {
        user.p3 = value.toString()
    }

    fun useDelayBeforeStart(user : User) : Boolean {
        // String.toBoolean gives true only for "true", in any letter case; every other string,
        // including "N/A", gives false.
        return user.p4.toBoolean()
    }

    fun setUseDelayBeforeStart(user : User, value : Boolean) {
        user.p4 = value.toString()
    }

    fun delayBeforeStart(user : User) : Int {
        // Not range-checked, unlike the other numeric getters, and throws on a non-numeric string.
        return user.p5.toInt()
    }

    fun setDelayBeforeStart(user : User, value : Int) {
        user.p5 = value.toString()
    }

    fun useDisplayTimer(user : User) : Boolean {
        return user.p6.toBoolean()
    }

    fun setUseDisplayTimer(user : User, value : Boolean) {
        user.p6 = value.toString()
    }

    fun getWallpaperId(user : User) : String {
        return user.p7
    }

    fun setWallpaperId(user : User, value : String) {
        user.p7 = value
    }

    fun useWallpaper(user : User) : Boolean {
        return user.p8.toBoolean()
    }

    fun setUseWallpaper(user : User, value : Boolean) {
        user.p8 = value.toString()
    }

    fun useSlideshow(user : User) : Boolean {
        return user.p9.toBoolean()
    }

    fun setUseSlideshow(user : User, value : Boolean) {
        user.p9 = value.toString()
    }

    fun getAmbientAudioId(user : User) : String {
        return user.p10
    }

    fun setAmbientAudioId(user : User, value : String) {
        user.p10 = value
    }

    fun useAudioAmbient(user : User) : Boolean {
        return user.p11.toBoolean()
    }

    fun setUseAudioAmbient(user : User, value : Boolean) {
        user.p11 = value.toString()
    }

    fun useAudioInhaleExhale(user : User) : Boolean {
        return user.p12.toBoolean()
    }

    fun setUseAudioInhaleExhale(user : User, value : Boolean) {
        user.p12 = value.toString()
    }

    fun getAudioBeatId(user : User) : String {
        return user.p13
    }

    fun setAudioBeatId(user : User, value : String) {
        user.p13 = value
    }

    fun useAudioBeat(user : User) : Boolean {
        return user.p14.toBoolean()
    }

    fun setUseAudioBeat(user : User, value : Boolean) {
        user.p14 = value.toString()
    }

    fun useAudioFinal(user : User) : Boolean {
        return user.p15.toBoolean()
    }

    fun setUseAudioFinal(user : User, value : Boolean) {
        user.p15 = value.toString()
    }

    /**
     * Resets only the timing values and the final-audio flag, then saves; the other flags stay as
     * they are.
     */
    fun restoreCohCarPresets(user : User) {
        setSessionDuration(user, sessionDurationDefault)
        setBreathPerMinute(user, breathePerMinuteDefault)
        setInspiRatio(user, inspiRatioDefault)
        setUseAudioFinal(user, true)
        updateUser(user)
    }

    fun setSleepPresets(user : User) {
        // Sleep preset: 5 minutes, 5 breaths per minute, 40 % inspiration, final audio off and
        // beat on, saved right away.
        setSessionDuration(user, 5)
        setBreathPerMinute(user, 5)
        setInspiRatio(user, 0.4f)
        setUseAudioFinal(user, false)
        setUseAudioBeat(user, true)
        updateUser(user)
    }

    fun durationList() : Array<String> {
        val minutes = mutableListOf<String>()
        // Gives 120 entries, "1" to "120", so index i stands for i + 1 minutes.
        for (i in 1..120) {
            minutes.add(i.toString())
        }
        return minutes.toTypedArray()
    }

    fun durationHumanReadableList() : Array<String> {
        return durationList().map { x -> "$x minute(s)"}.toTypedArray()
    }

    fun bpmList() : Array<String> {
        val bpmRange = mutableListOf<String>()
        // Gives 7 entries, "4" to "10".
        for (i in 4..10) {
            bpmRange.add(i.toString())
        }
        return bpmRange.toTypedArray()
    }

    fun bpmListHumanReadable() : Array<String> {
        // Reads the string resource each time it is called, so it needs a context with resources
        // available.
        return bpmList().map { x -> "$x ${context.resources.getString(R.string.time_setting_bpm_title)}"}.toTypedArray()
    }

    fun inspiRatioList() : Array<String> {
        val inspiRatioRange = mutableListOf<String>()
        // `until` leaves out 71, so this yields 30, 35 … 70, which become nine ratios from "0.3"
        // to "0.7".
        for (i in 30 until 71 step 5) {
            inspiRatioRange.add((i / 100f).toString())
        }
        return inspiRatioRange.toTypedArray()
    }

    fun inspiRatioListHumanReadable() : Array<String> {
        // Each string is parsed back to a Float and multiplied by 100; toInt truncates the result,
        // so 0.5 gives 50. The `when` uses exact float equality, which matches because 0.3f, 0.5f
        // and 0.7f come from the same i / 100f division and round-trip through toString.
        return inspiRatioList().map { x -> x.toFloat() }.map { x -> ((x * 100).toInt()).let {
                valuePercent ->
            when (x) {
                0.3f-> "$valuePercent % ${context.resources.getString(R.string.time_setting_inspi_ratio_relax)}"
                0.5f-> "$valuePercent % ${context.resources.getString(R.string.time_setting_inspi_ratio_coherence)}"
                0.7f-> "$valuePercent % ${context.resources.getString(R.string.time_setting_inspi_ratio_dynamic)}"
                else -> "$valuePercent %"
            }}
        }.toTypedArray()
    }

    fun delayList() : Array<String> {
        val delayRange = mutableListOf<String>()
        // Gives 12 entries, 10 to 120 seconds in steps of 10.
        for (i in 10..120 step 10) {
            delayRange.add(i.toString())
        }
        return delayRange.toTypedArray()
    }

    fun delayListHumanReadable() : Array<String> {
        return delayList().map{ x -> "$x second(s)"}.toTypedArray()
    }


    /**
     * Logs through the getters, so it can also reset out-of-range values on the passed user.
     */
    fun print(user: User) {
        Timber.d("USER : session duration : ${getSessionDuration(user)}")
        Timber.d("USER : bpm : ${getBreathePerMinute(user)}")
        Timber.d("USER : delay before start : ${useDelayBeforeStart(user)}")
        Timber.d("USER : inspi ratio : ${getInspiRatio(user)}")
        Timber.d("USER : use audio beat : ${useAudioBeat(user)}")
        Timber.d("USER : use audio ambient : ${useAudioAmbient(user)}")
        Timber.d("USER : use audio final : ${useAudioFinal(user)}")
        Timber.d("USER : use wallpaper : ${useWallpaper(user)}")
        Timber.d("USER : use display timer : ${useDisplayTimer(user)}")
        Timber.d("USER : use delay before start : ${useDelayBeforeStart(user)}")
    }

    /**
     * These defaults are only read by the methods above; defaultUser and the preset methods run
     * after construction, so these properties are set by then.
     */
    val breathePerMinuteDefault = 6
    val inspiRatioDefault = 0.5f
    val sessionDurationDefault = 5 // minutes
    /**
     * Has a private setter, and no code in this class writes it, so it stays false.
     */
    var useDelayBeforeStartDefault = false
        private set
    val delayBeforeStartDefault = 10 // seconds
}
