// Stand-in for the Twitter kit's tweet-ui timeline adapter (not served): one row per tweet of its
// timeline, the text above the date, in the given view style.
package com.twitter.sdk.android.tweetui

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class TweetTimelineRecyclerViewAdapter private constructor(timeline: UserTimeline?, private val style: Int) :
    RecyclerView.Adapter<TweetTimelineRecyclerViewAdapter.TweetViewHolder>() {

    class Builder(private val context: Context) {
        private var timeline: UserTimeline? = null
        private var style = 0

        fun setTimeline(value: UserTimeline?) = apply { timeline = value }
        fun setViewStyle(value: Int) = apply { style = value }
        fun build() = TweetTimelineRecyclerViewAdapter(timeline, style)
    }

    class TweetViewHolder(view: LinearLayout, val textView: TextView, val dateView: TextView) :
        RecyclerView.ViewHolder(view)

    private var tweets = emptyList<Tweet>()

    init {
        timeline?.load {
            tweets = it
            notifyDataSetChanged()
        }
    }

    override fun getItemCount() = tweets.size

    /**
     * The Twitter kit draws each tweet as a full tweet view, with avatar and name; this stub shows
     * only the tweet's text and date.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TweetViewHolder {
        val context = ContextThemeWrapper(parent.context, style)
        val row = LinearLayout(context)
        row.orientation = LinearLayout.VERTICAL
        row.setPadding(24, 16, 24, 16)
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val text = TextView(context)
        val date = TextView(context)
        row.addView(text)
        row.addView(date)
        return TweetViewHolder(row, text, date)
    }

    override fun onBindViewHolder(holder: TweetViewHolder, position: Int) {
        holder.textView.text = tweets[position].text
        holder.dateView.text = tweets[position].createdAt
    }
}
