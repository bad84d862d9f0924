package com.brisatix.cca.database

import androidx.room.Dao
import androidx.room.Insert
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
     * Default conflict strategy aborts, so inserting a media row whose primary key already exists
     * throws.
     */
    @Insert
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
     * Returns a single row; if several rows share the key, only one is used.
     */
    @Query("SELECT * FROM application_configuration  WHERE property = :key")
    fun selectProperty(key: String): ConfigurationProperty

    /**
     * Aborts on a duplicate primary key rather than replacing the stored property.
     */
    @Insert
    fun insertConfigurationProperty(configurationProperty: ConfigurationProperty)
}
