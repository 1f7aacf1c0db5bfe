/*
 * Shows a station's tweet timeline in a vertical recycler list. The station's twitterURL is used
 * as the account screen name to build a timeline and adapter. If there is no station info or no
 * twitterURL, the list stays empty without an adapter.
 */
package com.allavia.radioapps.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allavia.radioapps.R
import com.allavia.radioapps.service.RadioServiceManager
import com.twitter.sdk.android.tweetui.TweetTimelineRecyclerViewAdapter
import com.twitter.sdk.android.tweetui.UserTimeline

class NewsFragment: Fragment() {
    private var timeline: UserTimeline? = null
    private var adapter: TweetTimelineRecyclerViewAdapter? = null
    private lateinit var listView: RecyclerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val layout = inflater.inflate(R.layout.fragment_recycler_list, container, false)

        listView = layout.findViewById(R.id.recycler_list_view)
        // Requests focus for the list as soon as it is found.
        listView.requestFocus()

        val layoutManager = LinearLayoutManager(activity)
        listView.layoutManager = layoutManager

        val serviceManager = RadioServiceManager.shared
        serviceManager.getStationInfo()?.twitterURL?.let {
            setupTimeline(it)
        }

        return layout
    }

    private fun setupTimeline(twitterURL: String?) {
        // Returns early while the fragment has no activity, which the adapter builder needs.
        val activity = activity ?: return

        // The value is passed as the screen name exactly as stored, with no parsing.
        timeline = UserTimeline.Builder().screenName(twitterURL).build()
        adapter = TweetTimelineRecyclerViewAdapter.Builder(activity)
                .setTimeline(timeline)
                .setViewStyle(R.style.tw__TweetLightWithActionsStyle)
                .build()
        listView.adapter = adapter
    }
}
