/*
 * Robolectric tests of the settings screen, which is reached from Listen through the menu button
 * and then the settings button. Leaving settings by back navigation stores the user details. The
 * crash-reporting switch decides whether the next application start counts a crash-reporting
 * start. Tapping a substation row marks, stores and plays that station, and a secret nickname
 * switches the stream. Each test launches its own activity into `activity`, which the helpers use.
 * The rows helper returns the form's children in layout order, so the indexes the tests use (1, 6,
 * 8, 10) are tied to the form's layout.
 */
package com.allavia.radioapps

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.allavia.radioapps.font.FontAwesomeManager
import com.allavia.radioapps.model.StationInfo
import com.allavia.radioapps.model.UserDetails
import com.allavia.radioapps.service.BasicRadioService
import com.allavia.radioapps.service.RadioServiceManager
import com.allavia.radioapps.ui.form.HeaderRow
import com.allavia.radioapps.ui.form.LabelRow
import com.allavia.radioapps.ui.fragments.ListenFragment
import com.allavia.radioapps.ui.fragments.SettingsFragment
import com.allavia.radioapps.ui.general.AppPreferences
import io.fabric.sdk.android.Fabric
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private lateinit var activity: MainActivity
    /**
     * A getter, so it always reads the service that is current at that moment.
     */
    private val service get() = RadioServiceManager.shared as BasicRadioService

    private fun openSettings(): SettingsFragment {
        // The menu button is clicked before the settings button, and then idle lets the fragment
        // transaction finish before the fragment is looked up.
        activity.findViewById<ImageButton>(R.id.listen_menu_button).performClick()
        activity.findViewById<ImageButton>(R.id.listen_settings_button).performClick()
        AppHost.idle()
        return activity.supportFragmentManager.findFragmentById(R.id.fragment_layout) as SettingsFragment
    }

    private fun leave() {
        // Leaving through back navigation is what makes the screen store the edited details and
        // apply a nickname.
        activity.onBackPressedDispatcher.onBackPressed()
        AppHost.idle()
    }

    private fun rows(settings: SettingsFragment) = settings.requireView().findViewById<LinearLayout>(R.id.object_layout)
        .let { layout -> (0 until layout.childCount).map { layout.getChildAt(it) } }

    /**
     * Reads the custom view of the latest toast; the !! throws if that toast has no view.
     */
    private fun toast() = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.text_toast).text.toString()

    @Test
    fun userDetailsAreStoredOnLeavingAndShownAgain() {
        activity = AppHost.launch()
        openSettings().apply {
            userNameRow.editView.setText("Ann Listener")
            userNicknameRow.editView.setText("Annie")
            phoneNumberRow.editView.setText("07700 900123")
        }
        leave()
        // The details are read from the service after leaving, which shows they were stored there
        // rather than only typed into the form.
        val stored = service.userDetails!!
        assertEquals(listOf("Ann Listener", "Annie", "07700 900123"), listOf(stored.userName, stored.userNickname, stored.userNumber))

        openSettings().apply {
            assertEquals(listOf("Ann Listener", "Annie", "07700 900123"), listOf(userNameRow.value, userNicknameRow.value, phoneNumberRow.value))
        }

        // a stored map of such details reads back
        AppPreferences.shared!!.setMap("listeners", mapOf("ann" to stored))
        // getMap is given the element class so each value is read back as a UserDetails.
        assertEquals("Annie", AppPreferences.shared!!.getMap("listeners", UserDetails::class.java)["ann"]!!.userNickname)
    }

    @Test
    fun crashReportingSwitchIsFollowedByTheNextStartAndTheInfoRowsOpenDialogs() {
        activity = AppHost.launch()
        val settings = openSettings()
        val switch = settings.crashlyticsRow.switch
        assertEquals(activity.getString(R.string.settings_crash_enabled_title), switch.text)

        // Clicking the switch turns it off, and its label switches to the disabled title.
        switch.performClick()
        assertEquals(activity.getString(R.string.settings_crash_disabled_title), switch.text)
        val starts = Fabric.starts
        activity.application.onCreate()
        // Re-running the application's onCreate while the switch is off must leave the start count
        // unchanged.
        assertEquals(starts, Fabric.starts)

        switch.performClick()
        assertEquals(activity.getString(R.string.settings_crash_enabled_title), switch.text)
        activity.application.onCreate()
        // With the switch back on, the same restart adds exactly one start.
        assertEquals(starts + 1, Fabric.starts)

        val rows = rows(settings)
        // Row 1 opens the privacy dialog and row 6 the crash-reporting dialog, checked through the
        // latest dialog's title.
        rows[1].performClick()
        assertEquals(activity.getString(R.string.settings_privacy_alert_title), dialogTitle())
        rows[6].performClick()
        assertEquals(activity.getString(R.string.settings_crashlytics_alert_title), dialogTitle())
    }

    private fun dialogTitle() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString()

    @Test
    fun substationsAreListedAndTheChosenOneIsMarkedStoredAndPlayed() {
        activity = AppHost.launch()
        // The service's data is changed after launch, so the two substations exist only for this
        // test.
        service.data.hasMultiStation = true
        service.data.streams = listOf(1, 2).map { id ->
            StationInfo().apply { substationId = id; stationName = "Station $id"; streamURL = "https://stream.radiohost.example/$id.mp3" }
        }
        // Going to Listen with several stations and none chosen must show the not-selected toast.
        activity.findViewById<View>(R.id.navigation_listen).performClick()
        AppHost.idle()
        assertEquals(activity.getString(R.string.error_substation_not_selected), toast())

        val settings = openSettings()
        val rows = rows(settings)
        assertEquals(activity.getString(R.string.settings_substation_section_title), (rows[8] as HeaderRow).value)
        // Row 10 is expected to be the row for the second substation (id 2).
        val second = rows[10] as LabelRow
        second.performClick()
        assertEquals(2, service.activeSubStation!!.substationId)
        val check = FontAwesomeManager.image(activity, activity.getString(R.string.fa_check), 30, service.barColor)
        // assertSame needs FontAwesomeManager.image to return the same instance for the same icon,
        // size and colour.
        assertSame(check, accessory(second).drawable)

        leave()
        val player = activity.supportFragmentManager.findFragmentById(R.id.fragment_layout) as ListenFragment
        // Once settings is left, the player uses the chosen substation's stream.
        assertEquals("https://stream.radiohost.example/2.mp3", player.url)

        // reopening with a stored substation marks it again
        assertSame(check, accessory(rows(openSettings())[10] as LabelRow).drawable)
    }

    /**
     * The checkmark is the first child of the row's first child, a RelativeLayout.
     */
    private fun accessory(row: LabelRow) = (row.getChildAt(0) as RelativeLayout).getChildAt(0) as ImageView

    @Test
    fun secretNicknamesSwitchTheStreamWhenLeavingSettings() {
        // before the station data has loaded, the station stream is the bundled one
        assertEquals("Switched to station stream", service.applySecret("uselocal"))
        assertEquals("https://stream.radiohost.example/allavia.mp3", service.getStationInfo()!!.streamURL)
        activity = AppHost.launch()
        openSettings().userNicknameRow.editView.setText("usehfm")
        leave()
        assertEquals("Switched to hfm stream", toast())
        // "usehfm" points the station info at the service's hfmStream.
        assertEquals(service.hfmStream, service.getStationInfo()!!.streamURL)

        openSettings().userNicknameRow.editView.setText("uselocal")
        leave()
        assertEquals("Switched to station stream", toast())
        assertEquals("https://stream.radiohost.example/allavia.mp3", service.getStationInfo()!!.streamURL)
    }
}
