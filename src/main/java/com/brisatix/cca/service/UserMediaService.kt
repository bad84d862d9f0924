/*
 * Looks up media for the first user. Each method reads a media id from UserService (wallpaper,
 * ambient audio or beat audio) and resolves it by name through MediaService. Each call fetches the
 * first user again and caches nothing.
 */
package com.brisatix.cca.service

import com.brisatix.cca.model.Media
import timber.log.Timber

class UserMediaService(val userService:UserService,val mediaService: MediaService) {

    fun finalize() {
        Timber.d("Dealloc $this")
    }

    fun firstUserWallpaper(): Media {

        val u = userService.firstUser()
        val media = userService.getWallpaperId(u)
        return mediaService.selectMediaWithName(media)
    }

    fun firstUserAmbiantAudio(): Media {
        val u = userService.firstUser()
        val media = userService.getAmbientAudioId(u)
        return mediaService.selectMediaWithName(media)
    }

    fun firstUserBeatAudio(): Media {
        val u = userService.firstUser()
        val media = userService.getAudioBeatId(u)
        return mediaService.selectMediaWithName(media)
    }

}
