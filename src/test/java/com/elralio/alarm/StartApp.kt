/*
 * Runs the app from its launcher entry against an in-process backend and follows each activity it
 * opens until the main screen appears. Along the way it prints every screen's visible texts and
 * tries to save a picture of each. Two plans are stored before launch, and the final assertion
 * checks that their names appear on the main screen. The backend's URL property is set before the
 * splash screen starts, and the backend is stopped only after the walk ends.
 */
package com.elralio.alarm

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elralio.alarm.TestSupport.app
import com.elralio.alarm.data.PreferenceManager
import com.elralio.alarm.model.AlarmPlan
import com.elralio.alarm.model.AlarmType
import com.elralio.alarm.model.RepeatMode
import com.elralio.alarm.ui.GuideActivity
import com.elralio.alarm.ui.MainActivity
import com.elralio.alarm.ui.SplashActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start command (README): launches the app in its host, Robolectric, as the launcher does, with
 * two stored plans, agrees to the consent, follows each started activity to the main screen, prints
 * each screen's texts and saves a PNG of it under target/screens/. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        // Starts the backend and sets ApiService's base-URL property to its address, so requests
        // made during startup reach it.
        val backend = TestSupport.startBackend()
        val prefs = PreferenceManager(app)
        prefs.addAlarmPlan(AlarmPlan(id = 1, name = "起床", type = AlarmType.NORMAL, alarmHour = 7, alarmMinute = 30,
            repeatMode = RepeatMode.WEEKLY, daysOfWeek = setOf(1, 2, 3, 4, 5)))
        prefs.addAlarmPlan(AlarmPlan(id = 2, name = "吃药", type = AlarmType.PERIODIC, fixedTimes = listOf("08:00", "20:00"),
            phone1 = "13800000001"))

        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()
        show(activity)
        // If a consent dialog is showing, it is pictured on its own and then accepted; if none is
        // showing, the walk goes on without it.
        ShadowDialog.getLatestDialog()?.let { dialog ->
            show(activity, dialog.window!!.decorView, "consent")
            dialog.findViewById<View>(R.id.btnAgree).performClick()
        }
        // Each step first settles background work, then builds the activity the current one
        // started. An activity that starts nothing ends the run with an error naming it.
        while (activity !is MainActivity) {
            TestSupport.settle()
            val next = shadowOf(activity).nextStartedActivity ?: error("${activity.javaClass.simpleName} started nothing")
            val cls = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            activity = Robolectric.buildActivity(cls, next).setup().get()
            show(activity)
            // The guide is skipped by its own skip control, so the walk moves on to the next
            // screen.
            if (activity is GuideActivity) activity.findViewById<View>(R.id.tvSkip).performClick()
        }
        backend.stop()
        assertTrue(texts(activity.window.decorView).containsAll(listOf("起床", "吃药")))
    }

    private fun show(activity: Activity, root: View = activity.window.decorView, name: String = activity.javaClass.simpleName) {
        println("== $name")
        texts(root).forEach { println("   $it") }
        try {
            // Measured at exactly 1080 wide, with height capped at 2160 for a whole window and
            // 1600 for a dialog, then laid out at that size and drawn into a bitmap.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(if (root === activity.window.decorView) 2160 else 1600, View.MeasureSpec.AT_MOST))
            root.layout(0, 0, root.measuredWidth, root.measuredHeight)
            val bitmap = Bitmap.createBitmap(root.measuredWidth, root.measuredHeight, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/screens/$name.png").apply { parentFile.mkdirs() }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("   (saved ${file.path})")
        } catch (e: Throwable) {
            println("   (no picture: $e)")
        }
    }

    /**
     * Collects shown, non-blank texts depth-first; button labels are included because Button is a
     * TextView.
     */
    private fun texts(view: View): List<String> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        is TextView -> if (view.isShown && view.text.isNotBlank()) listOf(view.text.toString()) else emptyList()
        else -> emptyList()
    }
}
