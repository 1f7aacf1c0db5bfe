/*
 * One feed episode, with empty strings where the source field is missing.
 */
package com.allavia.radioapps.podcast

import java.util.Date

data class Podcast(
    var title: String,
    var description: String,
    var link: String,
    var author: String,
    var publicationDate: Date?
)
