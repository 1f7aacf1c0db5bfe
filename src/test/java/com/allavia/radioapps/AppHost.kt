package com.allavia.radioapps

import android.app.Activity
import android.content.ComponentName
import android.os.Looper
import com.allavia.radioapps.media.ExoPlayerService
import com.allavia.radioapps.service.BasicRadioService
import com.allavia.radioapps.service.RadioServiceManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Does the host's part that Robolectric leaves out, and no more: it binds ExoPlayerService as a
 * phone would, then starts the activity of the manifest's launcher intent.
 */
object AppHost {
    lateinit var controller: ActivityController<Activity>

    fun launch(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        val service = RadioServiceManager.shared as BasicRadioService
        val startData = service.data
        val binder = Robolectric.buildService(ExoPlayerService::class.java).create().get().onBind(null)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, ExoPlayerService::class.java), binder)
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(intent.component!!.className) as Class<Activity>
        controller = Robolectric.buildActivity(launcher, intent).setup()
        val activity = controller.get() as MainActivity
        // the station data that the start fetches (remote, else bundled) has arrived
        waitFor { service.data !== startData }
        return activity
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until [done], while background threads post to it. */
    fun waitFor(done: () -> Boolean) {
        repeat(200) {
            idle()
            if (done()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out")
    }
}
