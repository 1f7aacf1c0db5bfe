/*
 * Robolectric tests of how the app loads its station data over HTTPS. The checks are that it
 * fetches the data, saves a copy under filesDir and shows it on Listen, and that it falls back to
 * the bundled data when the server answers 500. The companion starts one MockWebServer for the
 * whole class, with a localhost certificate that only the test trusts. Its dispatcher serves an
 * edited data.json with whatever code `status` holds at that moment. A system property points the
 * app at this server, and stopServer restores that property and the default socket factory.
 * `status` must be back at 200 after every test, which is why the fallback test resets it in
 * finally.
 */
package com.allavia.radioapps

import android.widget.TextView
import com.allavia.radioapps.model.StationInfo
import com.allavia.radioapps.service.BasicRadioService
import com.allavia.radioapps.service.RadioServiceManager
import com.allavia.radioapps.ui.fragments.ListenFragment
import com.allavia.radioapps.utility.RemoteData
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.conscrypt.Conscrypt
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory

/** The station server, over HTTPS, is played by a MockWebServer that the radioapps.server setting points at. */
@RunWith(RobolectricTestRunner::class)
class RemoteDataTest {
    companion object {
        private val server = MockWebServer()
        private var setting: String? = null
        /**
         * Captured when the class loads, before startServer replaces it, so stopServer can put it
         * back.
         */
        private val defaultFactory: SSLSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory()
        /**
         * The served data is the bundled asset with the sponsor and stream file swapped. Seeing
         * "Riverside Garage" or allavia-hd.mp3 therefore proves the data came from the server,
         * while "Market Street Bakery" or allavia.mp3 means the bundled copy was used.
         */
        private val remote = File("src/main/assets/json/data.json").readText()
            .replace("Market Street Bakery", "Riverside Garage").replace("allavia.mp3", "allavia-hd.mp3")
        /**
         * The dispatcher reads this on each request, so a change applies to the next fetch only.
         */
        var status = 200

        @BeforeClass @JvmStatic
        fun startServer() {
            // both ends use Conscrypt, the TLS provider that Robolectric puts first for the app
            val certificate = HeldCertificate.Builder().addSubjectAlternativeName("localhost").build()
            // The server presents the held certificate's key, and the client trusts exactly that
            // certificate.
            val serverKeys = HandshakeCertificates.Builder().heldCertificate(certificate).build().keyManager
            val trusted = HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate).build().trustManager
            // The false argument asks MockWebServer not to act as a tunnelling proxy.
            server.useHttps(SSLContext.getInstance("TLS", Conscrypt.newProvider()).apply { init(arrayOf(serverKeys), null, null) }.socketFactory, false)
            // This replaces the process-wide default, so every HttpsURLConnection trusts only the
            // test certificate until stopServer runs.
            HttpsURLConnection.setDefaultSSLSocketFactory(
                SSLContext.getInstance("TLS", Conscrypt.newProvider()).apply { init(null, arrayOf(trusted), null) }.socketFactory)
            server.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = when (request.path) {
                    "/Radioservice/radioapps/allavia/data.json" -> MockResponse().setResponseCode(status).setBody(remote)
                    "/streams.json" -> MockResponse().setBody("""[{"stationname": "Allavia North", "streamurl": "https://stream.radiohost.example/north.mp3"}]""")
                    else -> MockResponse().setResponseCode(404)
                }
            }
            server.start()
            // setProperty returns the previous value, which is kept so stopServer can restore it.
            setting = System.setProperty("radioapps.server", server.url("/").toString())
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            System.setProperty("radioapps.server", setting!!)
            HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory)
            server.shutdown()
        }
    }

    /**
     * A getter, so the file is resolved against the current test's application each time it is
     * read.
     */
    private val saved get() = File(RuntimeEnvironment.getApplication().filesDir, "data")

    @Test
    fun theStationDataIsFetchedSavedAndShownOnListen() {
        val activity = AppHost.launch()
        assertEquals("Riverside Garage", activity.findViewById<TextView>(R.id.listen_sponsor_name).text)
        val listen = activity.supportFragmentManager.findFragmentById(R.id.fragment_layout) as ListenFragment
        assertEquals("https://stream.radiohost.example/allavia-hd.mp3", listen.url)
        assertTrue(saved.readText().contains("Riverside Garage"))
    }

    @Test
    fun whenTheServerFailsTheBundledDataIsUsed() {
        status = 500
        try {
            // Running onCreate again repeats the app's start-up fetch, this time against the 500
            // response.
            RuntimeEnvironment.getApplication().onCreate()
            val activity = AppHost.launch()
            assertEquals("Market Street Bakery", activity.findViewById<TextView>(R.id.listen_sponsor_name).text)
            assertEquals("https://stream.radiohost.example/allavia.mp3", (RadioServiceManager.shared as BasicRadioService).realStream)
        } finally {
            status = 200
        }
    }

    @Test
    fun aFetchedListReadsBackTheSameFromItsSavedCopy() {
        // The arguments are the endpoint, "streams" as the name the copy is saved under, and the
        // element class each JSON object is read into.
        val streams = RemoteData(URL(server.url("/streams.json").toString()), "streams", StationInfo::class.java)
        var fetched: List<StationInfo>? = null
        streams.fetch(RemoteData.DataSource.remote) { list, _ -> fetched = list }
        // The fetch callbacks are asynchronous, so each read is awaited by polling before the next
        // step.
        AppHost.waitFor { fetched != null }
        var saved: List<StationInfo>? = null
        streams.fetch(RemoteData.DataSource.saved) { list, _ -> saved = list }
        AppHost.waitFor { saved != null }
        for (list in listOf(fetched!!, saved!!)) {
            // Names and URLs are joined into one list, so this expects exactly one station in both
            // the fetched list and the saved list.
            assertEquals(listOf("Allavia North", "https://stream.radiohost.example/north.mp3"), list.map { it.stationName } + list.map { it.streamURL })
        }
    }
}
