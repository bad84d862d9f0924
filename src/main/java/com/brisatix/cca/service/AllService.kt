/*
 * Builds each service on demand, handing every one a database file name. Every call makes new
 * objects. The updater gets the bundled name as its source and the sandbox name as its target; the
 * others get only the sandbox name. The engine factories call the other factory methods, so each
 * sessionEngine call also builds its own AudioEngine, UserService and MediaService.
 */
package com.brisatix.cca.service

import android.app.Activity
import android.content.Context
import com.brisatix.cca.database.CcaDatabase
import com.brisatix.cca.database.CcaDatabaseDao

class AllService {

    /**
     * Name of the database file the updater copies from.
     */
    private val bundleDatabaseName = "main_database.sqlite"

    /**
     * Name of the database file that the DAO and the services open.
     */
    private val sandboxDatabaseName = "main_database_room.sqlite"

    fun configurationService(context : Context) : ConfigurationService {
        return ConfigurationService(context, sandboxDatabaseName)
    }

    fun databaseService(context: Context): CcaDatabaseDao {
        return CcaDatabase.getInstance(context,sandboxDatabaseName).ccaDatabaseDao
    }

    fun userService(context: Context) : UserService {
        return UserService(context, sandboxDatabaseName)
    }

    fun mediaService(context: Context) : MediaService {
        return MediaService(context, sandboxDatabaseName)
    }

    fun applicationUpdater(context : Context) : ApplicationUpdater {
        return ApplicationUpdater(context, bundleDatabaseName, sandboxDatabaseName)
    }

    fun audioEngine(context: Context) : AudioEngine {
        return AudioEngine(context, userService(context), mediaService(context))
    }

    fun sessionEngine(context: Context) : SessionEngine {
        return SessionEngine(audioEngine(context), userService(context))
    }

    fun userMediaService(context: Context) : UserMediaService {
        return UserMediaService(userService(context), mediaService(context))
    }

    fun iapService(activity: Activity) : InAppPremiumService {
        // The premium key is read through a ConfigurationService built on the application context,
        // not on the activity.
        return InAppPremiumService(
                activity,
                configurationService(activity.applicationContext).premiumKey())
    }

}
