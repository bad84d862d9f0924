/*
 * Plays the session sounds with one MediaPlayer per sound. buildSoundEngine() must run first. It
 * loads the ambient and beat sounds named in the first user's settings and the fixed inhale,
 * exhale and final sounds from raw resources. Before that call every player is null, and the play
 * and fire methods do nothing through their safe calls. Each play or fire method checks the
 * matching user flag at the moment it is called, so turning a sound off affects later calls only.
 */
package com.brisatix.cca.service

import android.content.Context
import android.media.MediaPlayer
import com.brisatix.cca.model.User
import timber.log.Timber

class AudioEngine(val context : Context, val userService : UserService, val mediaService : MediaService) {

    /**
     * Read once when the engine is built; every user setting lookup below passes this same object.
     */
    val user : User = userService.firstUser()
    val generalService  = GeneralService(context)
    var audioAmbiantPlayer : MediaPlayer? = null
    var audioTickPlayer : MediaPlayer? = null
    var audioFinalPlayer : MediaPlayer? = null
    var audioInhalePlayer : MediaPlayer? = null
    var audioExhalePlayer : MediaPlayer? = null

    /**
     * Releases the players only when the collector reclaims the engine, so native players can live
     * well past the last use.
     */
    protected fun finalize() {
        Timber.d("Dealloc $this")
        this.audioAmbiantPlayer?.release()
        this.audioTickPlayer?.release()
        this.audioFinalPlayer?.release()
        this.audioInhalePlayer?.release()
        this.audioExhalePlayer?.release()
    }

    /**
     * MediaPlayer.create prepares the player itself and returns null if it fails, so these
     * listeners fire only on a later prepare(), such as the one in restartSound.
     */
    fun buildSoundEngine() {
        var id = userService.getAmbientAudioId(user)
        // The stored ambient value is looked up as a media name, and that media's filename is
        // resolved to a raw resource id.
        var media = mediaService.selectMediaWithName(id)
        var rsc = generalService.getResourceRawId(media.filename)
        audioAmbiantPlayer = MediaPlayer.create(this.context, rsc)
        audioAmbiantPlayer?.setOnPreparedListener {Timber.d("Ambient sound ready to play")}

        id = userService.getAudioBeatId(user)
        media = mediaService.selectMediaWithName(id)
        rsc = generalService.getResourceRawId(media.filename)
        audioTickPlayer = MediaPlayer.create(this.context, rsc)
        audioTickPlayer?.setOnPreparedListener {Timber.d("Tick sound ready to play")}

        rsc = generalService.getResourceRawId("inhale")
        audioInhalePlayer = MediaPlayer.create(this.context, rsc)
        audioInhalePlayer?.setOnPreparedListener {Timber.d("Inhale sound ready to play")}

        rsc = generalService.getResourceRawId("exhale")
        audioExhalePlayer = MediaPlayer.create(this.context, rsc)
        audioExhalePlayer?.setOnPreparedListener {Timber.d("Exhale sound ready to play")}

        rsc = generalService.getResourceRawId("final_sound")
        audioFinalPlayer = MediaPlayer.create(this.context, rsc)
        audioFinalPlayer?.setOnPreparedListener {Timber.d("Final sound ready to play")}
    }

    fun makeEngineConnection() {
    }

    fun startEngine() {
    }
    /**
     * A stopped MediaPlayer cannot start again until it is prepared, so prepare() follows stop().
     * The next playSound then begins the ambient track from the start.
     */
    fun restartSound() {
        this.audioAmbiantPlayer?.stop()
        this.audioAmbiantPlayer?.prepare()
    }

    /**
     * Pauses only a player that is playing, since calling pause() in some other states puts a
     * MediaPlayer into its error state.
     */
    private fun pauseMediaPlayer(mediaPlayer: MediaPlayer?) {
        if (mediaPlayer != null && mediaPlayer.isPlaying) {
            mediaPlayer.pause()
        }
    }

    fun pauseSound() {
        pauseMediaPlayer(this.audioAmbiantPlayer)
        pauseMediaPlayer(this.audioTickPlayer)
        pauseMediaPlayer(this.audioInhalePlayer)
        pauseMediaPlayer(this.audioExhalePlayer)
        pauseMediaPlayer(this.audioFinalPlayer)
    }

    /**
     * Looping is turned on after start, so the ambient track repeats until it is paused or
     * stopped.
     */
    fun playSound() {
        if (userService.useAudioAmbient(user)) {
            audioAmbiantPlayer?.start()
            audioAmbiantPlayer?.setLooping(true)
        }
    }

    fun fireFinishSound() {
        if (userService.useAudioFinal(user)) {
            audioFinalPlayer?.start()
        }
    }

    fun fireExhaleSound() {
        if (userService.useAudioInhaleExhale(user)) {
            audioExhalePlayer?.start()
        }
    }

    fun fireInhaleSound() {
        if (userService.useAudioInhaleExhale(user)) {
            audioInhalePlayer?.start()
        }
    }

    fun fireTickSound() {
        if (userService.useAudioBeat(user)) {
            audioTickPlayer?.start()
        }
    }

    fun volume(): Float {
        // Fails when assertions are enabled
        assert(false)
        return 1.0f
    }
}
