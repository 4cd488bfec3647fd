/*
 * Shows a full-screen alarm page that can appear over the lock screen for the plan named by the
 * "plan_id" extra. Dismissing stops AlarmService and closes the page; snoozing stops it, stores a
 * snoozed copy of the plan under a new id and schedules AlarmReceiver for that copy. A main-looper
 * handler reloads the ad every 30 seconds until onDestroy removes it.
 */
package com.elralio.alarm.ui

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.elralio.alarm.R
import com.elralio.alarm.ad.AdManager
import com.elralio.alarm.data.PreferenceManager
import com.elralio.alarm.model.AlarmType
import com.elralio.alarm.model.alarmRequestCode
import com.elralio.alarm.receiver.AlarmReceiver
import com.elralio.alarm.service.AlarmService
import com.elralio.alarm.util.AppClock

/**
 * 全屏闹钟告警页面
 * 在锁屏/息屏状态下也能显示，音量键和电源键可推迟
 * 底部广告，每30秒轮播一次
 */
class AlarmAlertActivity : AppCompatActivity() {

	private lateinit var prefs: PreferenceManager
	/**
	 * Stays -1 when the intent lacks "plan_id"; if no stored plan has this id, the title falls
	 * back to the default name and snoozeAlarm returns without stopping the ringing.
	 */
	private var planId: Long = -1L

	private val adRotateHandler = Handler(Looper.getMainLooper())
	/**
	 * Reposts itself after each load, so it repeats until onDestroy removes it.
	 */
	private val adRotateRunnable = object : Runnable {
		override fun run() {
			loadAlarmAd()
			adRotateHandler.postDelayed(this, AD_ROTATE_INTERVAL_MS)
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// 适配锁屏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
			setShowWhenLocked(true)
			setTurnScreenOn(true)
		} else {
			@Suppress("DEPRECATION")
			window.addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
			)
		}
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

		setContentView(R.layout.activity_alarm_alert)

		showSystemBars()

		prefs = PreferenceManager(this)
		planId = intent.getLongExtra("plan_id", -1L)
		prefs.recordAlarmRing()

		// 初始化广告模块
		AdManager.init(this)

		// Read once for display only; snoozeAlarm reloads the list so it acts on the plan as
		// stored at press time.
		val plan = prefs.getAlarmPlans().firstOrNull { it.id == planId }

		// 显示闹钟名称
		findViewById<TextView>(R.id.tvAlarmName).text =
			if (plan != null && plan.isSnoozed) {
				"${plan.name}（推迟）"
			} else {
				plan?.name ?: "闹钟"
			}

		// 如果是周期闹钟且开启了短信，显示发送提示
		val tvSmsHint = findViewById<TextView>(R.id.tvSmsHint)
		if (plan != null && plan.type == AlarmType.PERIODIC && plan.smsEnabled) {
			tvSmsHint.text = if (plan.locationEnabled) {
				"如不关闭将自动发送带定位短信"
			} else {
				"如不关闭将自动发送短信"
			}
			tvSmsHint.visibility = View.VISIBLE
		} else {
			tvSmsHint.visibility = View.GONE
		}

		findViewById<Button>(R.id.btnDismiss).setOnClickListener {
			stopAlarmService()
			finish()
		}
		findViewById<Button>(R.id.btnSnooze).setOnClickListener {
			snoozeAlarm()
		}

		// 加载底部广告并启动轮播
		loadAlarmAd()
		adRotateHandler.postDelayed(adRotateRunnable, AD_ROTATE_INTERVAL_MS)
	}

	/**
	 * 触发一次闹钟广告填充
	 */
	private fun loadAlarmAd() {
		val container = findViewById<FrameLayout>(R.id.adContainer)
		// The callback given to AdManager stops the ringing and closes the page, the same as the
		// dismiss button.
		container.post {
			AdManager.loadAlarmAd(this, container) {
				stopAlarmService()
				finish()
			}
		}
	}

	override fun onDestroy() {
		super.onDestroy()
		// Without this the handler would keep reloading ads into the views of a destroyed page.
		adRotateHandler.removeCallbacks(adRotateRunnable)
	}

	/**
	 * 音量键和电源键推迟闹钟
	 */
	override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
		return when (keyCode) {
			KeyEvent.KEYCODE_VOLUME_UP,
			KeyEvent.KEYCODE_VOLUME_DOWN,
			KeyEvent.KEYCODE_POWER -> {
				// Only the first event of a held key snoozes, so holding it does not store several
				// copies; the key is consumed either way.
				if ((event?.repeatCount ?: 0) == 0) snoozeAlarm()
				true
			}
			else -> super.onKeyDown(keyCode, event)
		}
	}

	private fun showSystemBars() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			window.insetsController?.show(
				WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars()
			)
		} else {
			@Suppress("DEPRECATION")
			window.decorView.systemUiVisibility =
				View.SYSTEM_UI_FLAG_VISIBLE
		}
	}

	override fun onWindowFocusChanged(hasFocus: Boolean) {
		super.onWindowFocusChanged(hasFocus)
		if (hasFocus) showSystemBars()
	}

	/**
	 * 推迟闹钟，未设置推迟时长时默认 5 分钟
	 */
	private fun snoozeAlarm() {
		val plan = prefs.getAlarmPlans().firstOrNull { it.id == planId } ?: return

		// 关闭当前闹钟
		stopAlarmService()

		// Zero or negative becomes 5; for example 10 gives a trigger at now plus 600,000 ms.
		val snoozeMinutes = if (plan.snoozeMinutes > 0) plan.snoozeMinutes else 5

		// 创建推迟副本闹钟，到时间后会再次响铃
		val snoozeCopy = plan.copy(
			id = System.currentTimeMillis(),
			alarmHour = 0,
			alarmMinute = 0,
			enabled = true,
			isSnoozed = true
		)
		prefs.addAlarmPlan(snoozeCopy)

		// 通过系统定时器安排推迟闹钟
		val alarmManager = getSystemService(AlarmManager::class.java)
		val intent = Intent(this, AlarmReceiver::class.java).apply {
			putExtra("plan_id", snoozeCopy.id)
		}
		// The request code is derived from the copy's id, so each copy gets its own PendingIntent.
		val pendingIntent = PendingIntent.getBroadcast(
			this, snoozeCopy.id.alarmRequestCode(), intent,
			PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
		)

		// If setAlarmClock throws, the same trigger time is set with setExactAndAllowWhileIdle
		// instead.
		try {
			val clockInfo = AlarmManager.AlarmClockInfo(
				AppClock.now() + snoozeMinutes * 60_000L, null
			)
			alarmManager.setAlarmClock(clockInfo, pendingIntent)
		} catch (e: Exception) {
			alarmManager.setExactAndAllowWhileIdle(
				AlarmManager.RTC_WAKEUP,
				AppClock.now() + snoozeMinutes * 60_000L,
				pendingIntent
			)
		}

		finish()
	}

	private fun stopAlarmService() {
		stopService(Intent(this, AlarmService::class.java))
	}

	@Suppress("DEPRECATION")
	override fun onBackPressed() {
		// 屏蔽返回键，确保用户必须显式关闭
	}

	companion object {
		/** 闹钟广告每30秒重新填充一次 */
		private const val AD_ROTATE_INTERVAL_MS = 30_000L
	}
}
