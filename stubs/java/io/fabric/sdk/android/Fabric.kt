// Stand-in for Fabric, the crash-reporting host (not served): it records and logs the kits that the
// app starts, and reports nothing.
package io.fabric.sdk.android

import android.content.Context
import android.util.Log

object Fabric {
    /** How many times crash reporting was started in this process. */
    var starts = 0
        private set

    fun with(context: Context, vararg kits: Any): Fabric {
        starts++
        Log.i("Fabric", "crash reporting started for ${context.packageName}: ${kits.joinToString { it.javaClass.simpleName }}")
        return this
    }
}
