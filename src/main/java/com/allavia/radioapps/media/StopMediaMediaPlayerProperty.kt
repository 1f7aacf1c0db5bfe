package com.allavia.radioapps.media

import android.media.MediaPlayer
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class StopMediaMediaPlayerProperty(receiver: NewMediaPlayerService) : MutablePropertyReference0Impl(receiver, NewMediaPlayerService::class.java, "mediaPlayer", "getMediaPlayer()Landroid/media/MediaPlayer;", 0) {

    override fun get(): MediaPlayer? {
        return (this.receiver as NewMediaPlayerService).mediaPlayer
    }

    override fun set(value: Any?) {
        (this.receiver as NewMediaPlayerService).mediaPlayer = (value as MediaPlayer?)
    }
}
