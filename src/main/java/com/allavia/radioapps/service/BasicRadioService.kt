/*
 * Supplies a station's settings, colours and streams to the app and sends listener track requests
 * to the station server. It starts from the StationData passed in, fetches a replacement from the
 * server during construction, swaps it in and calls dataLoaded when it arrives. User details and
 * the chosen substation are kept in AppPreferences rather than in fields, so they outlive this
 * object. Requests go through a Retrofit client whose OkHttp interceptor adds JSON and Basic
 * authentication headers built from the UserData name and password.
 */
package com.allavia.radioapps.service

import android.graphics.Color
import android.util.Base64
import com.google.gson.GsonBuilder
import com.allavia.radioapps.MainActivity
import com.allavia.radioapps.R
import com.allavia.radioapps.model.StationData
import com.allavia.radioapps.model.StationInfo
import com.allavia.radioapps.model.UserData
import com.allavia.radioapps.model.UserDetails
import com.allavia.radioapps.ui.general.AppPreferences
import com.allavia.radioapps.utility.RemoteData
import java.net.URL
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class BasicRadioService(internal var data: StationData, internal var user: UserData): RadioService {
    enum class Errors {
        internalError,
        invalidCredentials,
        noPermission,
        userNotDefined,
        noSubstation,
        serverNotResponding;

        /**
         * Maps each failure kind to a string resource, so the text shown comes from the app's
         * resources.
         */
        fun descriptionId(): Int {
            return when(this) {
                internalError -> R.string.internal_error
                invalidCredentials -> R.string.invalid_credentials
                noPermission -> R.string.no_permission
                userNotDefined -> R.string.request_no_user_preferences_message
                noSubstation -> R.string.error_substation_not_selected
                serverNotResponding -> R.string.error_server_not_responding
            }
        }
    }

    /**
     * Wraps an Errors value; message is looked up on each read and is empty while
     * MainActivity.mainContext is null.
     */
    class ServiceError(internal var value: Errors) {

        val message: String
            get() = MainActivity.mainContext?.getString(value.descriptionId()) ?: ""

        override fun toString(): String {
            return message
        }
    }

    // The station server; the system property radioapps.server points the app at another one
    private val server = System.getProperty("radioapps.server", "https://ids.radiohost.example/")
    /**
     * Retrofit resolves the API paths against this base URL and requires it to end in a slash.
     */
    private val baseURL = "${server}RadioService/"

    /**
     * The four colours are set once in init from the initial data; a later remote fetch does not
     * update them.
     */
    override var backgroundColor: Int = 0
        internal set
    override var barColor: Int = 0
        internal set
    override var barIconColor: Int = 0
        internal set
    override var foregroundColor: Int = 0
        internal set
    /**
     * Invoked only when the remote fetch returns data, and only if it was set before that happens.
     */
    override var dataLoaded: (() -> Unit)? = null

    /**
     * Shared error instances handed to callbacks, one per Errors value.
     */
    companion object {
        var internalError = ServiceError(Errors.internalError)

        var invalidCredentials = ServiceError(Errors.invalidCredentials)

        var noPermission = ServiceError(Errors.noPermission)

        var serverNotResponding = ServiceError(
            Errors.serverNotResponding
        )

        var userNotDefined = ServiceError(
            Errors.userNotDefined
        )

        var noSubstation = ServiceError(
            Errors.noSubstation
        )

        private val USER_PREFERENCES_KEY = "UserDetails"
    }

    /**
     * Stored as an object under USER_PREFERENCES_KEY, and assigning null removes the entry. While
     * AppPreferences.shared is null, writes do nothing and the getter returns null.
     */
    override var userDetails: UserDetails?
        get() {
            return AppPreferences.shared?.getObject(USER_PREFERENCES_KEY, null, UserDetails::class.java)
        }
        set(newValue) {
            if(newValue == null) {
                AppPreferences.shared?.remove(USER_PREFERENCES_KEY)
            } else {
                AppPreferences.shared?.setObject(USER_PREFERENCES_KEY, newValue)
            }
        }

    /**
     * Persisted under substationValue in the same way as userDetails; setting it also clears
     * cachedStation.
     */
    override var activeSubStation: StationInfo?
        get() {
            return AppPreferences.shared?.getObject("substationValue", null, StationInfo::class.java)
        }
        set(value) {
            if(value == null) {
                AppPreferences.shared?.remove("substationValue")
            } else {
                AppPreferences.shared?.setObject("substationValue", value)
            }
            cachedStation = null
        }

    override val isActive: Boolean
        get() = data.active

    override val donationURL: String?
        get() = data.donationsURL

    override val sponsor: StationData.Sponsor?
        get() = data.sponsor

    override fun hasMultiStation(): Boolean {
        return data.hasMultiStation
    }

    override val phoneNumber: String?
        get() = data.stationNumber

    override val about: String?
        get() = data.about

    override val podcastURL: String?
        get() = data.podcastURL

    override val website: String?
        get() = data.website

    override fun showContactTab(): Boolean {
        return data.showContactTab
    }

    private var cachedStation: StationInfo? = null

    /**
     * With multiple stations it matches the saved substation's id, e.g. saved id 3 picks the first
     * stream with substationId 3, while no saved substation gives 0 and so null. Otherwise it
     * returns the first stream, or null if there are none.
     */
    override fun getStationInfo(): StationInfo? {
        if (hasMultiStation()) {
            val substationId = activeSubStation?.substationId ?: 0
            // Zero could be a valid ID but not in this case
            if(substationId > 0) {
                return data.streams.firstOrNull { it.substationId == substationId }
            }
            return null
        } else {
            return data.streams.firstOrNull()
        }
    }

    override fun getSubStations(): List<StationInfo> {
        return this.data.streams
    }

    private val retrofit: Retrofit
    private val api: RadioServiceAPI

    /**
     * Only the exact words usehfm and uselocal are recognised; each rewrites streamURL on the
     * current StationInfo and returns a message even when there is no current station. Any other
     * input changes nothing and returns null.
     */
    override fun applySecret(secret: String): String? {
        var message: String? = null
        if (secret == "usehfm") {
            getStationInfo()?.streamURL = hfmStream
            message = "Switched to hfm stream"
        } else if (secret == "uselocal") {
            getStationInfo()?.streamURL = realStream
            message = "Switched to station stream"
        }
        return message
    }

    /**
     * Built from the server and the UserData name, so each user name has its own data.json.
     */
    fun getRemoteConfiguration(): URL {
        return URL("${server}Radioservice/radioapps/${user.name}/data.json")
    }

    /**
     * Declared after server and before init, so it already exists when init calls fetchSingle.
     */
    private val remoteStationData = RemoteData<StationData>(getRemoteConfiguration(), "data", StationData::class.java)

    /**
     * The stream URL that uselocal restores, taken from the first stream or empty if there is
     * none; it is refreshed when remote data arrives.
     */
    var realStream: String = data.streams.firstOrNull()?.streamURL ?: ""
    val hfmStream = "http://tx.sharp-stream.com/icecast.php?i=harboroughfm.mp3"

    init {
        // Color.parseColor throws on a string it cannot read, so a bad colour value in the initial
        // data stops construction.
        backgroundColor = Color.parseColor(this.data.backgroundColor)
        foregroundColor = Color.parseColor(this.data.foregroundColor)
        barColor = Color.parseColor(this.data.barColor)
        barIconColor = Color.parseColor(this.data.barIconColor)

        // Fetch from network
        remoteStationData.fetchSingle(RemoteData.DataSource.remote) { result: StationData?, error: Error? ->
            if(result != null) {
                // Data is replaced only on success; a null result keeps the initial data, and
                // dataLoaded is not called.
                this.data = result
                // first() throws if the fetched data has no streams.
                realStream = result.streams.first().streamURL ?: ""
                dataLoaded?.invoke()
            }
        }

        val client = OkHttpClient.Builder()
            .addInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    //by header
                    val requestBuilder: Request.Builder = chain.request().newBuilder()
                    requestBuilder.addHeader("Accept", "application/json")
                    // Added to every request: Basic authentication from name:password in Base64
                    // with no line breaks, which a header value cannot contain.
                    requestBuilder.addHeader("Authorization", "Basic " + Base64.encodeToString("${user.name}:${user.password}".toByteArray(), Base64.NO_WRAP))
                    return chain.proceed(requestBuilder.build())
                }
            })
            .build()
        val builder = GsonBuilder()
        retrofit = Retrofit.Builder()
            .baseUrl(baseURL)
            .addConverterFactory(GsonConverterFactory.create(builder.create()))
            .client(client)
            .build()
        // retrofit and api have no initialisers, so they must be assigned here before any request
        // runs.
        api = retrofit.create(RadioServiceAPI::class.java)
    }

    override fun request(
        artist: String,
        track: String,
        message: String,
        callback: RadioService.Callback
    ) {
        // Read once, since each read of userDetails deserialises it from preferences again.
        val userDetails = userDetails
        // Without stored, defined user details, the callback gets userNotDefined and nothing is
        // sent.
        if (userDetails != null && userDetails.isDefined()) {
            val parameters = HashMap<String, String>()
            parameters["SentByUser"] = userDetails.userName
            parameters["SentByNickname"] = userDetails.userNickname
            parameters["SentByPhone"] = userDetails.userNumber
            parameters["Artist"] = artist
            parameters["Track"] = track
            parameters["Message"] = message
            parameters["DeviceID"] = userDetails.deviceId
            parameters["DevicePlatform"] = "Android"
            // Posts the map as the Gson-encoded body. A non-success status and a transport failure
            // both report serverNotResponding, so callers cannot tell them apart.
            api.request(parameters).enqueue(object : retrofit2.Callback<Void> {
                override fun onResponse(call: Call<Void>, response: retrofit2.Response<Void>) {
                    if (response.isSuccessful())
                        callback.ok()
                    else
                        callback.error(serverNotResponding)
                }

                override fun onFailure(call: Call<Void>, t: Throwable) {
                    callback.error(serverNotResponding)
                }
            })
        } else {
            callback.error(userNotDefined)
        }
    }

    override fun message(message: String, callback: RadioService.Callback) {

    }
}
