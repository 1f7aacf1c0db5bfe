package com.allavia.radioapps

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import androidx.lifecycle.Observer
import com.allavia.radioapps.media.ExoPlayerService
import com.allavia.radioapps.media.PlayerStatus

internal class MainActivityConnection(private val activity: MainActivity): ServiceConnection {
    // Called when the connection with the service is established
    override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
        // Because we have bound to an explicit
        // service that is running in our own process, we can
        // cast its IBinder to a concrete class and directly access it.
        val binder = service as ExoPlayerService.AudioServiceBinder
        activity.exoPlayerService = binder.getService()
        activity.isServiceBound = true
        activity.exoPlayerService?.playerStatusLiveData?.observe(activity, object: Observer<PlayerStatus> {
            override fun onChanged(it: PlayerStatus?) {
                activity._playerStatusLiveData.value = it

                when (it) {
                    PlayerStatus.cancelled -> {
                        activity.stopAudioService()
                    }
                    else -> {}
                }
            }
        })
    }

    // Called when the connection with the service disconnects unexpectedly
    override fun onServiceDisconnected(className: ComponentName?) {
        activity.isServiceBound = false
        activity.exoPlayerService = null
    }
}
