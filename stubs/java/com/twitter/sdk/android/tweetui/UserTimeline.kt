// Stand-in for the Twitter kit's tweet-ui timeline (not served): loads a user's timeline as JSON
// from <twitter.api>statuses/user_timeline.json, off the main thread.
package com.twitter.sdk.android.tweetui

import android.os.Handler
import android.os.Looper
import org.json.JSONArray
import java.net.URL
import java.net.URLEncoder
import kotlin.concurrent.thread

class Tweet(val text: String, val createdAt: String)

class UserTimeline private constructor(private val screenName: String?) {

    class Builder {
        private var screenName: String? = null

        fun screenName(value: String?) = apply { screenName = value }
        fun build() = UserTimeline(screenName)
    }

    /** Hands the tweets, none when the service can't be read, to [done] on the main thread. */
    internal fun load(done: (List<Tweet>) -> Unit) {
        val handler = Handler(Looper.getMainLooper())
        thread {
            val tweets = try {
                val base = System.getProperty("twitter.api", "https://api.twitter.com/1.1/")
                val name = URLEncoder.encode(screenName ?: "", "UTF-8")
                val json = URL("${base}statuses/user_timeline.json?screen_name=$name").readText()
                val array = JSONArray(json)
                (0 until array.length()).map {
                    val tweet = array.getJSONObject(it)
                    Tweet(tweet.optString("text"), tweet.optString("created_at"))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                emptyList()
            }
            handler.post { done(tweets) }
        }
    }
}
