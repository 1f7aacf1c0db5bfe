/*
 * Shows one podcast episode with its date, title and description, and drives playback through the
 * inherited player with two step buttons and a seek bar. onCreateView finds the views and copies
 * the episode's fields into them, setting the inherited url from the episode's link. It also
 * starts a timer that moves the seek bar to the current position every half second. The bar runs
 * from 0 to sliderMax, so the position and the bar's progress convert by that factor in both
 * directions. The three texts are saved and restored under fixed bundle keys, and onDestroyView
 * stops the timer.
 */
package com.allavia.radioapps.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView

import com.allavia.radioapps.R
import com.allavia.radioapps.font.FontAwesomeManager
import com.allavia.radioapps.podcast.Podcast
import com.allavia.radioapps.service.RadioServiceManager

import java.util.Timer
import kotlin.concurrent.scheduleAtFixedRate
import kotlin.math.roundToInt

class PodcastFragment(val podcast: Podcast? = null) : MediaPlayerFragment() {

    lateinit var dateText: TextView
    lateinit var titleText: TextView
    lateinit var descriptionText: TextView
    lateinit var backButton: ImageButton
    lateinit var forwardButton: ImageButton
    lateinit var slider: SeekBar
    /**
     * Created in onCreateView and cancelled in onDestroyView; the two must stay paired or slider
     * updates continue after the view is gone.
     */
    lateinit var timer: Timer

    /**
     * Resolution of the seek bar: 200 steps over the whole episode, used to scale the played
     * fraction into progress and back.
     */
    val sliderMax = 200

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.podcast, null)

        dateText = view.findViewById(R.id.podcast_date)
        titleText = view.findViewById(R.id.podcast_name)
        descriptionText = view.findViewById(R.id.podcast_description)
        backButton = view.findViewById(R.id.podcast_down_button)
        forwardButton = view.findViewById(R.id.podcast_up_button)
        slider = view.findViewById(R.id.podcast_seekbar)
        slider.max = sliderMax
        val rm = RadioServiceManager.shared
        // Icons need a context; with none attached the buttons keep whatever drawables the layout
        // gave them.
        context?.let {
            backButton.setImageDrawable(FontAwesomeManager.image(it, getString(R.string.fa_step_backward),
                                30, rm.barColor))
            forwardButton.setImageDrawable(FontAwesomeManager.image(it, getString(R.string.fa_step_forward),
                                30, rm.barColor))
        }

        // With no podcast the texts keep their layout contents and url is not assigned; a missing
        // publication date leaves the date text empty.
        podcast?.let {
            dateText.text = it.publicationDate?.toString()
            titleText.text = it.title
            descriptionText.text = it.description
            url = it.link
        }

        // Clearing the backgrounds leaves only the glyph drawable visible on each button.
        backButton.background = null
        forwardButton.background = null

        // Back and forward step by the same amount in opposite directions, -20 and 20.
        backButton.setOnClickListener {
            skip(-20)
        }

        forwardButton.setOnClickListener {
            skip(20)
        }

        slider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Converts the bar step to a fraction: progress 50 gives 50 / 200 = 0.25.
                val location = 1.0 * progress / sliderMax
                // only the user's changes seek: the timer's follow the position
                if (fromUser) seek(location)
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        timer = Timer("ProgressTimer", false)
        // Runs updateSlider on the timer's own thread, first at once and then every 500 ms.
        timer.scheduleAtFixedRate(0, 500) {
            updateSlider()
        }



        return view
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // Null on first creation, so the texts set from podcast in onCreateView stay; the keys
        // must match those written in onSaveInstanceState.
        savedInstanceState?.let {
            dateText.text = it.getString("date")
            titleText.text = it.getString("title")
            descriptionText.text = it.getString("description")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Stores the displayed texts rather than the podcast, so a restored view can show them
        // even when podcast is null.
        outState.putString("date", dateText.text?.toString())
        outState.putString("title", titleText.text?.toString())
        outState.putString("description", descriptionText.text?.toString())
    }

    override fun onDestroyView() {
        // Cancelling before the base teardown stops further updateSlider calls against the old
        // slider.
        timer.cancel()
        super.onDestroyView()
    }

    override val isFiniteStream = true

    fun updateSlider() {
        // Scales the played fraction to bar steps: 0.5 becomes 0.5 × 200 = 100, rounded to the
        // nearest step.
        val progress = (activePosition * sliderMax).roundToInt()
        slider.progress = progress
    }

}
