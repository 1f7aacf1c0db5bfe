/*
 * Holds one parsed podcast feed's metadata and its list of episodes.
 */
package com.allavia.radioapps.podcast

data class PodFeed(
    var title: String,
    var description: String,
    var copyright: String,
    var image: String?,
    var items: List<Podcast> = listOf(),
)
