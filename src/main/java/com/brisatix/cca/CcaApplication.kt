/*
 * Plants a Timber debug tree at process start so app logging reaches logcat.
 */
package com.brisatix.cca

import android.app.Application

import timber.log.Timber

class CcaApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        // Timber
        Timber.plant(Timber.DebugTree());
    }
}
