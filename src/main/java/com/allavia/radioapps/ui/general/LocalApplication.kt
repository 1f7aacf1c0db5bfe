/*
 * Publishes the running Application as a global context from onCreate until onTerminate, and
 * Messages reads it to build toasts; outside that span it is null.
 */
package com.allavia.radioapps.ui.general

import android.app.Application
import android.content.Context

open class LocalApplication : Application() {
    companion object {
        var context: Context? = null
            private set
    }

    override fun onCreate() {
        super.onCreate()
        context = this
    }

    override fun onTerminate() {
        context = null
        super.onTerminate()
    }
}
