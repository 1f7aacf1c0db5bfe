/*
 * Lists a podcast feed: the feed address comes from the radio service settings, PodcastManager
 * loads it, and the result becomes a header entry plus its episodes for the inherited list. The
 * first fetch and every refresh both run updateList, and selecting any entry pushes a
 * PodcastFragment for it.
 */
package com.allavia.radioapps.ui.fragments

import com.allavia.radioapps.R
import com.allavia.radioapps.podcast.PodFeed
import com.allavia.radioapps.podcast.Podcast
import com.allavia.radioapps.podcast.PodcastManager
import com.allavia.radioapps.service.RadioServiceManager
import com.allavia.radioapps.ui.adapters.ListAdapter
import com.allavia.radioapps.ui.adapters.OnItemClickListener
import com.allavia.radioapps.ui.adapters.PodcastAdapter

import java.net.URL

class PodcastListFragment() : ListFragment<Podcast>(){

    /**
     * Last feed delivered by the loader; null until a load completes, which makes the list empty.
     */
    var podFeed: PodFeed? = null

    override fun makeAdapter(listener: OnItemClickListener<Podcast>): ListAdapter<Podcast> {
        return PodcastAdapter(listener)
    }

    override fun fetchList() {
        updateList()
    }

    override fun updateList() {
        val pm = PodcastManager.shared
        val url = RadioServiceManager.shared.podcastURL
        if (url != null) {
            // The refresh indicator stays on until the load callback clears it.
            swipeContainer.isRefreshing = true
            pm.load(URL(url)) {
                podFeed = it
                swipeContainer.isRefreshing = false
                dataUpdated()
            }
        } else {
            // Without a feed URL nothing is loaded and only the indicator is turned off.
            swipeContainer.isRefreshing = false
        }
    }

    private fun dataUpdated() {
        // The feed itself is shown as the first entry, followed by its episodes
        val list = podFeed?.let {
            val podcast = Podcast(it.title, it.description, "", it.copyright, null)
            val list = mutableListOf<Podcast>(podcast)
            list.addAll(it.items)
            list
        } ?: emptyList()
        this.list = list
        // Reapplies the inherited filters to the new list.
        runFilters()
    }


    override fun itemSelected(item: Podcast) {
        super.itemSelected(item)
        // The header entry built from the feed opens a PodcastFragment too.
        push(PodcastFragment(item))
    }

    override fun getTitleId() = R.string.podfeed_title


}
