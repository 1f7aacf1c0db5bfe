/*
 * Checks the contact page's request form end to end against one MockWebServer, shared by every
 * test in the class. The server is started before any app launch, so the app reads its address.
 * open() launches the app, optionally stores user details and switches to the form. send() taps
 * the form's only button row and returns the text of the toast that follows. The tests cover a
 * successful request, refusals before sending, and the errors for missing details and for a
 * failing server.
 */
package com.allavia.radioapps

import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.allavia.radioapps.model.UserDetails
import com.allavia.radioapps.service.RadioServiceManager
import com.allavia.radioapps.ui.form.ButtonRow
import com.allavia.radioapps.ui.fragments.RequestFragment
import com.google.gson.Gson
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** The station server is played by a MockWebServer that the radioapps.server setting points at. */
@RunWith(RobolectricTestRunner::class)
class ContactTest {
    companion object {
        private val server = MockWebServer()
        private var setting: String? = null

        // before the app starts, which reads the setting
        @BeforeClass @JvmStatic
        fun startServer() {
            server.start()
            // setProperty returns the earlier value, which is kept so the class can put it back
            // when done.
            setting = System.setProperty("radioapps.server", server.url("/").toString())
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            System.setProperty("radioapps.server", setting!!)
            server.shutdown()
        }
    }

    private lateinit var form: RequestFragment

    private fun open(withUser: Boolean = true) {
        // The server lives as long as the class, so this drains requests left by an earlier test.
        // takeRequest with a zero wait returns null once the queue is empty.
        while (server.takeRequest(0, TimeUnit.SECONDS) != null) continue // an earlier test's
        val activity = AppHost.launch()
        if (withUser) {
            RadioServiceManager.shared.userDetails = UserDetails().apply {
                setUserName("Ann Listener"); setUserNickname("Annie"); setUserNumber("07700 900123")
            }
        }
        activity.findViewById<View>(R.id.navigation_contact).performClick()
        AppHost.idle()
        form = activity.supportFragmentManager.findFragmentById(R.id.fragment_layout) as RequestFragment
    }

    private fun send(): String {
        val layout = form.requireView().findViewById<android.widget.LinearLayout>(R.id.object_layout)
        val row = (0 until layout.childCount).map { layout.getChildAt(it) }.filterIsInstance<ButtonRow>().single()
        // Counted before the tap, so the wait below notices a new toast even when older ones were
        // already shown.
        val toasts = ShadowToast.shownToastCount()
        (row.contentView.getChildAt(0) as Button).performClick()
        // The toast appears only after background work posts back to the main looper, hence a wait
        // rather than a single idle.
        AppHost.waitFor { ShadowToast.shownToastCount() > toasts }
        return ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.text_toast).text.toString()
    }

    @Test
    fun aSongRequestIsPostedWithTheStationsAccountAndClearsTheForm() {
        // Queued before launch so the form's post finds a success reply waiting.
        server.enqueue(MockResponse().setResponseCode(200))
        open()
        form.messageRow.editView.setText("Happy birthday Mum!")
        // Turning the switch on reveals the artist and track rows.
        form.makeRequestSwitchRow.switch.performClick()
        assertEquals(View.VISIBLE, form.artistRow.visibility)
        form.artistRow.editView.setText("Queen")
        form.trackRow.editView.setText("Don't Stop Me Now")

        assertEquals(form.getString(R.string.request_sent_message), send())
        val request = server.takeRequest()
        assertEquals("POST", request.method)
        assertEquals("/RadioService/RadioService/Requests", request.path)
        assertEquals("Basic " + Base64.encodeToString("allavia:allavia-station-password".toByteArray(), Base64.NO_WRAP),
            request.getHeader("Authorization"))
        // The device ID differs from device to device, so it is removed before the rest of the
        // JSON body is compared.
        @Suppress("UNCHECKED_CAST")
        val body = Gson().fromJson(request.body.readUtf8(), Map::class.java) as Map<String, String>
        assertEquals(mapOf("SentByUser" to "Ann Listener", "SentByNickname" to "Annie", "SentByPhone" to "07700 900123",
            "Artist" to "Queen", "Track" to "Don't Stop Me Now", "Message" to "Happy birthday Mum!", "DevicePlatform" to "Android"),
            body - "DeviceID")
        // A successful send clears all three text rows.
        assertEquals(listOf("", "", ""), listOf(form.messageRow.value, form.artistRow.value, form.trackRow.value))
    }

    @Test
    fun anEmptyMessageOrARequestWithoutTrackIsRefusedBeforeSending() {
        open()
        // Refused requests never reach the server, so the request count must stay as it was.
        val requests = server.requestCount
        assertEquals(form.getString(R.string.request_no_message_message), send())
        form.makeRequestSwitchRow.switch.performClick()
        form.artistRow.editView.setText("Queen")
        assertEquals(form.getString(R.string.request_no_artist_track_message), send())
        assertEquals(requests, server.requestCount)
    }

    @Test
    fun withoutUserDetailsOrWhenTheServerFailsAnErrorIsShown() {
        open(withUser = false)
        form.messageRow.editView.setText("Hello studio")
        assertEquals(form.getString(R.string.request_no_user_preferences_message), send())

        // With details present the same message is posted. A 500 reply shows the server error and
        // leaves the message in place for another try.
        RadioServiceManager.shared.userDetails = UserDetails().apply { setUserName("Ann"); setUserNumber("0770") }
        server.enqueue(MockResponse().setResponseCode(500))
        assertEquals(form.getString(R.string.error_server_not_responding), send())
        assertEquals("Hello studio", form.messageRow.value)
    }
}
