/*
 * Enumerates the playback states a player can report, including connecting.
 */
package com.allavia.radioapps.media

enum class PlayerStatus {
    other,
    playing,
    paused,
    cancelled,
    ended,
    error,
    connecting,
}
