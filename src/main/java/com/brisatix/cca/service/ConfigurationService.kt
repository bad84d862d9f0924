/*
 * Stores and reads app settings as string key-value rows through the database DAO. Typed wrappers
 * encode booleans as "true"/"false", numbers via toString, dates as epoch milliseconds and arrays
 * joined by semicolons. Each typed reader comes in two forms: a nullable one that returns null for
 * a missing or unparsable value, and a defaulting one that also writes the default back, so a read
 * can change the table. Named accessors for fixed keys sit on top of these, and the premium-user
 * flag alone lives in SharedPreferences under a key read from the table. Computed checks then
 * combine these reads into release and access decisions.
 */
package com.brisatix.cca.service

import android.content.Context

import com.brisatix.cca.database.CcaDatabase
import com.brisatix.cca.model.ConfigurationProperty

import java.net.URL
import java.util.Calendar
import java.util.Date

import timber.log.Timber

class ConfigurationService(val context : Context, databaseFilename : String) {

    /**
     * Every typed reader and writer below ends in this DAO; only the premium-user flag reads and
     * writes elsewhere.
     */
    val dbService = CcaDatabase.getInstance(context, databaseFilename).ccaDatabaseDao

    //=================================
    // COOK
    //=================================

    //========================
    // BASICS
    //========================

    // Useful for deinit
    fun finalize(){
        Timber.d("Dealloc $this")
    }

    //========================
    // CORE
    //========================

    fun updateKeyValue(key : String, value : String) {
        dbService.insertConfigurationProperty(ConfigurationProperty(key, value))
    }

    fun getValueOfKey(key : String) : String? {
        return dbService.selectProperty(key)?.value
    }

    /**
     * Unlike the typed defaulting readers, this one does not store the default, so a missing key
     * stays missing and later calls return the default again.
     */
    fun getValueOfKey(key : String, defaultValue : String) : String {
        val currentValue = getValueOfKey(key)

        return if (currentValue != null) { currentValue }
        else { defaultValue }
    }

    //========================
    // BOOL
    //========================

    // Only "true" and "false" are recognized, anything else is null
    fun getBoolValueOfKey(key : String) : Boolean? {
        val stringValue = getValueOfKey(key)

        return when (stringValue) {
            "true" -> true
            "false" -> false
            else -> null
        }
    }

    fun updateKeyBoolValue(key : String, value : Boolean) {
        if (value) { updateKeyValue(key, "true") }
        else { updateKeyValue(key, "false") }
    }

    /**
     * A missing key, or a stored value other than "true"/"false" such as "yes", is overwritten
     * with the default; e.g. default false with stored "1" writes "false" and returns false.
     */
    fun getBoolValueOfKey(key : String, defaultValue : Boolean) : Boolean {
        val currentValue = getBoolValueOfKey(key)

        return if (currentValue == null) {
            updateKeyBoolValue(key, defaultValue)
            defaultValue
        } else {
            currentValue == true
        }
    }

    //========================
    // INT
    //========================

    fun getIntValueOfKey(key : String) : Int? {
        val stringValue = getValueOfKey(key)

        // toIntOrNull gives null for text such as "12.5" or "abc" and for values past Int range
        // such as "3000000000".
        return if (stringValue != null) { stringValue.toIntOrNull() }
        else { null }
    }

    fun updateKeyIntValue(key : String, value : Int) {
        updateKeyValue(key, value.toString())
    }

    /**
     * Missing or unparsable values are replaced in the table by the default, so the next call
     * finds it stored.
     */
    fun getIntValueOfKey(key : String, defaultValue : Int) : Int {
        val currentValue = getIntValueOfKey(key)

        return if (currentValue == null) {
            updateKeyIntValue(key, defaultValue)
            defaultValue
        } else {
            currentValue
        }
    }

    //========================
    // DOUBLE
    //========================

    fun getDoubleValueOfKey(key : String) : Double? {
        val stringValue = getValueOfKey(key)

        // As with the Int reader, unparsable text gives null rather than an exception.
        return if (stringValue != null) { stringValue.toDoubleOrNull() }
        else { null }
    }

    fun updateKeyDoubleValue(key : String, value : Double) {
        updateKeyValue(key, value.toString())
    }

    fun getDoubleValueOfKey(key : String, defaultValue : Double) : Double {
        val currentValue = getDoubleValueOfKey(key)

        return if (currentValue == null) {
            updateKeyDoubleValue(key, defaultValue)
            defaultValue
        } else {
            currentValue
        }
    }

    //========================
    // DATE
    //========================

    fun getDateValueOfKey(key : String) : Date? {
        val stringValue = getValueOfKey(key)

        // Values are epoch milliseconds, e.g. "1000" is one second after the epoch; unlike the Int
        // and Double readers, toLong throws NumberFormatException on text that is not a whole
        // number instead of giving null.
        return if (stringValue != null) { Date(stringValue.toLong()) }
        else { null }
    }

    fun updateKeyDateValue(key : String, value : Date) {
        // Date.time is milliseconds since the epoch, the form the reader above parses back.
        updateKeyValue(key, value.time.toString())
    }

    fun getDateValueOfKey(key : String, defaultValue : Date) : Date {
        val currentValue = getDateValueOfKey(key)

        return if (currentValue == null) {
            updateKeyDateValue(key, defaultValue)
            defaultValue
        } else {
            currentValue
        }
    }

    //========================
    // ARRAY
    //========================

    fun getArrayValueOfKey(key : String) : Array<String> {
        // A missing key reads as an empty string, which split turns into a one-element array
        // holding "", not an empty array; "a;b" gives ["a", "b"].
        return (getValueOfKey(key) ?: "").split(";").toTypedArray()
    }

    fun updateKeyArrayValue(key : String, value : Array<String>) {
        // Elements are not escaped, so an element containing ';' comes back from the reader as
        // several elements.
        updateKeyValue(key, value.joinToString(";"))
    }

    //=================================
    // GAME PROPERTIES
    //=================================

    //========================
    // HARDCODED PROPERTIES
    //========================

    fun configVersion() : String {
        // With isCompilatedInDebugMode returning false this yields "1.7"; a true result would give
        // "d-1.7".
        val debug = if (isCompilatedInDebugMode()) { "d-" } else { "" }

        return debug + versionNumber()
    }

    private fun isCompilatedInDebugMode() : Boolean {
        return false
    }

    fun versionNumber() : String {
        return "1.7"
    }

    //========================
    // DB PROPERTIES
    //========================

    fun fbLink() : String {
        return getValueOfKey("facebookLink", "???")
    }

    fun twLink() : String {
        return getValueOfKey("twitterLink", "???")
    }

    fun appId() : String {
        return getValueOfKey("appId", "???")
    }

    fun isFreemiumApp() : Boolean {
        // Goes through the defaulting Bool reader, so calling it stores false when the key is
        // missing.
        return getBoolValueOfKey("isFreemiumApp", false)
    }

    fun premiumKey() : String {
        return getValueOfKey("premiumKey", "???")
    }

    //========================
    // DEBUG
    //========================

    fun debug() : Boolean {
        return getBoolValueOfKey("debug", false)
    }

    fun test() : Boolean {
        return getBoolValueOfKey("test", false)
    }

    fun screenshotMode() : Boolean {
        return getBoolValueOfKey("screenshotMode", false)
    }

    fun tutorialText() : Array<String> {
        return getArrayValueOfKey("tutorialText")
    }

    fun tutorialTextLocalized() : Array<String> {
        assert(false)

        return emptyArray()
    }

    fun tutorialImage() : Array<String> {
        return getArrayValueOfKey("tutorialImage")
    }

    //========================
    // PERSISTENCE - Backup
    //========================

    fun databaseVersion() : Int {
        // An absent dbVersion reads as 0 and is stored as 0 by this call.
        return getIntValueOfKey("dbVersion", 0)
    }

    fun updateDatabaseVersion(version : Int) {
        updateKeyIntValue("dbVersion", version)
    }

    fun applicationVersion() : String {
        return getValueOfKey("applicationVersion", "0")
    }

    /**
     * Records the current versionNumber, so isApplicationUpdating returns false afterwards.
     */
    fun updateApplicationVersion() {
        updateKeyValue("applicationVersion", versionNumber())
    }

    fun installationDate() : Date {
        // The first call on a table without the key stores the current time, and later calls
        // return that first stored moment rather than now.
        return getDateValueOfKey("installationDate", Calendar.getInstance().time)
    }

    //========================
    // PERSISTENCE - UI
    //========================

    fun hasLaunchedOnce() : Boolean {
        return getBoolValueOfKey("hasLaunchedOnce", false)
    }

    fun updateHasLaunchedOnce(value : Boolean) {
        updateKeyBoolValue("hasLaunchedOnce", value)
    }

    fun displayHelperOnce() : Boolean {
        return getBoolValueOfKey("displayHelperOnce", false)
    }

    fun updateDisplayHelperOnce(value : Boolean) {
        updateKeyBoolValue("displayHelperOnce", value)
    }

    fun reviewForJoker() : Boolean {
        return getBoolValueOfKey("reviewForJoker", false)
    }

    fun updateReviewForJoker(value : Boolean) {
        updateKeyBoolValue("reviewForJoker", value)
    }

    fun displayReviewPopup() : Boolean {
        return getBoolValueOfKey("displayReviewPopup", true)
    }

    fun updateDisplayReviewPopup(value : Boolean){
        updateKeyBoolValue("displayReviewPopup", value)
    }

    //========================
    // PERSISTENCE - premium
    //========================

    fun isPremiumUser() : Boolean {
        // The preference key is whatever premiumKey() returns from the table ("???" when unset),
        // so changing the stored premiumKey makes a flag saved under the old key unreachable.
        return context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean(premiumKey(), false)
    }

    fun updatePremiumUser(value : Boolean){
        val editor = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit()
        editor.putBoolean(premiumKey(), value)
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an isPremiumUser call right after already sees the new value.
        editor.apply()
    }

    //========================
    // COMPUTED PROPERTIES
    //========================

    fun fbUrl() : URL {
        return URL(fbLink())
    }

    fun twUrl() : URL {
        return URL(twLink())
    }

    fun appBrowserLink() : String {
        assert(false)

        return "https://itunes.apple.com/app/id" + appId()
    }

    fun appBrowserUrl() : URL {
        return URL(appBrowserLink())
    }

    fun appStoreLink() : String {
        assert(false)

        return "itms-apps://itunes.apple.com/app/id"
    }

    fun appStoreUrl() : URL {
        return URL(appStoreLink())
    }

    fun isApplicationUpdating() : Boolean {
        // The stored version defaults to "0", so this is true until updateApplicationVersion runs;
        // e.g. stored "1.6" against "1.7" gives true, stored "1.7" gives false.
        return applicationVersion() != versionNumber()
    }

    fun isPremiumAccessGranted() : Boolean {
        // Non-freemium apps grant access regardless of the stored user flag.
        return !isFreemiumApp() || isPremiumUser()
    }

    fun iapChecking() : Boolean {
        // For a freemium app, a premiumKey containing "test" fails the check, while the unset
        // default "???" passes.
        return if (!isFreemiumApp()) { true }
        else { !premiumKey().contains("test") }
    }

    fun productionChecking() : Boolean {
        // Any one of the debug, test or screenshot flags, or a failed purchase-key check, makes
        // this false; each flag read also stores false when its key is missing.
        if (debug()) { return false }

        if (test()) { return false }

        if (screenshotMode()) { return false }

        if (!iapChecking()) { return false }

        return true
    }

    //=================================
    // USE
    //=================================

    fun print() {
        // Logging goes through the defaulting readers, so printing on a fresh table also writes
        // defaults such as the installation date and the boolean flags.
        Timber.d("")
        Timber.d("")
        Timber.d("TARGET CONFIG")
        Timber.d("8<--------------------------------------------------------------")

        Timber.d("Is compilated in Debug : ${isCompilatedInDebugMode()}")
        Timber.d("Version number      : ${versionNumber()}")
        Timber.d("Facebook link       : ${fbLink()}")
        Timber.d("Twitter link        : ${twLink()}")
        Timber.d("AppId               : ${appId()}")
        Timber.d("AppBrowserLink      : ${appBrowserLink()}")
        Timber.d("AppStoreLink        : ${appStoreLink()}")
        Timber.d("Debug?              : ${debug()}")
        Timber.d("Test?               : ${test()}")
        Timber.d("Screenshot Mode?    : ${screenshotMode()}")
        Timber.d("Help text?          : ${tutorialText().joinToString()}")
        Timber.d("Help images?        : ${tutorialImage().joinToString()}")
        Timber.d("Is Freemium App?    : ${isFreemiumApp()}")
        Timber.d("Freemium key        : ${premiumKey()}")

        Timber.d("8<--------------------------------------------------------------")
        Timber.d("PERSISTENCE")
        Timber.d("8<--------------------------------------------------------------")

        Timber.d("Database version    : ${databaseVersion()}")
        Timber.d("Application version : ${applicationVersion()}")
        Timber.d("Installation date   : ${installationDate()}")
        Timber.d("Has launched once   : ${hasLaunchedOnce()}")
        Timber.d("Display helper once : ${displayHelperOnce()}")
        Timber.d("Review for joker    : ${reviewForJoker()}")
        Timber.d("Display review popup: ${displayReviewPopup()}")
        Timber.d("Is Premium User?    : ${isPremiumUser()}")

        Timber.d("8<--------------------------------------------------------------")
        Timber.d("COMPUTED PROPERTIES")
        Timber.d("8<--------------------------------------------------------------")

        Timber.d("Production check    : ${productionChecking()}")
        Timber.d("Test Premium access?: ${isPremiumAccessGranted()}")
        Timber.d("Is application updating?: ${isApplicationUpdating()}")
        Timber.d("8<--------------------------------------------------------------")
        Timber.d("")
        Timber.d("")
    }

}
