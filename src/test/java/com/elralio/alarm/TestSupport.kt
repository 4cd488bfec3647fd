package com.elralio.alarm

import android.app.Application
import android.os.Looper
import com.elralio.alarm.data.ApiService
import com.elralio.backend.BackendServer
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Shared helpers: the backend replacement in-process, and waiting for work that ends on the main looper. */
object TestSupport {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** Points the app at a port where nothing listens, so network calls fail at once. */
    fun noBackend() {
        System.setProperty(ApiService.BASE_URL_PROPERTY, "http://127.0.0.1:9")
    }

    fun startBackend(): BackendServer =
        BackendServer.start(0).also { System.setProperty(ApiService.BASE_URL_PROPERTY, it.baseUrl()) }

    /** Runs the main looper until [done] holds, for up to five seconds. */
    fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            assertTrue("timed out waiting", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** Lets background requests finish and their results land on the main looper. */
    fun settle() {
        repeat(25) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}

/** The AppCompat dialog shown last, and the texts a user reads on it. */
fun latestAlert(): androidx.appcompat.app.AlertDialog? =
    org.robolectric.shadows.ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog

fun androidx.appcompat.app.AlertDialog.messageText(): String =
    findViewById<android.widget.TextView>(android.R.id.message)?.text?.toString() ?: ""

fun androidx.appcompat.app.AlertDialog.titleText(): String =
    findViewById<android.widget.TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString() ?: ""

/** Clicks a dialog button; AlertDialog hands the click on through the main looper. */
fun androidx.appcompat.app.AlertDialog.click(which: Int) {
    getButton(which).performClick()
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
}
