/*
 * Prepares the local database when the app starts and logs what it holds. update() sets the target
 * configuration, inserts the bundled media rows, then adds a default user and a default note only
 * when their tables are empty, and finally logs the configuration and the first user. Every helper
 * opens its own service on targetDatabase, so all the steps work on the same file. The order
 * matters because the note step takes the first user, which the step before it guarantees.
 */
package com.brisatix.cca.service

import android.content.Context
import com.brisatix.cca.database.CcaDatabase
import com.brisatix.cca.model.Media
import com.brisatix.cca.model.Note
import com.brisatix.cca.model.User
import com.brisatix.cca.service.common.FileSystemService
import timber.log.Timber

class ApplicationUpdater(val context : Context, val sourceDatabase : String, val targetDatabase : String) {

    /**
     * Only logs when the collector reclaims the instance.
     */
    protected fun finalize() {
        Timber.d("Dealloc $this")
    }


    /**
     * Logs the file system layout, then copies the bundled asset database to the local name only
     * when no local file with that name exists. An existing file, even an old one, is never
     * overwritten.
     */
    private fun copyDatabaseIfNeeded() {
        val fileSystemService = FileSystemService(context)
        fileSystemService.displayTree()
        fileSystemService.displayApplicationDirectory()
        fileSystemService.displayBundleDirectory()
        if (fileSystemService.localFileExists(targetDatabase) == false) {
            fileSystemService.copyFromAssetToLocal(sourceDatabase, targetDatabase)
        } else {
            Timber.d("file $targetDatabase already exists")
        }
    }

    /**
     * Seeds one default user when the user table is empty. The default media are stored on the
     * user before it is created, so the first insert already carries them.
     */
    private fun buildDefaultUserIfNeeded() {
        val userService = UserService(this.context,this.targetDatabase)
        val mediaService = MediaService(this.context, this.targetDatabase)

        val users: Array<User> = userService.selectUserList()
        Timber.d("Count number of user in database : " + users.count())
        if (users.count() == 0) {
            val defaultUser : User = userService.defaultUser()

            // The value passed to the Id setters here is the media name, so later lookups by that
            // value must match on name.
            val wallpaperName = mediaService.defaultWallpaper().name
            userService.setWallpaperId(defaultUser, wallpaperName)

            val ambientAudioName = mediaService.defaultAudioAmbient().name
            userService.setAmbientAudioId(defaultUser, ambientAudioName)

            val beatAudioName = mediaService.defaultAudioBeat().name
            userService.setAudioBeatId(defaultUser, beatAudioName)

            Timber.d("Create default user : ")
            userService.createUser(defaultUser)
        }
        // Counted again after the possible insert, so the log shows whether seeding worked.
        val count = userService.selectUserList().count()
        Timber.d("Count number of user in database : $count")
    }

    /**
     * Inserts 16 bundled media rows: 5 ambient, 4 beat and 7 wallpapers. A single Media instance
     * is reused, and each block sets all five fields before its insert, so nothing from the
     * previous row carries over. No check for existing rows is made here, so what a repeated
     * update() leaves in the table depends on how insertMedia handles conflicts.
     */
    private fun buildAssetConfiguration() {
        /* build assets */
        val media = Media()
        val databaseDao = CcaDatabase.getInstance(this.context, this.targetDatabase).ccaDatabaseDao

         /* Ambient */
        media.name = "Relaxation"
        media.fileExtension = ".mp3"
        media.filename = "bensound_relaxing"
        media.category = Media.AMBIENT_CATEGORY
        media.inBundle = true
        databaseDao.insertMedia(media)

        media.name = "Beach_sound"
        media.fileExtension = ".m4a"
        media.filename = "beach_sound"
        media.category = Media.AMBIENT_CATEGORY
        media.inBundle = true
        databaseDao.insertMedia(media)

        media.name = "ForestBird"
        media.fileExtension = ".m4a"
        media.filename = "forestbird"
        media.category = Media.AMBIENT_CATEGORY
        media.inBundle = true
        databaseDao.insertMedia(media)

        media.name = "River"
        media.fileExtension = ".m4a"
        media.filename = "river"
        media.category = Media.AMBIENT_CATEGORY
        media.inBundle = true
        databaseDao.insertMedia(media)

        media.name = "CatPurr"
        media.fileExtension = ".m4a"
        media.filename = "catpurr"
        media.category = Media.AMBIENT_CATEGORY
        media.inBundle = true
        databaseDao.insertMedia(media)

        /* Beat */
        media.name = "Drum"
        media.fileExtension = ".m4a"
        media.filename = "drum"
        media.category = Media.BEAT_CATEGORY
        media.inBundle = true
        databaseDao.insertMedia(media)

        media.name = "Bell"
        media.fileExtension = ".m4a"
        media.filename = "bell"
        media.category = Media.BEAT_CATEGORY
        media.inBundle = true
        databaseDao.insertMedia(media)

        media.name = "Percussion"
        media.fileExtension = ".m4a"
        media.filename = "percussion"
        media.category = Media.BEAT_CATEGORY
        media.inBundle = true
        databaseDao.insertMedia(media)

        media.name = "Bird"
        media.fileExtension = ".mp3"
        media.filename = "bird"
        media.category = Media.BEAT_CATEGORY
        media.inBundle = true
        databaseDao.insertMedia(media)

        /* Wallpaper */
        media.name = "Beach2"
        media.fileExtension = ".jpg"
        media.filename = "beach2"
        media.category = Media.WALLPAPER
        media.inBundle = true
        databaseDao.insertMedia(media)

        media.name = "Cat"
        media.fileExtension = ".jpg"
        media.filename = "cat"
        media.category = Media.WALLPAPER
        media.inBundle = true
        databaseDao.insertMedia(media)

        media.name = "Nebula"
        media.fileExtension = ".jpg"
        media.filename = "nebula"
        media.category = Media.WALLPAPER
        media.inBundle = true
        databaseDao.insertMedia(media)

        media.name = "Canyon"
        media.fileExtension = ".jpg"
        media.filename = "canyon"
        media.category = Media.WALLPAPER
        media.inBundle = true
        databaseDao.insertMedia(media)

        media.name = "Sunset"
        media.fileExtension = ".jpg"
        media.filename = "sunset"
        media.category = Media.WALLPAPER
        media.inBundle = true
        databaseDao.insertMedia(media)

        media.name = "Forest"
        media.fileExtension = ".jpg"
        media.filename = "forest"
        media.category = Media.WALLPAPER
        media.inBundle = true
        databaseDao.insertMedia(media)

        media.name = "Beach"
        media.fileExtension = ".jpg"
        media.filename = "beach"
        media.category = Media.WALLPAPER
        media.inBundle = true
        databaseDao.insertMedia(media)
    }

    /**
     * Creates one default note owned by the first user when there are no notes. users.first()
     * throws on an empty array, so this must run after buildDefaultUserIfNeeded.
     */
    private fun buildDefaultNoteIfNeeded() {

        val noteService = NoteService(this.context,this.targetDatabase)
        val userService = UserService(this.context, this.targetDatabase)

        var notes: Array<Note> = noteService.selectNoteList()
        if (notes.count() == 0)
        {
            val users: Array<User> = userService.selectUserList()
            var note: Note = noteService.defaultNote(users.first())
            noteService.createNote(note)
        }
    }

    /**
     * Logs the stored configuration only.
     */
    private fun displayConfiguration() {
        val configurationService = ConfigurationService(this.context,this.targetDatabase)
        configurationService.print()
    }

    private fun displayUser() {
        val userService = UserService(this.context,this.targetDatabase)
        // firstUser() is logged here, the same user AudioEngine later reads its settings from.
        userService.print(userService.firstUser())
    }

    /**
     * Applies the configuration held by TargetConfiguration before any database work in update().
     */
    private fun setTargetConfiguration() {
        val target = TargetConfiguration(this.context)
        target.applyConfiguration()
    }

    /**
     * The order is required: media rows first, then the user whose defaults name those media, then
     * the note that needs a user, and the logging last so that it shows the seeded state.
     */
    fun update() {
        setTargetConfiguration()
        buildAssetConfiguration()
        buildDefaultUserIfNeeded()
        buildDefaultNoteIfNeeded()
        displayConfiguration()
        displayUser()
    }
}
