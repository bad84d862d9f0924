package com.brisatix.cca.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.brisatix.cca.model.ConfigurationProperty
import com.brisatix.cca.model.Media
import com.brisatix.cca.model.Note
import com.brisatix.cca.model.User

@Dao
interface CcaDatabaseDao {

    @Query("SELECT * FROM media_file")
    fun selectMediaList(): Array<Media>

    /**
     * Replaces the media row whose primary key already exists, so registering the bundled media
     * again keeps one row each.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMedia(media: Media)

    /**
     * Matches on primary key; if no row has that key, nothing changes.
     */
    @Update
    fun updateMedia(media: Media)

    @Query("SELECT * FROM notest")
    fun selectNoteList(): Array<Note>

    @Insert
    fun insertNote(note: Note)

    @Query("SELECT * FROM users")
    fun selectUserList(): Array<User>

    @Insert
    fun createUser(user: User)

    @Update
    fun updateUser(user: User)

    /**
     * Returns a single row; if several rows share the key, only one is used. Null when the key
     * is not stored.
     */
    @Query("SELECT * FROM application_configuration  WHERE property = :key")
    fun selectProperty(key: String): ConfigurationProperty?

    /**
     * Replaces the stored property that has the same key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertConfigurationProperty(configurationProperty: ConfigurationProperty)
}
