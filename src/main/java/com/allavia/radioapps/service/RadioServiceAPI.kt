/*
 * Declares the Retrofit endpoints: GETs for StationInfo, for stream 0 or a given stream id, and a
 * POST whose map Gson sends as a JSON body.
 */
package com.allavia.radioapps.service

import com.allavia.radioapps.model.StationInfo
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface RadioServiceAPI {
    @GET("RadioService/StreamData/0")
    fun fetchStationInfo(): Call<StationInfo>

    @GET("RadioService/StreamData/{streamid}")
    fun fetchMultiStationInfo(@Path("streamid") streamid: Int): Call<StationInfo>

    @POST("RadioService/Requests")
    fun request(@Body parameters: Map<String, String>): Call<Void>

}
