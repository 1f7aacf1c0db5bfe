/*
 * Describes one stream of a station; setters are module-internal, so outside code only reads.
 */
package com.allavia.radioapps.model

class StationInfo {
    var substationId: Int = 0
        internal set
    var stationName: String? = null
        internal set
    var streamURL: String? = null
        internal set
    var email: String? = null
        internal set
    var twitterURL: String? = null
        internal set
}
