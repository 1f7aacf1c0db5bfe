/*
 * Exercises the Listen page's play button against Robolectric's ShadowMediaPlayer. A registered
 * stream plays and pauses, a stream that throws shows the error icon, and a missing stream URL
 * shows a toast. icon() builds the drawable each state should show; assertSame passes only when
 * FontAwesomeManager.image returns the same instance for the same glyph, size and colour.
 */
package com.allavia.radioapps

import android.os.Looper
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import com.allavia.radioapps.font.FontAwesomeManager
import com.allavia.radioapps.media.PlayerStatus
import com.allavia.radioapps.service.BasicRadioService
import com.allavia.radioapps.service.RadioServiceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.IOException
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ListenTest {
    private val stream = "https://stream.radiohost.example/allavia.mp3"

    private fun icon(activity: MainActivity, code: Int, color: Int = R.color.green) =
        FontAwesomeManager.image(activity, activity.getString(code), 90, activity.getColor(color))

    @Test
    fun playShowsTheSpinnerThenPlaysTheStreamAndASecondTapPauses() {
        // Registers the stream as one hour long with a 200 ms preparation delay, so idling 300 ms
        // below lets prepareAsync complete.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), ShadowMediaPlayer.MediaInfo(3_600_000, 200))
        val activity = AppHost.launch()
        val play = activity.findViewById<ImageButton>(R.id.media_play_button)

        play.performClick()
        // While the player prepares, the status is connecting, which the button shows as the
        // spinner.
        assertSame(icon(activity, R.string.fa_spinner), play.drawable)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val service = activity.exoPlayerService!!
        assertEquals(PlayerStatus.playing, service.playerStatusLiveData.value)
        assertEquals(stream, service.uri.toString())
        assertSame(icon(activity, R.string.fa_pause_circle), play.drawable)

        play.performClick()
        assertEquals(PlayerStatus.paused, service.playerStatusLiveData.value)
        assertSame(icon(activity, R.string.fa_play_circle), play.drawable)
    }

    @Test
    fun aStreamThatFailsShowsTheErrorIcon() {
        // setDataSource throws at once, so play() publishes error during the click and no idling
        // is needed.
        ShadowMediaPlayer.addException(DataSource.toDataSource(stream), IOException("stream refused"))
        val activity = AppHost.launch()
        val play = activity.findViewById<ImageButton>(R.id.media_play_button)

        play.performClick()
        assertEquals(PlayerStatus.error, activity.exoPlayerService!!.playerStatusLiveData.value)
        assertSame(icon(activity, R.string.fa_exclamation_circle, R.color.red), play.drawable)
    }

    @Test
    fun noStreamUrlShowsTheErrorToast() {
        val activity = AppHost.launch()
        (RadioServiceManager.shared as BasicRadioService).data.streams.first().streamURL = null
        // The stream URL was cleared after launch, so the tab is tapped again to make the page
        // read the changed data.
        activity.findViewById<android.view.View>(R.id.navigation_listen).performClick()
        AppHost.idle()

        activity.findViewById<ImageButton>(R.id.media_play_button).performClick()
        // The app's toast uses its own view, whose text is read from text_toast.
        val toast = ShadowToast.getLatestToast().view!!
        assertEquals(activity.getString(R.string.station_info_unavailable), toast.findViewById<TextView>(R.id.text_toast).text)
    }
}
