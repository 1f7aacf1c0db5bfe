/*
 * Shows a single play/pause button that drives the shared player service taken from MainActivity,
 * and redraws its icon from the service's status LiveData. Each status is first checked against
 * the fragment's url: if the service holds a different stream, the button shows as paused.
 * Seeking, skipping and the position fraction only work when a subclass reports a finite stream
 * and the service has this url playing or paused. The view must exist before the service is bound,
 * because the observer is tied to the view lifecycle and setState draws on playButton.
 */
package com.allavia.radioapps.ui.fragments

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.ImageButton
import androidx.lifecycle.Observer
import com.allavia.radioapps.MainActivity
import com.allavia.radioapps.R
import com.allavia.radioapps.font.FontAwesomeManager
import com.allavia.radioapps.media.ExoPlayerService
import com.allavia.radioapps.media.PlayerStatus
import com.allavia.radioapps.service.RadioServiceManager
import com.allavia.radioapps.ui.general.Messages
import com.allavia.radioapps.ui.general.NavigationFragment

open class MediaPlayerFragment: NavigationFragment() {

    private var playState: PlayState? = null
    /**
     * Becomes true only when the host is MainActivity with a non-null service; while false,
     * togglePlay retries the binding.
     */
    private var isBoundToService = false

    /**
     * With a null url, togglePlay only shows an error and setState shows the service's status
     * unchanged.
     */
    var url: String? = null
    var currentPosition = 0

    override fun getTitle(): String {
        return ""
    }

    enum class PlayState {
        unset,
        stopped,
        playing,
        failed,
        connecting
    }

    private lateinit var playButton: ImageButton
    private lateinit var debugButton: Button

    private var mediaPlayerService: ExoPlayerService? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        playButton = view.findViewById(R.id.media_play_button)
        playButton.setOnClickListener({
            this.togglePlay()
        })
        playButton.background = null

        debugButton = view.findViewById(R.id.media_debug_button) as Button
        debugButton.setOnClickListener {
            this.debugTapped()
        }

        // Binding must come after playButton is assigned, since the observer calls setState, which
        // draws on it.
        pullInServiceBindings()
        // Draws the default green play icon until the observer delivers a status.
        setState(PlayerStatus.other)
    }

    /**
     * Builds an oval outline with a 5-pixel stroke in the station bar colour.
     */
    fun getButtonBorder(): Drawable {
        val shared = RadioServiceManager.shared
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.OVAL
        drawable.setStroke(5, shared.barColor)
        return drawable
    }

    /**
     * Does nothing unless hosted by MainActivity, and is called again only while unbound, so a
     * second observer is never added.
     */
    private fun pullInServiceBindings() {
        val activity = activity
        if (activity is MainActivity) {
            mediaPlayerService = activity.exoPlayerService
            if (mediaPlayerService != null) {
                isBoundToService = true

                // Look at service state
                val playerStatusLD = mediaPlayerService?.playerStatusLiveData
                // Null statuses are skipped; the observer stops when the view is destroyed.
                playerStatusLD?.observe(viewLifecycleOwner, Observer {it?.let(this::setState)} )
            } else {
                setState(PlayerStatus.other)
            }
        }
    }

    /// The service's player while it has this fragment's url ready, playing or paused
    private val preparedPlayer: MediaPlayer?
        get() = mediaPlayerService?.takeIf {
            // Uris are compared after parsing, so the match is on the parsed form of url.
            url != null && it.uri == Uri.parse(url) &&
                (it.playerStatusLiveData.value == PlayerStatus.playing || it.playerStatusLiveData.value == PlayerStatus.paused)
        }?.mediaPlayer

    /// The position in the active stream, as a fraction of its length
    val activePosition: Double
        get() {
            if (!isFiniteStream) {
                return 0.0
            }
            val player = preparedPlayer ?: return 0.0
            // For example, 30000 ms into a 120000 ms stream gives 0.25; a non-positive duration
            // gives 0.
            return if (player.duration > 0) player.currentPosition.toDouble() / player.duration else 0.0
        }

    /// Efficient way to skip foward and back in current stream
    fun skip(seconds: Int)
    {
        if (!isFiniteStream) {
            return
        }
        val player = preparedPlayer ?: return
        // Seconds are converted to milliseconds and clamped to the stream: at 5000 ms, skip(-10)
        // gives -5000, which is clamped to 0.
        player.seekTo((player.currentPosition + seconds * 1000).coerceIn(0, player.duration))
    }

    /// Skip to a location in the active stream, given as a fraction of its length
    fun seek(location: Double)
    {
        if (!isFiniteStream) {
            return
        }
        val player = preparedPlayer ?: return
        // Location is a fraction of the duration, so 0.5 of 200000 ms seeks to 100000 ms; the
        // value is not clamped here.
        player.seekTo((location * player.duration).toInt())
    }

    /**
     * Subclasses override this to true to enable skip, seek and activePosition.
     */
    open val isFiniteStream: Boolean
        get() = false

    private fun setState(newStatus: PlayerStatus) {
        var status = newStatus
        if (url != null) {
            val uri = mediaPlayerService?.uri
            // A missing service gives a null uri, which also differs, so the button shows as
            // paused.
            if (uri != Uri.parse(url)) {
                status = PlayerStatus.paused
            }
        }

        var icon = R.string.fa_play_circle
        var iconColor = R.color.green

        // Stops any spinner left from a previous connecting state before the new icon is chosen.
        playButton.clearAnimation()

        when (status) {
            PlayerStatus.playing -> {
                icon = R.string.fa_pause_circle
            }

            PlayerStatus.connecting -> {
                icon = R.string.fa_spinner
                // Turns about the button centre once every 2 seconds, at constant speed and
                // without end.
                val rotate = RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f)
                rotate.duration = 2000
                rotate.repeatCount = Animation.INFINITE
                rotate.interpolator = LinearInterpolator()
                playButton.startAnimation(rotate)
            }
            PlayerStatus.error -> {
                icon = R.string.fa_exclamation_circle
                iconColor = R.color.red
            }
            else -> {
            }
        }

        // Without a context the fragment is detached and the icon is left as it was.
        context?.let {
            val placeHolderSymbol = getString(icon)
            playButton.setImageDrawable(FontAwesomeManager.image(it, placeHolderSymbol, 90, it.getColor(iconColor)))
        }
    }

    private fun togglePlay() {
        val url = this.url
        if (url == null) {
            Messages.showError(R.string.station_info_unavailable)
            return
        }

        try {
            if (! isBoundToService) {
                pullInServiceBindings()
            }

            if (isBoundToService) {
                val service = mediaPlayerService ?: return
                val uri = Uri.parse(url)
                // Pauses only when this same uri is playing; paused, stopped or other-station
                // cases all start this url.
                if (service.playerStatusLiveData.value == PlayerStatus.playing && service.uri == uri) {
                    service.pause()
                } else {
                    service.play(uri)
                }
            }
        } catch (error: Exception) {
            Messages.showError(error.localizedMessage ?: "Unable to initialise stream")
            // Shows the error icon, though a later status from the observer redraws the button.
            this.setState(PlayerStatus.error)
        }
    }

    private fun debugTapped() {

    }
}
