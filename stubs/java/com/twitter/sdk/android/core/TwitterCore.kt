// Stand-in for the Twitter kit's core (not served): the configuration the app hands over at start,
// kept and logged; the timeline in tweetui reads the service itself.
package com.twitter.sdk.android.core

import android.content.Context
import android.util.Log

class DefaultLogger(val level: Int)

class TwitterAuthConfig(val consumerKey: String, val consumerSecret: String)

class TwitterConfig private constructor(val context: Context, val logger: DefaultLogger?,
                                        val authConfig: TwitterAuthConfig?, val debug: Boolean) {
    class Builder(private val context: Context) {
        private var logger: DefaultLogger? = null
        private var authConfig: TwitterAuthConfig? = null
        private var debug = false

        fun logger(value: DefaultLogger) = apply { logger = value }
        fun twitterAuthConfig(value: TwitterAuthConfig) = apply { authConfig = value }
        fun debug(value: Boolean) = apply { debug = value }
        fun build() = TwitterConfig(context, logger, authConfig, debug)
    }
}

object Twitter {
    var config: TwitterConfig? = null
        private set

    @JvmStatic
    fun initialize(config: TwitterConfig) {
        this.config = config
        if (config.debug) Log.d("Twitter", "initialised")
    }
}
