/*
 * Plays one audio URI at a time through a MediaPlayer and publishes the player's state as
 * LiveData. Clients bind, take the service from the binder, then call play() and pause(). play()
 * either resumes the paused player for the same URI, or releases it and prepares a new one
 * asynchronously. That player's callbacks move the status from connecting to playing, error or
 * ended. Status is set with LiveData's setValue, so calls must come from the main thread.
 */
package com.allavia.radioapps.media

import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.Binder
import android.os.IBinder
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Bound service that plays the station's stream, or a podcast, through the device's MediaPlayer
 * and reports what it is doing through [playerStatusLiveData].
 */
class ExoPlayerService : Service() {

    inner class AudioServiceBinder : Binder() {
        fun getService(): ExoPlayerService = this@ExoPlayerService
    }

    private val binder = AudioServiceBinder()
    private val status = MutableLiveData<PlayerStatus>()
    val playerStatusLiveData: LiveData<PlayerStatus>
        get() = status

    /** What the player plays, or last played. */
    var uri: Uri? = null
        private set
    var mediaPlayer: MediaPlayer? = null

    override fun onBind(intent: Intent?): IBinder = binder

    fun play(uri: Uri) {
        val player = mediaPlayer
        // Resumes without reconnecting only when the same URI was paused. A different URI, or any
        // other status, builds a fresh player.
        if (player != null && uri == this.uri && status.value == PlayerStatus.paused) {
            player.start()
            status.value = PlayerStatus.playing
            return
        }
        // The old player is released and the field cleared before a new one exists, so a failure
        // below leaves no released player in the field.
        player?.release()
        mediaPlayer = null
        this.uri = uri
        status.value = PlayerStatus.connecting
        try {
            mediaPlayer = MediaPlayer().apply {
                setAudioAttributes(AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build())
                setOnPreparedListener {
                    it.start()
                    status.value = PlayerStatus.playing
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener and overwrite error with ended.
                setOnErrorListener { _, _, _ ->
                    status.value = PlayerStatus.error
                    true
                }
                setOnCompletionListener { status.value = PlayerStatus.ended }
                setDataSource(uri.toString())
                prepareAsync()
            }
        } catch (error: Exception) {
            // Observers see the error status before the exception reaches the caller.
            status.value = PlayerStatus.error
            throw error
        }
    }

    fun pause() {
        mediaPlayer?.let {
            if (it.isPlaying) it.pause()
        }
        status.value = PlayerStatus.paused
    }

    override fun onDestroy() {
        mediaPlayer?.release()
        mediaPlayer = null
        super.onDestroy()
    }

    companion object {
        fun newIntent(context: Context): Intent = Intent(context, ExoPlayerService::class.java)
    }
}
