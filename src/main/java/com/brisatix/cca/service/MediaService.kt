package com.brisatix.cca.service

import android.content.Context
import android.media.MediaPlayer
import com.brisatix.cca.database.CcaDatabase
import com.brisatix.cca.database.CcaDatabaseDao
import com.brisatix.cca.model.Media
import timber.log.Timber

class MediaService(private val context: Context,
                   databaseFilename: String) {
    private val dbService: CcaDatabaseDao = CcaDatabase.getInstance(context, databaseFilename).ccaDatabaseDao
    var mediaPlayer: MediaPlayer? = null
    
    val wallpaperNameDefault = "Beach2"
    val audioAmbientDefault = "Relaxation"
    val audioBeatDefault = "Drum"
    
    fun finalize() {
        Timber.d("Dealloc $this")
    }
    
    /*
     * Return all media
     */
    fun selectMediaList(): Array<Media> {
        return this.dbService.selectMediaList()
    }
    
    /*
     * Return all wallpaper
     */
    fun selectMediaWallpaperList(): Array<Media> {
        return selectMediaList().filter { it.category == Media.WALLPAPER }.toTypedArray()
    }
    
    /*
     * Return the index of this wallpaper media in the list
     */
    fun indexOfWallpaperMedia(media: Media): Int? {
        return selectMediaWallpaperList().indexOfFirst { it.name == media.name }
    }
    
    /*
     * Return the index of this wallpaper media in the list
     */
    fun indexOfWallpaperMedia(mediaId: String): Int? {
        return selectMediaWallpaperList().indexOfFirst { it.name == mediaId }
    }
    
    /*
     * Return all ambient
     */
    fun selectMediaAudioAmbientList(): Array<Media> {
        return selectMediaList().filter { it.category == Media.AMBIENT_CATEGORY }.toTypedArray()
    }
    
    /*
     * Return the index of this ambient media in the list
     */
    fun indexOfAudioAmbientMedia(media: Media): Int? {
        return selectMediaAudioAmbientList().indexOfFirst { it.name == media.name }
    }
    
    /*
     * Return the index of this ambient media in the list
     */
    fun indexOfAudioAmbientMedia(mediaId: String): Int? {
        return selectMediaAudioAmbientList().indexOfFirst { it.name == mediaId }
    }
    
    /*
     * Return all beat
     */
    fun selectMediaAudioBeatList(): Array<Media> {
        return selectMediaList().filter { it.category == Media.BEAT_CATEGORY }.toTypedArray()
    }
    
    /*
     * Return the index of this beat media in the list
     */
    fun indexOfAudioBeatMedia(media: Media): Int? {
        return selectMediaAudioBeatList().indexOfFirst { it.name == media.name }
    }
    
    /*
     * Return the index of this beat media in the list
     */
    fun indexOfAudioBeatMedia(mediaId: String): Int? {
        return selectMediaAudioBeatList().indexOfFirst { it.name == mediaId }
    }
    
    /*
     * Return desired media in the list
     */
    fun selectMediaWithName(name: String): Media {
        return selectMediaList().filter { it.name == name }.first()
    }
    
    /*
     * Return the default wallpaper
     */
    fun defaultWallpaper(): Media {
        return this.dbService.selectMediaList().filter { it.name == wallpaperNameDefault }.first()
    }
    
    /*
     * Return the default ambient
     */
    fun defaultAudioAmbient(): Media {
        return this.dbService.selectMediaList().filter { it.name == audioAmbientDefault }.first()
    }
    
    /*
     * Return the default beat
     */
    fun defaultAudioBeat(): Media {
        return this.dbService.selectMediaList().filter { it.name == audioBeatDefault }.first()
    }
    
    /*
     * Stop currently playing sound
     */
    fun stop() {
        this.mediaPlayer?.stop()
        this.mediaPlayer?.release()
        // A released player can't be used again
        this.mediaPlayer = null
    }
    
    /*
     * Prepare the player and play the media track with id
     */
    fun play(media: Media) {
        this.stop()
        
        if (media.category == Media.BEAT_CATEGORY ||
            media.category == Media.AMBIENT_CATEGORY) {
            
            // Retrieve media Id
            val mediaId = GeneralService(context).getResourceRawId(media.filename)
    
            // create() hands back a prepared player, so it starts at once
            this.mediaPlayer = MediaPlayer.create(context, mediaId)
            Timber.d("media sound ready to play")
            mediaPlayer?.start()
        }
    }
    
    /*
     * Return the localized name of the media
     */
    fun humanReadable(media: Media): String {
        return media.localname(GeneralService(context))
    }
}
