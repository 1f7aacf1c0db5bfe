/*
 * Exposes the mediaPlayer property of one ExoPlayerService as a bound mutable property reference,
 * so get and set read and write that service's field.
 */
package com.allavia.radioapps.media

import android.media.MediaPlayer
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class StopMediaMediaPlayerProperty(receiver: ExoPlayerService) : MutablePropertyReference0Impl(receiver, ExoPlayerService::class.java, "mediaPlayer", "getMediaPlayer()Landroid/media/MediaPlayer;", 0) {

    override fun get(): MediaPlayer? {
        return (this.receiver as ExoPlayerService).mediaPlayer
    }

    /**
     * Casting to a nullable MediaPlayer means null is accepted, but any other type throws
     * ClassCastException.
     */
    override fun set(value: Any?) {
        (this.receiver as ExoPlayerService).mediaPlayer = (value as MediaPlayer?)
    }
}
