/*
 * Defines what the UI needs from a station service: display colours and station details, saved
 * user and substation choices, the current stream, and track requests. The outcome of a request
 * comes back through Callback, carrying a BasicRadioService.ServiceError on failure. dataLoaded
 * lets a caller react when fresher station data arrives.
 */
package com.allavia.radioapps.service

import com.allavia.radioapps.model.StationData
import com.allavia.radioapps.model.StationInfo
import com.allavia.radioapps.model.UserDetails

interface RadioService {
    /**
     * A callback that passes a value on success; none of the methods declared here use it.
     */
    interface ObjectCallback<T: Any> {
        fun error(error: BasicRadioService.ServiceError)
        fun ok(info: T)
    }
    interface Callback {
        fun error(error: BasicRadioService.ServiceError)
        fun ok()
    }

    val isActive: Boolean

    val backgroundColor: Int
    val foregroundColor: Int
    val barColor: Int
    val barIconColor: Int

    val donationURL: String?

    val sponsor: StationData.Sponsor?

    fun hasMultiStation(): Boolean
    val phoneNumber: String?
    val about : String?
    val podcastURL: String?
    val website: String?
    fun showContactTab(): Boolean


    var userDetails: UserDetails?
    var activeSubStation: StationInfo?

    fun getStationInfo(): StationInfo?
    fun getSubStations(): List<StationInfo>

    var dataLoaded: (() -> Unit)?

    fun request(artist: String, track: String, message: String, callback: Callback)
    fun applySecret(secret: String) : String?
    fun message(message: String, callback: Callback)
}
