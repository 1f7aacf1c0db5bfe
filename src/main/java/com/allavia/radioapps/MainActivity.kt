/*
 * Runs the app's single screen: a bottom navigation bar whose menu items map to fragment
 * factories, themed from the colours of RadioServiceManager.shared, plus a binding to
 * ExoPlayerService. onCreate builds the themed views, registers the tabs, shows the listen
 * fragment and then binds to the service. MainActivityConnection fills exoPlayerService and
 * isServiceBound once the binding connects, and forwards each player status into
 * playerStatusLiveData. onDestroy unbinds only if a binding was made.
 */
package com.allavia.radioapps

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.PowerManager
import android.view.MenuItem
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.allavia.radioapps.font.FontAwesomeManager
import com.allavia.radioapps.media.ExoPlayerService
import com.allavia.radioapps.media.PlayerStatus
import com.allavia.radioapps.service.RadioServiceManager
import com.allavia.radioapps.ui.activity.FragmentActivity
import com.allavia.radioapps.ui.fragments.ListenFragment
import com.allavia.radioapps.ui.fragments.NewsFragment
import com.allavia.radioapps.ui.fragments.PodcastListFragment
import com.allavia.radioapps.ui.fragments.RequestFragment
import com.allavia.radioapps.ui.fragments.SettingsFragment

class MainActivity : FragmentActivity() {

    protected interface FragmentSource {
        fun makeFragment(): Fragment
    }

    private var mTextMessage: TextView? = null
    private var navigation: BottomNavigationView? = null
    private var logoView: ImageView? = null
    /**
     * Filled only by addTab, keyed by menu item id; a selected item without an entry leaves the
     * current fragment in place.
     */
    private val fragments = HashMap<Int, FragmentSource>()

    private val mOnNavigationItemSelectedListener = object : BottomNavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            val fragmentSource = fragments[item.itemId]
            var fragment: Fragment? = null
            if (fragmentSource != null) {
                fragment = fragmentSource.makeFragment()
            }
            if (fragment != null) {
                setFragment(fragment)
            }
            // Returns true even when no fragment was made, so the item is still shown as selected.
            return true
        }
    }

    /**
     * The same connection object is passed to bindService and unbindService, which need the same
     * instance to match.
     */
    private val connection = MainActivityConnection(this)

    /**
     * Set by MainActivityConnection when the binding connects and set back to null when it
     * disconnects unexpectedly.
     */
    var exoPlayerService: ExoPlayerService? = null
        internal set
    /**
     * Internal and mutable so MainActivityConnection can push statuses; other code reads them
     * through the read-only playerStatusLiveData.
     */
    internal val _playerStatusLiveData = MutableLiveData<PlayerStatus>()
    val playerStatusLiveData: LiveData<PlayerStatus>
        get() = _playerStatusLiveData
    var isServiceBound: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        mainActivity = this
        // Assigned before super.onCreate, so the base class already has the frame id during its
        // own onCreate.
        this.frameId = R.id.fragment_layout

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)
        mTextMessage = findViewById(R.id.message)
        navigation = findViewById(R.id.navigation)
        navigation?.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)

        logoView = findViewById(R.id.main_image_view)
        // The logo is replaced only when the resource string is exactly "yes"; otherwise the
        // layout's own image stays.
        if (getString(R.string.use_logo) == "yes") {
            logoView?.setImageDrawable(getDrawable(R.drawable.logo))
        }
        val radioService = RadioServiceManager.shared

        findViewById<TextView>(R.id.app_name_view).text = getString(R.string.appName)
        findViewById<TextView>(R.id.app_message).setTextColor(radioService.barIconColor)

        val window = this.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = radioService.barColor
        navigation?.setBackgroundColor(radioService.barColor)
        val colors = intArrayOf(radioService.barIconColor, radioService.barIconColor)
        // Row 0 is {enabled, not checked}, because a negated attribute means that state must be
        // absent, and row 1 is {enabled, checked}. Both rows map to barIconColor, so selected and
        // unselected labels share one colour.
        val states = Array(2) {
            intArrayOf(
                    android.R.attr.state_enabled,
                    (if (it > 0) android.R.attr.state_checked else -android.R.attr.state_checked)
            )
        }
        val colorList = ColorStateList(states, colors)
        navigation?.itemTextColor = colorList
        val decorView = window.decorView
        decorView.rootView.setBackgroundColor(radioService.backgroundColor)

        // Must run after setContentView: addTab returns early when navigation was not found.
        setupTabs()
        bindToService()

        // Report when the app is still subject to battery optimizations
        val power = this.applicationContext.getSystemService(Context.POWER_SERVICE) as? PowerManager
        if (power != null && !power.isIgnoringBatteryOptimizations(this.applicationContext.packageName)) {
            print("Ignoring battery optimizations.")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isServiceBound) {
            this.applicationContext.unbindService(connection)
        }
    }

    fun bindToService() {
        // Skips binding when a service is already connected.
        if (exoPlayerService == null) {
            val service = ExoPlayerService.newIntent(this)

            // BIND_AUTO_CREATE creates the service if it is not running. The application context
            // is used here and in onDestroy, so both calls go through the same context.
            isServiceBound = this.applicationContext.bindService(service, connection, BIND_AUTO_CREATE)
        }
    }

    internal fun stopAudioService() {
        // Only pauses playback. MainActivityConnection calls this when the service reports
        // cancelled.
        exoPlayerService?.pause()
    }

    companion object {
        /**
         * Holds the most recently created activity, which mainContext reads.
         */
        private var mainActivity: MainActivity? = null

        val mainContext: Context?
            get() = mainActivity?.applicationContext

        /**
         * Each call builds a new fragment, so selecting a tab again replaces the current fragment
         * with a fresh instance.
         */
        private val listenSource = object : FragmentSource {
            override fun makeFragment(): Fragment {
                return ListenFragment()
            }
        }

        private val requestSource = object : FragmentSource {
            override fun makeFragment(): Fragment {
                return RequestFragment()
            }
        }

        private val newsSource = object : FragmentSource {
            override fun makeFragment(): Fragment {
                return NewsFragment()
            }
        }

        private val settingsSource = object : FragmentSource {
            override fun makeFragment(): Fragment {
                return SettingsFragment()
            }
        }

        private val podcastSource = object : FragmentSource {
            override fun makeFragment(): Fragment {
                return PodcastListFragment()
            }
        }
    }

    private fun addTab(menuId: Int, fragmentSource: FragmentSource, @StringRes fontAwesomeCode: Int) {
        val navigation = this.navigation ?: return
        val originalIcon = navigation.menu.findItem(menuId)
        // Swaps the menu item's icon for a FontAwesome glyph drawn at size 30 in the bar icon
        // colour, then registers the factory for that item.
        originalIcon.icon = FontAwesomeManager.image(this, getString(fontAwesomeCode), 30, RadioServiceManager.shared.barIconColor)
        fragments[menuId] = fragmentSource
    }

    private fun setupTabs() {
        val radioService = RadioServiceManager.shared
        addTab(R.id.navigation_listen, listenSource, R.string.fa_volume_up)
        if (radioService.showContactTab()) {
            addTab(R.id.navigation_contact, requestSource, R.string.fa_envelope)
        }
        // The news tab needs station info with a non-empty twitterURL. Missing station info or a
        // null or empty URL removes the item from the menu.
        if (!radioService.getStationInfo()?.twitterURL.isNullOrEmpty()) {
            addTab(R.id.navigation_news, newsSource, R.string.fa_newspaper_o)
        } else {
            setTabVisibility(R.id.navigation_news, false)
        }
        if (radioService.podcastURL != null) {
            addTab(R.id.navigation_podcast, podcastSource, R.string.fa_podcast)
        } else {
            setTabVisibility(R.id.navigation_podcast, false)
        }
        // The listen fragment is shown first, whatever tabs were added.
        setFragment(listenSource.makeFragment())
    }

    /**
     * Only false has an effect: it removes the item from the menu. True leaves the menu unchanged.
     */
    protected fun setTabVisibility(id: Int, value: Boolean) {
        if (value == false) {
            val menu = navigation?.menu
            menu?.removeItem(id)
        }
    }
}
