/*
 * Room database over four entity tables, handed out as one shared instance per process by
 * getInstance. A version change makes Room drop and rebuild the tables instead of migrating, so
 * stored rows are lost, and queries may run on the main thread.
 */
package com.brisatix.cca.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.brisatix.cca.model.ConfigurationProperty
import com.brisatix.cca.model.Media
import com.brisatix.cca.model.Note
import com.brisatix.cca.model.User

@Database(entities = [ConfigurationProperty::class, User::class, Note::class, Media::class], version = 16, exportSchema = false)
abstract class CcaDatabase : RoomDatabase() {

    abstract val ccaDatabaseDao: CcaDatabaseDao

    companion object {
        @Volatile
        private var INSTANCE: CcaDatabase? = null

        fun getInstance(context: Context, databaseFilename: String): CcaDatabase {
            synchronized(this) {
                // Built once under the lock; later calls return the stored instance and ignore
                // databaseFilename, so another file name never opens another database.
                return INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    CcaDatabase::class.java,
                    databaseFilename)
                    .allowMainThreadQueries()
                    .fallbackToDestructiveMigration()
                    .build().also {
                        INSTANCE = it
                    }
                }
        }
    }
}
