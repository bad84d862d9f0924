package com.brisatix.cca

import android.os.Looper
import android.view.View
import android.widget.PopupWindow

import com.android.billingclient.api.BillingClient
import com.brisatix.cca.activity.MainActivity
import com.brisatix.cca.database.CcaDatabase
import com.brisatix.cca.service.AllService

import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

import timber.log.Timber

/** The database file that AllService hands to every service. */
const val DATABASE = "main_database_room.sqlite"

/** Starts MainActivity as the launcher does and lets its queued work run. */
fun launchApp(): ActivityController<MainActivity> {
    ShadowLog.stream = System.out
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    idle()
    return controller
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** The screen shown in MainActivity's content frame. */
fun MainActivity.screen() = supportFragmentManager.findFragmentById(R.id.flContent)

/** Taps a view of MainActivity and lets what it queued run. */
fun MainActivity.press(id: Int) {
    findViewById<View>(id).performClick()
    idle()
}

/** The popup shown last over MainActivity, or null. */
fun MainActivity.popup(): PopupWindow? = shadowOf(application).latestPopupWindow

/** Ends the process's state: the database singleton, the store account and the log trees. */
fun stopApp() {
    Timber.uprootAll()
    val field = CcaDatabase::class.java.getDeclaredField("INSTANCE")
    field.isAccessible = true
    (field.get(null) as CcaDatabase?)?.close()
    field.set(null, null)
    BillingClient.setAccountPurchaseForTest(null)
}

/** Lets Robolectric's media player open every sound in res/raw. */
fun registerSounds() {
    for (sound in R.raw::class.java.fields) {
        val source = DataSource.toDataSource("android.resource://com.brisatix.cca/${sound.getInt(null)}")
        ShadowMediaPlayer.addMediaInfo(source, ShadowMediaPlayer.MediaInfo(1000, 0))
    }
}

/** Premium as the app gets it: the store account owns the product and the IAP popup finds it. */
fun becomePremium(activity: MainActivity) {
    BillingClient.setAccountPurchaseForTest(AllService().configurationService(activity).premiumKey())
    activity.loadIapPopup()
    idle()
    activity.popup()!!.dismiss()
}

/** Reads a private field of the app's own classes. */
@Suppress("UNCHECKED_CAST")
fun <T> Any.field(name: String): T {
    val field = javaClass.getDeclaredField(name)
    field.isAccessible = true
    return field.get(this) as T
}
