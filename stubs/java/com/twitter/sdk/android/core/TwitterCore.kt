// Stand-in for the Twitter kit's core (not served): it takes the configuration that the app hands
// over at start and logs it; the timeline in tweetui reads the service itself.
package com.twitter.sdk.android.core

import android.content.Context
import android.util.Log

class DefaultLogger(level: Int)

class TwitterAuthConfig(consumerKey: String, consumerSecret: String)

class TwitterConfig private constructor(val debug: Boolean) {
    class Builder(context: Context) {
        private var debug = false

        fun logger(value: DefaultLogger) = this
        fun twitterAuthConfig(value: TwitterAuthConfig) = this
        fun debug(value: Boolean) = apply { debug = value }
        fun build() = TwitterConfig(debug)
    }
}

object Twitter {
    @JvmStatic
    fun initialize(config: TwitterConfig) {
        if (config.debug) Log.d("Twitter", "initialised")
    }
}
