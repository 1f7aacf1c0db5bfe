/*
 * Walks through the pages reached from the tabs and from the Listen page's menu, each test on a
 * freshly launched app with the bundled station data. Small helpers read the fragment in the main
 * container and tap a view. Tapping runs the main looper so the fragment change lands. Another
 * helper takes the next intent the activity started. Some tests change the shared station data and
 * then reopen a tab so the page rebuilds from it.
 */
package com.allavia.radioapps

import android.Manifest
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.util.Base64
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.allavia.radioapps.font.FontAwesomeManager
import com.allavia.radioapps.service.BasicRadioService
import com.allavia.radioapps.service.RadioServiceManager
import com.allavia.radioapps.ui.form.LabelRow
import com.allavia.radioapps.ui.form.MaximumRule
import com.allavia.radioapps.ui.form.MinimumRule
import com.allavia.radioapps.ui.form.Row
import com.allavia.radioapps.ui.form.WebViewRow
import com.allavia.radioapps.ui.fragments.AboutFragment
import com.allavia.radioapps.ui.fragments.ListenFragment
import com.allavia.radioapps.ui.fragments.NewsFragment
import com.allavia.radioapps.ui.fragments.PodcastListFragment
import com.allavia.radioapps.ui.fragments.PowerHelpFragment
import com.allavia.radioapps.ui.fragments.RequestFragment
import com.allavia.radioapps.ui.fragments.SettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PagesTest {
    private lateinit var activity: MainActivity

    private fun page(): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.fragment_layout)

    private fun tap(id: Int) {
        activity.findViewById<View>(id).performClick()
        AppHost.idle()
    }

    private fun rows(): List<View> {
        val layout = page()!!.requireView().findViewById<LinearLayout>(R.id.object_layout)
        return (0 until layout.childCount).map { layout.getChildAt(it) }
    }

    /**
     * nextStartedActivity removes the intent it returns, so successive calls see successive
     * starts.
     */
    private fun started(): Intent = shadowOf(activity).nextStartedActivity

    @Test
    fun eachTabShowsItsPage() {
        activity = AppHost.launch()
        tap(R.id.navigation_contact); assertTrue(page() is RequestFragment)
        tap(R.id.navigation_news); assertTrue(page() is NewsFragment)
        tap(R.id.navigation_podcast); assertTrue(page() is PodcastListFragment)
        tap(R.id.navigation_listen); assertTrue(page() is ListenFragment)
    }

    @Test
    fun sponsorCardShowsTheSponsorAndOpensItsWebsite() {
        activity = AppHost.launch()
        assertEquals("Market Street Bakery", activity.findViewById<TextView>(R.id.listen_sponsor_name).text)

        tap(R.id.listen_sponsor_view)
        // The sponsor card is a dialog fragment added under the tag sponsor.
        val card = (activity.supportFragmentManager.findFragmentByTag("sponsor") as DialogFragment).requireView()
        assertEquals("Sponsored by", card.findViewById<TextView>(R.id.sponsor_title).text)
        assertNotNull(card.findViewById<ImageView>(R.id.sponsor_image).drawable)
        val website = card.findViewById<TextView>(R.id.sponsor_website)
        website.performClick()
        val intent = started()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://www.radiohost.example/sponsors/bakery", intent.dataString)

        // a website that no app can open leaves the card as it is
        shadowOf(activity.application).checkActivities(true)
        // checkActivities(true) above makes Robolectric throw ActivityNotFoundException for
        // intents no activity resolves, so this empty-site click passes only if the app handles
        // that.
        website.text = ""
        website.performClick()
    }

    @Test
    fun withoutASponsorTheSponsorViewIsHidden() {
        activity = AppHost.launch()
        (RadioServiceManager.shared as BasicRadioService).data.sponsor = null
        // The sponsor was removed after launch, so the tab is tapped again to rebuild the page
        // without it.
        tap(R.id.navigation_listen)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.listen_sponsor_view).visibility)
    }

    @Test
    fun shareOpensAChooserWithTheListeningText() {
        activity = AppHost.launch()
        tap(R.id.listen_share_button)
        val chooser = started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real share intent as its EXTRA_INTENT extra.
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("I'm listening to Allavia Radio via their app!", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun menuShowsAndHidesItsButtonsAndEachOpensItsPage() {
        activity = AppHost.launch()
        val menu = activity.findViewById<ImageButton>(R.id.listen_menu_button)
        val buttons = listOf(R.id.listen_about_button, R.id.listen_settings_button, R.id.listen_power_button)
        // This is the menu button's icon while the menu is open. assertSame requires the app to
        // use the very instance FontAwesomeManager returns for these arguments.
        val close = FontAwesomeManager.image(activity, activity.getString(R.string.fa_close), 40, RadioServiceManager.shared.barColor)
        // At first the buttons are not visible; after the menu is opened and closed again they are
        // INVISIBLE rather than GONE.
        assertTrue(buttons.all { activity.findViewById<View>(it).visibility != View.VISIBLE })

        tap(R.id.listen_menu_button)
        assertTrue(buttons.all { activity.findViewById<View>(it).visibility == View.VISIBLE })
        assertSame(close, menu.drawable)
        tap(R.id.listen_menu_button)
        assertTrue(buttons.all { activity.findViewById<View>(it).visibility == View.INVISIBLE })

        val pages = listOf(AboutFragment::class.java, SettingsFragment::class.java, PowerHelpFragment::class.java)
        // Each pass reopens the menu and pops the page off the back stack, so the next button is
        // tapped from the Listen page again.
        for ((button, pageClass) in buttons.zip(pages)) {
            tap(R.id.listen_menu_button)
            tap(button)
            assertEquals(pageClass, page()!!.javaClass)
            activity.supportFragmentManager.popBackStackImmediate()
            AppHost.idle()
        }
    }

    @Test
    fun aboutListsTheContactsAndTheStatementAndCallsOnceAllowed() {
        activity = AppHost.launch()
        val data = (RadioServiceManager.shared as BasicRadioService).data
        // Appends % and #, which a URL-encoded data load would read as an escape and as the start
        // of a fragment.
        data.about = data.about + " It is 100% #local."
        tap(R.id.listen_menu_button)
        tap(R.id.listen_about_button)
        val rows = rows()
        // The first three rows are the phone number, the website and the donation link, in that
        // order.
        @Suppress("UNCHECKED_CAST")
        assertEquals(listOf("+44 1858 464666", "https://www.radiohost.example/allavia", "https://www.radiohost.example/allavia/donate"),
            rows.take(3).map { (it as LabelRow).value })
        val statement = rows[3] as WebViewRow
        val html = statement.value!!
        assertTrue(html.contains("<h2>About Allavia Radio</h2>"))
        assertTrue(html.contains("Allavia Radio is run by volunteers"))
        // the web view reads the whole page, "%" and "#" included
        val page = shadowOf(statement.contentView.getChildAt(0) as WebView).lastLoadData
        assertEquals("base64", page.encoding)
        assertEquals(html, String(Base64.decode(page.data, Base64.DEFAULT)))

        // Without CALL_PHONE, the first tap only asks for the permission. Robolectric records the
        // request and shows it as a started REQUEST_PERMISSIONS intent.
        rows[0].performClick()
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started().action)
        shadowOf(activity.application).grantPermissions(Manifest.permission.CALL_PHONE)
        // Once the permission is granted, the same tap places the call with a tel: URI built from
        // the row's number.
        rows[0].performClick()
        val call = started()
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:+44 1858 464666", call.dataString)

        rows[2].performClick()
        assertEquals("https://www.radiohost.example/allavia/donate", started().dataString)
        // a website that no app can open leaves the page as it is
        shadowOf(activity.application).checkActivities(true)
        // The website row's view intent now finds no activity, and the test passes only if that
        // failure stays inside the app.
        rows[1].performClick()
    }

    @Test
    fun powerHelpShowsItsPage() {
        activity = AppHost.launch()
        tap(R.id.listen_menu_button)
        tap(R.id.listen_power_button)
        assertTrue((rows().single() as WebViewRow).value!!.contains("Keep the radio playing"))
    }

    @Test
    fun formRowsFollowTheirRules() {
        activity = AppHost.launch()
        tap(R.id.navigation_contact)
        val form = page() as RequestFragment
        val row = form.messageRow
        val seen = mutableListOf<String>()
        row.setOnRowChangedListener(object : Row.RowChangedListener<String> {
            override fun rowChanged(value: String?) { seen.add("changed $value") }
        })
        row.setOnRowInvalidListener(object : Row.RowInvalidListener<String> {
            override fun rowInvalid(value: String?) { seen.add("invalid $value") }
        })
        // Messages must now have between 3 and 5 characters, so the empty form fails.
        row.setLengthRange(3, 5)
        assertFalse(form.validate())

        // This text is reported invalid though it has four characters, so the row does not measure
        // the raw text.
        row.editView.setText(" ab ")
        row.editView.setText("abcdef")
        // An invalid row is painted red, and a valid one in the accent colour.
        assertEquals(activity.getColor(R.color.red), (row.background as ColorDrawable).color)
        assertFalse(form.validate())
        row.editView.setText("abcd")
        // Each invalid edit calls only the invalid listener, and each valid one only the changed
        // listener.
        assertEquals(listOf("invalid  ab ", "invalid abcdef", "changed abcd"), seen)
        assertEquals(activity.getColor(R.color.colorAccent), (row.background as ColorDrawable).color)
        assertTrue(form.validate())
        // new bounds replace the old ones, and no bounds clear them
        row.editView.setText("abcdef")
        // abcdef has six characters: it fails against 3 to 5 but passes against 3 to 10, with no
        // further edit.
        row.setLengthRange(3, 10)
        assertTrue(form.validate())
        row.setLengthRange(null, null)
        row.editView.setText("")
        assertTrue(form.validate())

        val request = form.makeRequestSwitchRow
        // A switch row that may not be null fails while its switch was never set, and passes once
        // the switch is tapped.
        request.setNullable(false)
        assertFalse(form.validate())
        request.setNullable(true)
        assertTrue(form.validate())
        request.setNullable(false)
        request.switch.performClick()
        assertTrue(form.validate())

        // Both bounds are inclusive: 3 passes a minimum of 3, and 5 passes a maximum of 5.
        assertEquals("The value must be at least 3.", MinimumRule(3).validate(2))
        assertNull(MinimumRule(3).validate(3))
        assertEquals("The value must be at most 5.", MaximumRule(5).validate(6))
        assertNull(MaximumRule(5).validate(5))

        val label = LabelRow(activity, "Phone")
        label.setTitleVisibility(View.GONE)
        assertEquals(View.GONE, label.findViewById<View>(R.id.row_label_title).visibility)
    }
}
