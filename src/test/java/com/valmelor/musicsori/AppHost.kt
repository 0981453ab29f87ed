package com.valmelor.musicsori

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.View

import java.time.Duration

import com.valmelor.musicsori.activity.MainActivity
import com.valmelor.musicsori.activity.StartActivity

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

import standin.StandInServer

/**
 * What the device and the outside world do for the app under Robolectric: the stand-in servers,
 * the permissions granted at install, the launcher, and waiting for the app's threads.
 */
object AppHost {
    private val server by lazy { StandInServer() }
    private val controllers = HashMap<Activity, ActivityController<*>>()

    /** The stand-in servers, named in the JVM's proxy settings (each Robolectric sandbox has its own). */
    val standIn: StandInServer get() = server.also { it.useAsProxy() }

    /** Grants the install-time permissions and launches the manifest's launcher activity. */
    fun launch(): StartActivity {
        standIn.requests.clear()
        controllers.clear()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE)
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val launcher = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return show(Robolectric.buildActivity(launcher, intent)) as StartActivity
    }

    /** Starts the activity that [from] last asked for, in front with window focus. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        check(intent.component!!.className == type.name) { "started ${intent.component}" }
        return show(Robolectric.buildActivity(type, intent))
    }

    /** Creates and resumes the activity; as the window manager would, shows its window and gives it focus. */
    private fun <T : Activity> show(controller: ActivityController<T>): T {
        val activity = controller.setup().get()
        controllers[activity] = controller
        activity.window.decorView.viewRootImpl.dispatchAppVisibility(true)
        controller.windowFocusChanged(true)
        return activity
    }

    /** Closes [activity] as the system does: pause, stop and destroy. */
    fun destroy(activity: Activity) {
        controllers.remove(activity)!!.pause().stop().destroy()
    }

    /** Launches the app and taps its start button. */
    fun openMain(): MainActivity {
        val start = launch()
        start.findViewById<View>(R.id.btn_start).performClick()
        return follow(start, MainActivity::class.java)
    }

    /** Runs the main looper, its clock going with real time, until [done] holds; fails after ten seconds. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }
}
