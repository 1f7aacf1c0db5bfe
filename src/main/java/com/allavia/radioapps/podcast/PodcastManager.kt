/*
 * Fetches a feed URL on a new thread, parses it and turns an RSS feed into a PodFeed with its
 * Podcast items. The result goes back to the caller's thread as a Message, where the handler
 * unwraps it and calls the callback. Failures, and feeds that are not RSS, arrive as null. A
 * shared instance is offered, though the class keeps no state between calls.
 */
package com.allavia.radioapps.podcast

import android.os.Handler
import android.os.Message
import com.einmalfel.earl.EarlParser
import com.einmalfel.earl.RSSFeed
import java.net.URL

class PodcastManager {

    // Parses the feed on a background thread and reports the result through the handler.
    fun load(url: URL, completed: (PodFeed?) -> Unit) {
        // The no-argument Handler binds to the Looper of the thread that calls load, so load must
        // run on a Looper thread such as the main one, and completed runs there too.
        val handler = object : Handler() {
            override fun handleMessage(msg: Message?) {
                val feed = msg?.obj
                // Only a message carrying a PodFeed counts as success; the empty messages sent on
                // failure have a null obj, so the callback gets null.
                if (feed is PodFeed) {
                    completed(feed)
                } else {
                    completed(null)
                }
            }
        }

        val thread = object : Thread() {
            override fun run() {
                var msg: Message
                try {
                    val connection = url.openConnection()
                    val feed = EarlParser.parse(connection.inputStream, 400)
                    // Any other parsed feed type is reported the same way as a failure.
                    if (feed is RSSFeed) {
                        val podFeed = PodFeed(
                            title = feed.title,
                            description = feed.description,
                            copyright = feed.copyright ?: "",
                            image = feed.image?.url?.toString()
                        )

                        val items: MutableList<Podcast> = mutableListOf()
                        for (entry in feed.items) {
                            // Uses the first media content URL when there is one, falls back to
                            // the entry link, and then to an empty string.
                            val url = entry.media?.contents?.firstOrNull()?.url ?: entry.link
                            // The iTunes summary wins over the plain description; a missing title
                            // or author becomes an empty string, while a missing date stays null.
                            val podcast = Podcast(
                                title = entry.title ?: "",
                                description = entry.itunes?.summary ?: entry.description ?: "",
                                link = url?.toString() ?: "",
                                author = entry.author ?: "",
                                publicationDate = entry.publicationDate,
                            )
                            println(entry.title)
                            items.add(podcast)
                        }
                        // Items are attached after the loop, because the constructor call above
                        // leaves PodFeed with its default empty list.
                        podFeed.items = items
                        msg = handler.obtainMessage(1, podFeed)
                        handler.sendMessage(msg)
                    } else {
                        msg = handler.obtainMessage()
                        handler.sendMessage(msg)
                    }
                } catch (e: Exception) {
                    msg = handler.obtainMessage()
                    handler.sendMessage(msg)
                }
            }
        }
        thread.start()
    }

    companion object {
        val shared = PodcastManager()
    }
}
