/*
 * Builds the listening screen from the shared RadioServiceManager state. onCreateView inflates the
 * layout, tints every icon with the manager's bar colour, wires the click handlers and then calls
 * setupService, which shows or hides the sponsor card and copies the current station's streamURL
 * into url. A one-shot dataLoaded callback on the manager reruns setupService when data arrives
 * and then clears itself. menuTapped opens and closes the pop-up buttons using the isOpen flag.
 * About and settings close the menu before pushing their page, while power help pushes its page
 * without closing it.
 */
package com.allavia.radioapps.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.TextView

import com.allavia.radioapps.R
import com.allavia.radioapps.font.FontAwesomeManager
import com.allavia.radioapps.model.StationData
import com.allavia.radioapps.model.StationInfo
import com.allavia.radioapps.service.BasicRadioService
import com.allavia.radioapps.service.RadioServiceManager
import com.allavia.radioapps.ui.general.LocalApplication
import com.allavia.radioapps.ui.general.Messages

/**
 * Main listening page of the app, with the share button, the pop-up menu
 * (about, settings, power help) and the sponsor card.
 */
class ListenFragment : MediaPlayerFragment() {

    /**
     * Set both in onCreateView and in setupService. It is null when the manager has no station
     * info, and in that case the no-substation error is shown only when the manager reports
     * several stations.
     */
    private var stationInfo: StationInfo? = null
    /**
     * True while the about, settings and power buttons are visible and clickable. Only menuTapped
     * changes it, and it starts closed.
     */
    private var isOpen: Boolean = false
    private lateinit var sponsorNameTextView: TextView
    private lateinit var sponsorView: View
    private lateinit var sponsorTitleView: TextView
    private var shareButton: ImageButton? = null
    private lateinit var helpButton: ImageButton
    private var playingNowTitle: TextView? = null
    private var playingNowArtist: TextView? = null

    private lateinit var menuButton: ImageButton
    private lateinit var aboutButton: ImageButton
    private lateinit var powerButton: ImageButton
    private lateinit var settingsButton: ImageButton

    private lateinit var openMenu: Animation
    private lateinit var closeMenu: Animation

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout is inflated with no parent, so the root's layout params come from the
        // container the fragment is placed in.
        val view = inflater.inflate(R.layout.fragment_listen, null)
        shareButton = view.findViewById(R.id.listen_share_button)
        aboutButton = view.findViewById(R.id.listen_about_button)
        powerButton = view.findViewById(R.id.listen_power_button)
        settingsButton = view.findViewById(R.id.listen_settings_button)
        menuButton = view.findViewById(R.id.listen_menu_button)
        helpButton = view.findViewById(R.id.listen_help_button)
        sponsorNameTextView = view.findViewById(R.id.listen_sponsor_name)
        sponsorView = view.findViewById(R.id.listen_sponsor_view)
        sponsorTitleView = view.findViewById(R.id.listen_sponsor_title)
        playingNowTitle = view.findViewById(R.id.listen_playing_now_title)
        playingNowArtist = view.findViewById(R.id.listen_playing_now_artist)

        val data = RadioServiceManager.shared
        // Icons are tinted only when a context is attached. The menu and help icons are drawn at
        // 40 and the others at 30; menuTapped redraws the menu icon at the same size.
        context?.let {ctx ->
            shareButton?.setImageDrawable(FontAwesomeManager.image(ctx, getString(R.string.fa_share), 30, data.barColor))
            aboutButton.setImageDrawable(FontAwesomeManager.image(ctx, getString(R.string.fa_info), 30, data.barColor))
            powerButton.setImageDrawable(FontAwesomeManager.image(ctx,getString(R.string.fa_question_circle), 30, data.barColor))
            menuButton.setImageDrawable(FontAwesomeManager.image(ctx, getString(R.string.fa_ellipsis_h), 40, data.barColor))
            settingsButton.setImageDrawable(FontAwesomeManager.image(ctx, getString(R.string.fa_gears), 30, data.barColor))
            helpButton.setImageDrawable(FontAwesomeManager.image(ctx, getString(R.string.fa_question_circle), 40, data.barColor))
        }

        shareButton?.setOnClickListener { shareTapped() }
        menuButton.setOnClickListener { menuTapped() }
        aboutButton.setOnClickListener { aboutTapped() }
        powerButton.setOnClickListener { powerTapped() }
        settingsButton.setOnClickListener { settingsTapped() }
        view.setBackgroundColor(data.backgroundColor)

        playingNowTitle?.setTextColor(data.foregroundColor)
        playingNowArtist?.setTextColor(data.foregroundColor)
        // The callback sets itself to null after its first run, so a later load does not trigger
        // setupService again through it. It is installed before the direct setupService call
        // below, so the sponsor card is filled in now and again once data arrives.
        data.dataLoaded = {
            setupService()
            data.dataLoaded = null
        }
        // setupService, which runs at the end of this method, repeats this same lookup and error
        // check.
        stationInfo = data.getStationInfo()
        stationInfo?.apply {
            url = streamURL
        } ?: run {
            if (data.hasMultiStation()) {
                Messages.showError(BasicRadioService.noSubstation.message)
            }
        }

        openMenu = AnimationUtils.loadAnimation(LocalApplication.context, R.anim.menu_open)
        closeMenu = AnimationUtils.loadAnimation(LocalApplication.context, R.anim.menu_close)

        setupService()
        return view
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Reads the manager's sponsor and current station. A missing sponsor hides the card with GONE,
     * so it also takes no layout space.
     */
    fun setupService(){
        val data = RadioServiceManager.shared
        data.apply {
            sponsor?.apply {
                sponsorNameTextView.text = name
                // Inside apply, this refers to the sponsor, so the click handler receives the
                // sponsor object that was current when the listener was set.
                sponsorView.setOnClickListener { sponsorTapped(this) }
                sponsorView.visibility = View.VISIBLE
            } ?: run {
                sponsorView.visibility = View.GONE
            }
        }

        stationInfo = data.getStationInfo()
        stationInfo?.apply {
            url = streamURL
        } ?: run {
            if (data.hasMultiStation()) {
                Messages.showError(BasicRadioService.noSubstation.message)
            }
        }
    }

    /**
     * Nothing happens if the sponsor is null or the fragment has no activity. Otherwise the card
     * is shown as a dialog tagged "sponsor".
     */
    internal fun sponsorTapped(sponsor:  StationData.Sponsor?) {
        sponsor?.let {
            val sponsorCardFragment = SponsorCardFragment()
            sponsorCardFragment.sponsor = sponsor
            activity?.supportFragmentManager?.let {
                sponsorCardFragment.show(it.beginTransaction(), "sponsor")
            }
        }
    }

    private fun shareTapped(){
        val share = Intent(Intent.ACTION_SEND)
        share.type = "text/plain"
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.appName))
        share.putExtra(Intent.EXTRA_TEXT, "I\'m listening to ${getString(R.string.appName)} via their app!")
        startActivity(Intent.createChooser(share, "Share"))
    }

    private fun aboutTapped(){
        val frag = AboutFragment()
        // These buttons can be tapped only while the menu is open, so this toggle closes the menu
        // before the new page is pushed.
        menuTapped()
        push(frag)
    }

    private fun settingsTapped(){
        val frag = SettingsFragment()
        menuTapped()
        push(frag)
    }

    /**
     * Each call flips the state. Closing makes the three buttons INVISIBLE and unclickable and
     * shows the ellipsis icon. Opening reverses this and shows the close icon.
     */
    private fun menuTapped() {
        val data = RadioServiceManager.shared
        if(isOpen){
            aboutButton.visibility= View.INVISIBLE
            settingsButton.visibility= View.INVISIBLE
            powerButton.visibility= View.INVISIBLE
            aboutButton.isClickable = false
            settingsButton.isClickable = false
            powerButton.isClickable = false
            context?.let { ctx ->
                menuButton.setImageDrawable(FontAwesomeManager.image(ctx, getString(R.string.fa_ellipsis_h), 40, data.barColor))
            }
            isOpen = false
        } else {
            aboutButton.visibility= View.VISIBLE
            settingsButton.visibility= View.VISIBLE
            powerButton.visibility= View.VISIBLE
            aboutButton.isClickable = true
            settingsButton.isClickable = true
            powerButton.isClickable = true
            context?.let { ctx ->
                menuButton.setImageDrawable(FontAwesomeManager.image(ctx, getString(R.string.fa_close), 40, data.barColor))
            }
            isOpen = true
        }
    }

    private fun powerTapped(){
        // Unlike about and settings, this does not call menuTapped, so isOpen stays true and the
        // buttons remain shown.
        push(PowerHelpFragment())
    }
}
