/*
 * Robolectric tests that drive an alarm from AlarmReceiver into AlarmService and
 * AlarmAlertActivity, then check ringing, queueing, dismissal, snoozing and the automatic texts to
 * contacts. fire sends the broadcast, runs the main looper so the receiver can ask for a service
 * start, and startNext hands that recorded start to a running service controller or to a fresh
 * one. AppClock is pinned to now for each test and released afterwards. Tests that call loggedIn
 * also start a backend, which tearDown stops. Texts are checked either in the backend's outbox or
 * in the shadow SmsManager, which the code falls back to when the backend cannot be reached.
 */
package com.elralio.alarm

import android.Manifest
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.telephony.SmsManager
import android.view.KeyEvent
import android.widget.TextView
import com.elralio.alarm.TestSupport.app
import com.elralio.alarm.data.ApiService
import com.elralio.alarm.data.PreferenceManager
import com.elralio.alarm.model.AlarmPlan
import com.elralio.alarm.model.AlarmType
import com.elralio.alarm.model.RepeatMode
import com.elralio.alarm.model.User
import com.elralio.alarm.receiver.AlarmReceiver
import com.elralio.alarm.service.AlarmService
import com.elralio.alarm.ui.AlarmAlertActivity
import com.elralio.alarm.util.AppClock
import com.elralio.backend.BackendServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/** An alarm delivered through AlarmReceiver rings, is dismissed or snoozed, and texts. */
@RunWith(RobolectricTestRunner::class)
class AlarmRingTest {
    /**
     * Uses the same application storage as the receiver and service, so plans added here are the
     * ones the code under test reads.
     */
    private val prefs = PreferenceManager(app)
    /**
     * Set only by loggedIn. tearDown stops it only when it was set.
     */
    private var backend: BackendServer? = null
    /**
     * Fixed epoch millis given to AppClock, so scheduled times can be asserted exactly, for
     * example now + 300_000 for a five-minute snooze.
     */
    private val now = 1_800_000_000_000L

    @Before
    fun setUp() {
        TestSupport.noBackend()
        // Clears the shadow's record of the last multipart SMS, so the null checks in later tests
        // only see sends made by that test.
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams()
        AppClock.fixedMillis = now
        // Gives every data source media info of 60_000 ms duration and no preparation delay, so
        // the service's MediaPlayer can prepare and play under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(60_000, 0) }
    }

    @After
    fun tearDown() {
        // Clears the override so the pinned time does not leak into other test classes.
        AppClock.fixedMillis = null
        backend?.stop()
    }

    /**
     * Delivers the alarm as the system does and hands the service start the receiver asked for to
     * the running service, or to a new one.
     */
    private fun fire(planId: Long, running: ServiceController<AlarmService>? = null): ServiceController<AlarmService> {
        // An explicit broadcast carrying only the "plan_id" extra, the same shape the scheduled
        // alarm delivers.
        app.sendBroadcast(Intent(app, AlarmReceiver::class.java).putExtra("plan_id", planId))
        // The broadcast is only dispatched when the main looper runs, and that is when the
        // receiver records its service start.
        shadowOf(Looper.getMainLooper()).idle()
        return startNext(running)
    }

    private fun startNext(running: ServiceController<AlarmService>? = null): ServiceController<AlarmService> {
        // nextStartedService removes the intent from the shadow's queue, so each call consumes
        // exactly one start request.
        val intent = shadowOf(app).nextStartedService
        assertEquals(AlarmService::class.java.name, intent.component?.className)
        // A redelivery reuses the existing service with start id 2. Otherwise a new service is
        // created and started with start id 1.
        return running?.withIntent(intent)?.startCommand(0, 2)
            ?: Robolectric.buildService(AlarmService::class.java, intent).create().startCommand(0, 1)
    }

    /**
     * Pops the next started activity, checks that it is the alert page, and returns its plan id,
     * or -1 when the extra is absent.
     */
    private fun openedAlertFor(): Long {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(AlarmAlertActivity::class.java.name, intent.component?.className)
        return intent.getLongExtra("plan_id", -1)
    }

    @Test
    fun alarmRingsInTheForegroundAndAOnceAlarmIsGoneAfterDismiss() {
        // The ONCE plan should be deleted after it is dismissed, while the DAILY plan should
        // survive.
        prefs.addAlarmPlan(AlarmPlan(id = 1, name = "起床", type = AlarmType.NORMAL, repeatMode = RepeatMode.ONCE))
        prefs.addAlarmPlan(AlarmPlan(id = 2, name = "开会", type = AlarmType.NORMAL, repeatMode = RepeatMode.DAILY))
        val first = fire(1)
        val service = first.get()
        // The service must be in the foreground, with a full-screen intent that opens the alert
        // page.
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(AlarmAlertActivity::class.java.name,
            shadowOf(notification.fullScreenIntent).savedIntent.component?.className)
        assertEquals(1L, openedAlertFor())
        // The player can only be playing because of the media info provider set in setUp.
        assertTrue(service.player!!.isPlaying)
        assertTrue(prefs.isAlarmRinging())

        // A second alarm while the first rings waits in the queue.
        fire(2, first)
        // While plan 1 rings, plan 2 is only queued, and no alert page is opened for it.
        assertEquals(listOf(2L), prefs.getPendingAlarmQueue())
        assertNull(shadowOf(app).nextStartedActivity)

        val page = Robolectric.buildActivity(AlarmAlertActivity::class.java,
            Intent(app, AlarmAlertActivity::class.java).putExtra("plan_id", 1L)).setup().get()
        assertEquals("起床", page.findViewById<TextView>(R.id.tvAlarmName).text.toString())
        // Dismissing the alarm both asks for the service to stop and finishes the page.
        page.findViewById<TextView>(R.id.btnDismiss).performClick()
        assertEquals(AlarmService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        assertTrue(page.isFinishing)
        // The stop request is only recorded, so the test ends the service lifecycle itself before
        // checking what follows.
        first.destroy()

        // After the dismissal, only the DAILY plan remains and the queue is empty.
        assertEquals(listOf(2L), prefs.getAlarmPlans().map { it.id })
        assertTrue(prefs.getPendingAlarmQueue().isEmpty())
        // The queued alarm left a new start request behind. startNext starts it as a fresh
        // service, which then rings plan 2.
        val second = startNext().get()
        assertEquals(2L, openedAlertFor())
        assertTrue(second.player!!.isPlaying)
    }

    @Test
    fun snoozeRingsACopyFiveMinutesLater() {
        prefs.addAlarmPlan(AlarmPlan(id = 3, name = "午睡", type = AlarmType.NORMAL, snoozeMinutes = 0))
        fire(3)
        val page = Robolectric.buildActivity(AlarmAlertActivity::class.java,
            Intent(app, AlarmAlertActivity::class.java).putExtra("plan_id", 3L)).setup().get()
        // In this test, pressing volume down on the alert page snoozes the alarm.
        page.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN))
        assertTrue(page.isFinishing)

        // The snooze is stored as a separate plan flagged isSnoozed. single fails unless there is
        // exactly one.
        val copy = prefs.getAlarmPlans().single { it.isSnoozed }
        // Picks the scheduled alarm whose PendingIntent carries the copy's id.
        val alarm = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
            .single { shadowOf(it.operation).savedIntent.getLongExtra("plan_id", -1) == copy.id }
        // The plan's snoozeMinutes is 0, yet the trigger time is expected 5 * 60_000 = 300_000 ms
        // after the pinned now.
        assertEquals(now + 5 * 60_000L, alarm.triggerAtMs)

        // Drops the activity starts recorded so far, so openedAlertFor reads the one opened for
        // the copy.
        shadowOf(app).clearNextStartedActivities()
        fire(copy.id)
        val copyPage = Robolectric.buildActivity(AlarmAlertActivity::class.java,
            Intent(app, AlarmAlertActivity::class.java).putExtra("plan_id", openedAlertFor())).setup().get()
        assertEquals("午睡（推迟）", copyPage.findViewById<TextView>(R.id.tvAlarmName).text.toString())
    }

    /**
     * Starts the backend, asks it for a login code and logs in with that code and an empty invite.
     * It then saves the returned token and the given gift quota as the logged-in user, along with
     * a nickname.
     */
    private fun loggedIn(gift: Int = 10): String {
        backend = TestSupport.startBackend()
        val api = ApiService()
        val token = runBlocking {
            api.sendCode("13900000009")
            // The code is read from the text of the newest outbox entry, keeping its digits and
            // taking the first six.
            val code = backend!!.outbox().last()[1].filter { it.isDigit() }.take(6)
            api.login("13900000009", code, "").token
        }
        prefs.setUser(User(phone = "13900000009", token = token, isLoggedIn = true, giftRemaining = gift))
        prefs.saveNickname("小王")
        return token
    }

    /**
     * Plan 9 has two contacts, a text, and a 60-second delay before texts go out automatically.
     */
    private fun task(content: String = "我在提醒你，请及时查看！") = AlarmPlan(id = 9, name = "吃药", fixedTimes = listOf("08:00"),
        phone1 = "13800000001", phone2 = "13800000002", smsContent = content, autoSendDelaySeconds = 60)

    /**
     * Idling the looper for 61 seconds takes the ring one second past the plan's 60-second delay,
     * so the delayed send has run.
     */
    private fun ringPastTheDelay(plan: AlarmPlan) {
        prefs.addAlarmPlan(plan)
        fire(plan.id)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
    }

    @Test
    fun undismissedTaskTextsEachContactThroughTheBackendWithTheLocation() {
        loggedIn()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The coordinates set here are the ones the text is expected to contain.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLastKnownLocation(
            LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = 36.1; longitude = 114.35 })
        ringPastTheDelay(task())

        // The sends finish asynchronously, so this polls. Entries addressed to numbers starting
        // with 138 are the contacts' texts, while the login code went to a 139 number.
        TestSupport.waitUntil { backend!!.outbox().count { it[0].startsWith("138") } == 2 }
        val texts = backend!!.outbox().filter { it[0].startsWith("138") }
        assertEquals(listOf("13800000001", "13800000002"), texts.map { it[0] })
        assertTrue(texts[0][1].contains("小王") && texts[0][1].contains("吃药") && texts[0][1].contains("36.1,114.35"))
        // The gift quota goes from 10 to 8, one short text to each of the two numbers.
        TestSupport.waitUntil { prefs.getUser().giftRemaining == 8 }
        assertEquals(2, prefs.getSmsCountThisHour())
        // Nothing went through the system SmsManager, because the backend carried both texts.
        assertNull(shadowOf(SmsManager.getDefault()).lastSentMultipartTextMessageParams)
    }

    @Test
    fun aRingingTaskDeliveredAgainRingsOnceAndTextsOnce() {
        loggedIn()
        // Two fixed times a minute apart, with location off, so the second delivery is a separate
        // time of the same plan.
        prefs.addAlarmPlan(task().copy(fixedTimes = listOf("08:00", "08:01"), locationEnabled = false))
        val running = fire(9)
        val player = running.get().player!!
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        // Half a minute into the ring, the same plan is delivered again to the running service,
        // with the clock moved on by 30 s.
        AppClock.fixedMillis = now + 30_000L
        fire(9, running)
        // The same player instance means the second delivery did not start another sound.
        assertEquals(player, running.get().player)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        TestSupport.waitUntil { backend!!.outbox().any { it[0] == "13800000001" } }
        // Waits for any duplicate send to land before counting, so the count of one is meaningful.
        TestSupport.settle()
        assertEquals(1, backend!!.outbox().count { it[0] == "13800000001" })

        Robolectric.buildActivity(AlarmAlertActivity::class.java, Intent(app, AlarmAlertActivity::class.java)
            .putExtra("plan_id", 9L)).setup().get().findViewById<TextView>(R.id.btnDismiss).performClick()
        running.destroy()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state) // released, none left playing
    }

    @Test
    fun longTextsCostMorePartsAndTheBackendRefusesWhenShort() {
        loggedIn()
        // 80 characters need 2 parts per number, so 4 parts for the two contacts take the gift
        // quota from 10 to 6.
        ringPastTheDelay(task("很".repeat(80))) // over 70 characters: 67 a part, so 2 per number
        TestSupport.waitUntil { prefs.getUser().giftRemaining == 6 }

        // Only the local copy of the quota is zeroed.
        prefs.setUser(prefs.getUser().copy(giftRemaining = 0))
        // Clears any leftover start requests, so fire reads the one for plan 10.
        shadowOf(app).clearStartedServices()
        AppClock.fixedMillis = now + 1
        // Removes plan 9, so that only plan 10 is stored when it rings.
        prefs.saveAlarmPlans(emptyList())
        // 300 / 67 rounds up to 5 parts per number, 10 for two numbers, which is more than the 6
        // the comment counts on the backend.
        ringPastTheDelay(task("很".repeat(300)).copy(id = 10)) // 5 parts a number: more than the 6 left
        TestSupport.settle()
        // The single text to the first contact is still the one from the first task, so the second
        // task sent nothing to it.
        assertEquals(1, backend!!.outbox().count { it[0] == "13800000001" })
        assertNull(shadowOf(SmsManager.getDefault()).lastSentMultipartTextMessageParams)
    }

    @Test
    fun unreachableBackendFallsBackToSystemSmsDeductingBonusThenGift() {
        // No backend is started and the token is an arbitrary string, so the send has to fall back
        // to the system SmsManager.
        prefs.setUser(User(phone = "13900000009", token = "t", isLoggedIn = true, bonusRemaining = 1, giftRemaining = 2, freeSmsRemaining = 5))
        ringPastTheDelay(task().copy(locationEnabled = false))
        TestSupport.waitUntil { shadowOf(SmsManager.getDefault()).lastSentMultipartTextMessageParams != null }
        // The last system send went to the second contact, after the first.
        assertEquals("13800000002", shadowOf(SmsManager.getDefault()).lastSentMultipartTextMessageParams.destinationAddress)
        val user = prefs.getUser()
        // Two single-part texts took the one bonus text first, then one gift text, and left the
        // free quota untouched.
        assertEquals(listOf(0, 1, 5), listOf(user.bonusRemaining, user.giftRemaining, user.freeSmsRemaining))
    }

    @Test
    fun shortLocalQuotaSendsNothing() {
        // One gift text cannot cover two contacts. The test expects nothing to be sent, the quota
        // unchanged, and no texts counted for the hour.
        prefs.setUser(User(phone = "13900000009", token = "t", isLoggedIn = true, giftRemaining = 1))
        ringPastTheDelay(task())
        TestSupport.settle()
        assertNull(shadowOf(SmsManager.getDefault()).lastSentMultipartTextMessageParams)
        assertEquals(1, prefs.getUser().giftRemaining)
        assertFalse(prefs.getSmsCountThisHour() > 0)
    }
}
