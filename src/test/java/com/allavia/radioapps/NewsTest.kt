/*
 * Checks that the News tab shows the station's timeline as served by a MockWebServer, which the
 * twitter.api system property points to. The property is set before launch. The finally block
 * restores it and shuts the server down, even when an assertion fails.
 */
package com.allavia.radioapps

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NewsTest {
    @Test
    fun theNewsTabListsTheStationsTimeline() {
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("""[
            {"text": "Road closed on Mill Lane until Friday", "created_at": "Thu Dec 17 08:15:00 +0000 2026"},
            {"text": "Carols live from the square tonight", "created_at": "Wed Dec 16 17:00:00 +0000 2026"}]"""))
        // The earlier value returned here is the one the finally block restores.
        val setting = System.setProperty("twitter.api", server.url("/1.1/").toString())
        try {
            val activity = AppHost.launch()
            activity.findViewById<View>(R.id.navigation_news).performClick()
            AppHost.idle()
            val list = activity.findViewById<RecyclerView>(R.id.recycler_list_view)
            // The timeline loads off the main thread, so this waits until both rows are laid out.
            AppHost.waitFor { list.childCount == 2 }

            assertEquals("/1.1/statuses/user_timeline.json?screen_name=allaviaradio", server.takeRequest().path)
            val rows = (0 until 2).map { list.getChildAt(it) as LinearLayout }
            assertEquals(listOf("Road closed on Mill Lane until Friday", "Thu Dec 17 08:15:00 +0000 2026"),
                (0 until 2).map { (rows[0].getChildAt(it) as TextView).text.toString() })
            assertEquals("Carols live from the square tonight", (rows[1].getChildAt(0) as TextView).text.toString())
        } finally {
            System.setProperty("twitter.api", setting)
            server.shutdown()
        }
    }
}
