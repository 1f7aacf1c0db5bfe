// Stand-in for Earl, the feed parser (not served): it hands the parsing on to Rome and gives the
// feed's and its items' fields that the podcast list reads.
package com.einmalfel.earl

import com.rometools.modules.itunes.EntryInformation
import com.rometools.modules.itunes.ITunes
import com.rometools.modules.mediarss.MediaEntryModule
import com.rometools.modules.mediarss.MediaModule
import com.rometools.modules.mediarss.types.UrlReference
import com.rometools.rome.feed.rss.Channel
import com.rometools.rome.io.WireFeedInput
import com.rometools.rome.io.XmlReader
import java.io.InputStream
import java.net.URL
import java.util.Date

interface Feed

class RSSImage(val url: URL)

class ItunesItem(val summary: String?)

class MediaContent(val url: URL?)

class MediaItem(val contents: List<MediaContent>)

class RSSItem(
    val title: String?,
    val description: String?,
    val link: String?,
    val author: String?,
    val publicationDate: Date?,
    val itunes: ItunesItem?,
    val media: MediaItem?,
)

class RSSFeed(
    val title: String,
    val description: String,
    val copyright: String?,
    val image: RSSImage?,
    val items: List<RSSItem>,
) : Feed

object EarlParser {
    /** Parses an RSS feed, keeping at most [maxItems] items; other feeds are refused. */
    @JvmStatic
    fun parse(stream: InputStream, maxItems: Int): Feed {
        // Earl also parses Atom feeds into an AtomFeed; this stub throws for anything that Rome
        // does not build as an RSS Channel.
        val channel = WireFeedInput().build(XmlReader(stream)) as? Channel
            ?: throw IllegalArgumentException("Not an RSS feed")
        val items = channel.items.take(maxItems).map { item ->
            val itunes = item.getModule(ITunes.URI) as? EntryInformation
            val media = item.getModule(MediaModule.URI) as? MediaEntryModule
            RSSItem(
                title = item.title,
                description = item.description?.value,
                link = item.link,
                author = item.author,
                publicationDate = item.pubDate,
                itunes = itunes?.let { ItunesItem(it.summary) },
                media = media?.let { MediaItem(it.mediaContents.map { content -> MediaContent((content.reference as? UrlReference)?.url?.toURL()) }) },
            )
        }
        return RSSFeed(
            title = channel.title ?: "",
            description = channel.description ?: "",
            copyright = channel.copyright,
            image = channel.image?.url?.let { RSSImage(URL(it)) },
            items = items,
        )
    }
}
