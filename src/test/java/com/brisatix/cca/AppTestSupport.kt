package com.brisatix.cca

import android.os.Looper

import com.android.billingclient.api.BillingClient
import com.brisatix.cca.activity.MainActivity
import com.brisatix.cca.database.CcaDatabase

import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog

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

/** Ends the process's state: the database singleton and the store account. */
fun stopApp() {
    val field = CcaDatabase::class.java.getDeclaredField("INSTANCE")
    field.isAccessible = true
    (field.get(null) as CcaDatabase?)?.close()
    field.set(null, null)
    BillingClient.setAccountPurchaseForTest(null)
}
