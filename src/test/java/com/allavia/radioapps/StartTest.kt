/*
 * A Robolectric smoke test of app start-up. Launching shows the Listen fragment with the app name
 * and creates the player service. It also checks the status bar colour and that the bottom
 * navigation holds four tabs in a fixed order.
 */
package com.allavia.radioapps

import android.graphics.Color
import android.widget.TextView
import com.allavia.radioapps.ui.fragments.ListenFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startShowsListenWithTheStationsTabsAndColours() {
        val activity = AppHost.launch()

        assertEquals("Allavia Radio", activity.findViewById<TextView>(R.id.app_name_view).text)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_layout) is ListenFragment)
        assertNotNull(activity.exoPlayerService)
        // The status bar should take the station's orange colour.
        assertEquals(Color.parseColor("#F5A623"), activity.window.statusBarColor)
        val menu = activity.findViewById<BottomNavigationView>(R.id.navigation).menu
        // Compares item ids in menu order, so reordering the tabs fails the test.
        assertEquals(listOf(R.id.navigation_listen, R.id.navigation_contact, R.id.navigation_news, R.id.navigation_podcast),
            (0 until menu.size()).map { menu.getItem(it).itemId })
    }
}
