/*
 * Adapter for podcast rows that inflates one layout, row_podcast, for every position. The view
 * type chosen in getItemViewType sets which parts of that layout are visible when the holder is
 * created. bind then fills in every text field. The play button icon is a Font Awesome glyph
 * tinted with the bar color from RadioServiceManager.
 */
package com.allavia.radioapps.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.allavia.radioapps.R
import com.allavia.radioapps.font.FontAwesomeManager
import com.allavia.radioapps.podcast.Podcast
import com.allavia.radioapps.service.RadioServiceManager

class PodcastAdapter(clickListener: OnItemClickListener<Podcast>) : ListAdapter<Podcast>(clickListener) {


    override fun getItemViewType(position: Int): Int {
        // Only position 0 is a header, and it is bound to list[0]. With five podcasts the first
        // appears as a header showing its title, and the other four appear as cells.
        return if (position == 0) PodcastAdapter.HEADER else PodcastAdapter.CELL
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListAdapter.ItemViewHolder<Podcast> {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_podcast, parent, false)
        // The nested PodcastAdapter.ItemViewHolder is named so that configure and the podcast
        // fields are available, not just the base holder.
        val vh = PodcastAdapter.ItemViewHolder(view)
        // Visibility is set once for each holder. RecyclerView reuses a holder only for the same
        // view type, so bind does not need to reset it.
        vh.configure(viewType)
        return vh
    }

    companion object {

        val HEADER = 0
        val CELL = 1
    }

    class ItemViewHolder(itemView: View) : ListAdapter.ItemViewHolder<Podcast>(itemView) {

        val titleView: TextView
        val nameView: TextView
        val dateView: TextView
        val descriptionView : TextView
        val buttonView: Button

        init {
            titleView = itemView.findViewById(R.id.row_podcast_header)
            descriptionView = itemView.findViewById(R.id.row_podcast_description)
            nameView = itemView.findViewById(R.id.row_podcast_name)
            dateView = itemView.findViewById(R.id.row_podcast_date)
            buttonView = itemView.findViewById(R.id.row_podcast_play_button)

            val c = itemView.context
            if (c != null) {
                val color = RadioServiceManager.shared.barColor
                // The icon is built when the holder is created, so it keeps the bar color from
                // that moment. Holders made later pick up any new color.
                buttonView.background = FontAwesomeManager.image(c, c.getString(R.string.fa_play_circle), 30, color)
            }
        }

        fun configure(viewType: Int) {
            if (viewType == PodcastAdapter.HEADER) {
                titleView.visibility = View.VISIBLE
                nameView.visibility = View.GONE
                buttonView.visibility = View.GONE
                dateView.visibility = View.GONE
            } else {
                titleView.visibility = View.GONE
                nameView.visibility = View.VISIBLE
                buttonView.visibility = View.VISIBLE
                dateView.visibility = View.VISIBLE
            }
        }

        override fun bind(item: Podcast, listener: OnItemClickListener<Podcast>?) {
            super.bind(item, listener)

            // Both title and name get the title, so the header and the cell show it whichever view
            // is visible. The description is shown in both kinds of row.
            titleView.text = item.title
            nameView.text = item.title
            descriptionView.text = item.description

            // A null publication date sets null text, which TextView shows as empty. Otherwise the
            // value's toString is shown.
            dateView.text = item.publicationDate?.toString()
        }
    }

}
