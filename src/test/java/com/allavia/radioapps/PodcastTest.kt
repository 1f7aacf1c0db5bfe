/*
 * Tests the podcast tab and the episode page against a MockWebServer that serves the bundled test
 * feed, with ShadowMediaPlayer handling playback. openList() queues the feed twice, for the first
 * load and one reload. It then launches the app, points the station's podcast URL at the server
 * and waits for three list items: the feed's header row and two episodes. Each test gets its own
 * server, shut down afterwards.
 */
package com.allavia.radioapps

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.allavia.radioapps.media.PlayerStatus
import com.allavia.radioapps.service.BasicRadioService
import com.allavia.radioapps.service.RadioServiceManager
import com.allavia.radioapps.ui.fragments.ListenFragment
import com.allavia.radioapps.ui.fragments.PodcastFragment
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PodcastTest {
    private val server = MockWebServer()
    private val feed = javaClass.getResource("/podcast/feed.rss")!!.readText()
    private lateinit var activity: MainActivity

    @After
    fun stopServer() = server.shutdown()

    private fun openList(): RecyclerView {
        repeat(2) { server.enqueue(MockResponse().setBody(feed)) }
        activity = AppHost.launch()
        (RadioServiceManager.shared as BasicRadioService).data.podcastURL = server.url("/podcasts.rss").toString()
        activity.findViewById<View>(R.id.navigation_podcast).performClick()
        AppHost.idle()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_list_view)
        AppHost.waitFor { list.adapter!!.itemCount == 3 }
        return list
    }

    private fun row(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Returns null for a hidden view, so a check can tell hidden text from empty text.
     */
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else null }

    @Test
    fun theFeedIsListedUnderItsOwnRowAndPullingReloadsIt() {
        val list = openList()
        val header = row(list, 0)
        assertEquals("Allavia Talks", text(header, R.id.row_podcast_header))
        assertEquals("Conversations from the studio", text(header, R.id.row_podcast_description))
        // The header row has no play button, while episode rows do.
        assertEquals(View.GONE, header.findViewById<View>(R.id.row_podcast_play_button).visibility)

        val episode = row(list, 1)
        assertEquals("The market's 100th year", text(episode, R.id.row_podcast_name))
        assertEquals("Traders remember a century of the Saturday market.", text(episode, R.id.row_podcast_description))
        assertTrue(text(episode, R.id.row_podcast_date)!!.contains("2026"))
        assertEquals(View.VISIBLE, episode.findViewById<View>(R.id.row_podcast_play_button).visibility)
        assertEquals("The town choir gets ready for Christmas.", text(row(list, 2), R.id.row_podcast_description))

        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.fragment_recycler_swipeContainer)
        // The listener is read from the private field because setRefreshing does not call it;
        // invoking it directly acts like a pull.
        val pull = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (pull.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // There are still three items after the second request, so a reload replaces the list
        // rather than adding to it.
        AppHost.waitFor { server.requestCount == 2 && !swipe.isRefreshing }
        assertEquals(3, list.adapter!!.itemCount)
    }

    @Test
    fun anEpisodePagePlaysItsOwnUrlAndSkipsAndSeeks() {
        val episodeUrl = "https://media.radiohost.example/market.mp3"
        // Registers the episode as ten minutes long with a 100 ms preparation delay, which the 200
        // ms idle below covers.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(episodeUrl), ShadowMediaPlayer.MediaInfo(600_000, 100))
        val list = openList()
        row(list, 1).performClick()
        AppHost.idle()
        // Tapping an episode row puts that episode's page in the main container.
        val page = activity.supportFragmentManager.findFragmentById(R.id.fragment_layout) as PodcastFragment
        val view = page.requireView()
        assertEquals("The market's 100th year", text(view, R.id.podcast_name))
        assertEquals("Traders remember a century of the Saturday market.", text(view, R.id.podcast_description))

        view.findViewById<ImageButton>(R.id.media_play_button).performClick()
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofMillis(200))
        val service = activity.exoPlayerService!!
        assertEquals(PlayerStatus.playing, service.playerStatusLiveData.value)
        assertEquals(episodeUrl, service.uri.toString())
        // Kept so positions can be read directly from the player the service made.
        val player = service.mediaPlayer!!

        // Moves the shadow player's clock 10 s on. The page's timer runs on a real thread, hence
        // the real sleep that follows.
        looper.idleFor(Duration.ofSeconds(10))
        Thread.sleep(600) // a tick of the page's timer moves the slider...
        looper.idle()
        val slider = view.findViewById<SeekBar>(R.id.podcast_seekbar)
        assertEquals(3, slider.progress)
        val position = player.currentPosition
        assertTrue(position >= 10_000) // ...and leaves the position alone

        fun tap(button: Int) {
            view.findViewById<ImageButton>(button).performClick()
            looper.idle()
        }
        // Skipping forward moves exactly 20 s from the recorded position.
        tap(R.id.podcast_up_button)
        assertEquals(position + 20_000, player.currentPosition)
        // Two taps back end exactly at 0, so skipping back stops at the start.
        tap(R.id.podcast_down_button)
        tap(R.id.podcast_down_button)
        assertEquals(0, player.currentPosition)

        // a tap at the slider's middle
        val x = slider.paddingLeft + (slider.width - slider.paddingLeft - slider.paddingRight) / 2f
        // A DOWN then an UP at the track's midpoint, inside the paddings. Half of the 600_000 ms
        // episode is the 300_000 expected below.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            slider.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, slider.height / 2f, 0))
        }
        looper.idle()
        assertEquals(300_000, player.currentPosition)
    }

    /**
     * Finds the live threads named ProgressTimer, the name the page's timer thread carries.
     */
    private fun timers() = Thread.getAllStackTraces().keys.filter { it.name == "ProgressTimer" && it.isAlive }.toSet()

    @Test
    fun anEpisodePageSurvivesTheActivitysRecreationAndStopsItsTimer() {
        val list = openList()
        val before = timers()
        row(list, 1).performClick()
        AppHost.idle()
        // Opening the episode page starts exactly one new timer thread.
        val timer = (timers() - before).single()

        // the recreated activity restores the page, then starts again on Listen
        activity = AppHost.controller.recreate().get() as MainActivity
        AppHost.idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_layout) is ListenFragment)
        // Waits at most 2 s for the old page's timer to end; it must be dead afterwards.
        timer.join(2000)
        assertFalse(timer.isAlive)
    }
}
