/*
 * Sets up process-wide state at launch: it opens AppPreferences, loads the station and user data
 * into a BasicRadioService that becomes the shared RadioServiceManager, and then sets up crash
 * reporting and the Twitter kit.
 */
package com.allavia.radioapps

import android.util.Log
import com.crashlytics.android.Crashlytics
import com.allavia.radioapps.model.StationData
import com.allavia.radioapps.model.UserData
import com.allavia.radioapps.service.BasicRadioService
import com.allavia.radioapps.service.RadioServiceManager
import com.allavia.radioapps.ui.general.AppPreferences
import com.allavia.radioapps.ui.general.LocalApplication
import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig
import io.fabric.sdk.android.Fabric

class MainApplication: LocalApplication() {   
    override fun onCreate() {
        super.onCreate()

        // Runs first because AppPreferences.shared is read further down.
        AppPreferences.initialise(this)

        // When context is null, RadioServiceManager is not initialised here. Each load that
        // returns null falls back to a default-constructed object.
        context?.let {
            val stationData: StationData = StationData.load(it, "data", StationData::class.java) ?: StationData()
            val userData: UserData = StationData.load(it, "user", UserData::class.java) ?: UserData()

            val mgr = BasicRadioService(stationData, userData)
            RadioServiceManager.initialise(mgr)
        }

        val prefs = AppPreferences.shared
        // Crashlytics starts only when no value is stored under disableCrashlyticsKey. Any stored
        // value turns it off.
        if (prefs!!.getString(MainApplication.disableCrashlyticsKey, null) == null) {
            Fabric.with(this, Crashlytics())
        }

        // Sets the Twitter kit to log at debug level with debug mode on before initialising it.
        val config = TwitterConfig.Builder(this)
                .logger(DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(TwitterAuthConfig("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET"))
                .debug(true)
                .build()
        Twitter.initialize(config)
    }

    companion object {
        var disableCrashlyticsKey = "disableCrashlytics"
    }
}
