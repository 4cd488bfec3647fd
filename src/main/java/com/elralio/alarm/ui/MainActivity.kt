package com.elralio.alarm.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elralio.alarm.data.ApiService
import com.elralio.alarm.data.PreferenceManager
import com.elralio.alarm.data.SmsSender
import com.elralio.alarm.databinding.ActivityMainBinding
import com.elralio.alarm.databinding.ItemAlarmPlanBinding
import com.elralio.alarm.databinding.ItemExpandArrowBinding
import com.elralio.alarm.databinding.ItemSectionHeaderBinding
import com.elralio.alarm.model.AlarmPlan
import com.elralio.alarm.model.AlarmType
import com.elralio.alarm.model.RepeatMode
import com.elralio.alarm.util.PermissionHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 主页：普通闹钟与周期任务分两组显示，每组可折叠；
 * 首次进入新版本时显示浮层引导，之后提醒开启悬浮窗权限，每天检查一次更新，每月上报一次激活天数。
 */
class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    private lateinit var prefs: PreferenceManager
    private lateinit var smsSender: SmsSender
    private val api = ApiService()
    private val scope = CoroutineScope(Dispatchers.Main + Job())
    private val adapter = PlanAdapter()
    private val expanded = mutableMapOf(AlarmType.NORMAL to true, AlarmType.PERIODIC to true)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.rootLayout.setOnApplyWindowInsetsListener { v, insets ->
            val sb = WindowInsetsCompat.toWindowInsetsCompat(insets).getInsets(WindowInsetsCompat.Type.statusBars())
            val nb = WindowInsetsCompat.toWindowInsetsCompat(insets).getInsets(WindowInsetsCompat.Type.navigationBars())
            v.setPadding(0, sb.top, 0, nb.bottom)
            insets
        }
        prefs = PreferenceManager(this)
        smsSender = SmsSender(this)

        binding.rvAlarms.layoutManager = LinearLayoutManager(this)
        binding.rvAlarms.adapter = adapter

        binding.btnAdd.setOnClickListener { startActivity(Intent(this, AlarmEditActivity::class.java)) }
        binding.btnPeriodicTask.setOnClickListener {
            startActivity(Intent(this, AlarmEditActivity::class.java)
                .putExtra(AlarmEditActivity.EXTRA_ALARM_TYPE, "PERIODIC"))
        }
        binding.tabMine.setOnClickListener { startActivity(Intent(this, ProfileActivity::class.java)) }

        // The overlay guide needs the laid-out buttons; the permission reminder waits for it.
        binding.root.post { if (!showOverlayGuideIfNeeded()) showPermissionReminderIfNeeded() }
        checkUpdateOncePerDay()
        reportActiveDaysOncePerMonth()
    }

    override fun onResume() {
        super.onResume()
        loadPlans()
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    private fun loadPlans() {
        val plans = prefs.getAlarmPlans()
        val rows = mutableListOf<Row>()
        for (type in listOf(AlarmType.NORMAL, AlarmType.PERIODIC)) {
            val group = plans.filter { it.type == type }
            if (group.isEmpty()) continue
            rows += Row.Header(type, group.size)
            if (expanded[type] == true) group.forEach { rows += Row.Plan(it) }
            rows += Row.Expand(type, group.size)
        }
        adapter.rows = rows
        adapter.notifyDataSetChanged()
        binding.layoutEmpty.visibility = if (plans.isEmpty()) View.VISIBLE else View.GONE
        binding.rvAlarms.visibility = if (plans.isEmpty()) View.GONE else View.VISIBLE
        val normal = plans.count { it.type == AlarmType.NORMAL }
        binding.tvSubtitle.text = "普通闹钟 $normal 个 · 周期任务 ${plans.size - normal} 个 · 已开启 ${plans.count { it.enabled }} 个"
    }

    private fun setEnabled(plan: AlarmPlan, enabled: Boolean) {
        val updated = plan.copy(enabled = enabled)
        prefs.updateAlarmPlan(updated)
        if (enabled) smsSender.scheduleNextAlarm(updated) else smsSender.cancelAlarm(plan.id)
        loadPlans()
    }

    private fun confirmDelete(plan: AlarmPlan) {
        AlertDialog.Builder(this)
            .setTitle("删除")
            .setMessage("确定删除「${plan.name}」吗？")
            .setPositiveButton("删除") { _, _ ->
                smsSender.cancelAlarm(plan.id)
                prefs.deleteAlarmPlan(plan.id)
                loadPlans()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /** 每个版本显示一次浮层引导，依次指向新建闹钟、周期任务和「我的」 */
    private fun showOverlayGuideIfNeeded(): Boolean {
        val version = lastUpdateTime()
        if (prefs.getOverlayGuideVersion() == version) return false
        val steps = listOf(
            Triple(binding.btnAdd, "新建闹钟", "点这里添加普通闹钟，支持每天、每周、每月、每年和农历"),
            Triple(binding.btnPeriodicTask, "周期任务", "定点或按间隔重复提醒，超时未关闭可自动短信通知紧急联系人"),
            Triple(binding.tabMine, "我的", "登录账号、设置紧急联系人、查看短信额度")
        )
        val overlay = GuideOverlayView(this)
        val decor = window.decorView as ViewGroup
        decor.addView(overlay, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        var step = 0
        val listener = object : GuideOverlayView.OnGuideListener {
            override fun onNext() {
                step++
                if (step < steps.size) show() else onSkip()
            }

            override fun onSkip() {
                decor.removeView(overlay)
                prefs.setOverlayGuideVersion(version)
                showPermissionReminderIfNeeded()
            }

            fun show() {
                val (target, title, desc) = steps[step]
                overlay.show(target, title, desc, this)
            }
        }
        listener.show()
        return true
    }

    private fun showPermissionReminderIfNeeded() {
        if (Settings.canDrawOverlays(this) || prefs.isPermissionRemindDisabled()) return
        val brand = PermissionHelper.getBrandInfo()
        AlertDialog.Builder(this)
            .setTitle("权限提醒")
            .setMessage("为保证闹钟在锁屏和后台准时响铃，请在${brand.brandName}手机的系统设置中开启${brand.overlayPermissionName}权限，并允许自启动。" +
                if (brand.extraHint.isNotBlank()) "\n\n${brand.extraHint}" else "")
            .setPositiveButton("开启悬浮窗") { _, _ -> PermissionHelper.openOverlayPermissionSettings(this) }
            .setNeutralButton("自启动设置") { _, _ -> PermissionHelper.openAutoStartSettings(this) }
            .setNegativeButton("不再提醒") { _, _ -> prefs.setPermissionRemindDisabled() }
            .show()
    }

    private fun checkUpdateOncePerDay() {
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        if (prefs.getLastUpdatePromptDate() == today) return
        scope.launch {
            val r = api.checkUpdate()
            val data = r.data
            if (!r.ok || data == null) return@launch
            prefs.setLastUpdatePromptDate(today)
            val currentCode = packageManager.getPackageInfo(packageName, 0).longVersionCode.toInt()
            if (data.versionCode > currentCode) showNewVersionDialog(data)
        }
    }

    /** 每月上报一次上月激活天数，同步奖励后的额度并清理旧的响铃记录 */
    private fun reportActiveDaysOncePerMonth() {
        val user = prefs.getUser()
        if (!user.isLoggedIn || user.token.isBlank()) return
        val lastMonth = SimpleDateFormat("yyyy-MM", Locale.US).format(
            Calendar.getInstance().apply { add(Calendar.MONTH, -1) }.time)
        if (prefs.getLastReportedMonth() == lastMonth) return
        scope.launch {
            val r = api.reportActiveDays(user.token, lastMonth, prefs.calcActiveDays(lastMonth))
            if (!r.ok) return@launch
            prefs.syncSmsQuota(r.smsRemaining, r.giftRemaining, r.bonusRemaining)
            prefs.setLastReportedMonth(lastMonth)
            prefs.cleanupOldRingRecords()
        }
    }

    private sealed class Row {
        data class Header(val type: AlarmType, val count: Int) : Row()
        data class Plan(val plan: AlarmPlan) : Row()
        data class Expand(val type: AlarmType, val count: Int) : Row()
    }

    private inner class PlanAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var rows: List<Row> = emptyList()

        override fun getItemCount() = rows.size

        override fun getItemViewType(position: Int) = when (rows[position]) {
            is Row.Header -> 0
            is Row.Plan -> 1
            is Row.Expand -> 2
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val root = when (viewType) {
                0 -> ItemSectionHeaderBinding.inflate(inflater, parent, false).root
                1 -> ItemAlarmPlanBinding.inflate(inflater, parent, false).root
                else -> ItemExpandArrowBinding.inflate(inflater, parent, false).root
            }
            return object : RecyclerView.ViewHolder(root) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (val row = rows[position]) {
                is Row.Header -> with(ItemSectionHeaderBinding.bind(holder.itemView)) {
                    tvSectionIcon.text = if (row.type == AlarmType.NORMAL) "⏰" else "🔁"
                    tvSectionTitle.text = if (row.type == AlarmType.NORMAL) "普通闹钟" else "周期任务"
                    tvSectionCount.text = "(${row.count})"
                }
                is Row.Expand -> with(ItemExpandArrowBinding.bind(holder.itemView)) {
                    tvExpandLabel.text = if (expanded[row.type] == true) "收起 ▲" else "展开 ${row.count} 个 ▼"
                    root.setOnClickListener {
                        expanded[row.type] = expanded[row.type] != true
                        loadPlans()
                    }
                }
                is Row.Plan -> bindPlan(ItemAlarmPlanBinding.bind(holder.itemView), row.plan)
            }
        }

        private fun bindPlan(b: ItemAlarmPlanBinding, plan: AlarmPlan) {
            b.layoutSection.visibility = View.GONE
            b.tvMainTime.text = mainTime(plan)
            b.tvName.text = plan.name
            b.tvSubInfo.text = repeatDetail(plan)
            b.tvTagRepeat.text = repeatLabel(plan)
            val sms = plan.type == AlarmType.PERIODIC && plan.smsEnabled
            b.tvTagSms.visibility = if (sms) View.VISIBLE else View.GONE
            b.tvTagLocation.visibility = if (sms && plan.locationEnabled) View.VISIBLE else View.GONE
            b.switchEnabled.setOnCheckedChangeListener(null)
            b.switchEnabled.isChecked = plan.enabled
            b.switchEnabled.setOnCheckedChangeListener { _, checked -> setEnabled(plan, checked) }
            b.layoutCard.setOnClickListener {
                startActivity(Intent(this@MainActivity, AlarmEditActivity::class.java)
                    .putExtra(AlarmEditActivity.EXTRA_PLAN_ID, plan.id))
            }
            b.layoutCard.setOnLongClickListener { confirmDelete(plan); true }
        }
    }

    companion object {
        private val WEEK_NAMES = arrayOf("", "一", "二", "三", "四", "五", "六", "日")
        private val LUNAR_MONTHS = arrayOf("", "正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "腊月")
        private val LUNAR_DAYS = arrayOf("", "初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十",
            "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
            "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十")

        private fun hm(h: Int, m: Int) = String.format(Locale.US, "%02d:%02d", h, m)

        fun mainTime(plan: AlarmPlan): String = when {
            plan.type == AlarmType.NORMAL -> hm(plan.alarmHour, plan.alarmMinute)
            plan.periodicMode == "fixed" -> plan.fixedTimes.sorted().joinToString(" ")
            else -> {
                val every = if (plan.intervalMinutes > 0) "${plan.intervalMinutes}分钟" else "${plan.intervalHours}小时"
                "${hm(plan.startHour, plan.startMinute)}-${hm(plan.endHour, plan.endMinute)} 每$every"
            }
        }

        fun repeatLabel(plan: AlarmPlan): String = when (plan.repeatMode) {
            RepeatMode.ONCE -> if (plan.type == AlarmType.PERIODIC) "仅今日" else "仅一次"
            RepeatMode.DAILY -> "每天"
            RepeatMode.WEEKLY -> "每周"
            RepeatMode.MONTHLY -> if (plan.isLunar) "农历每月" else "每月"
            RepeatMode.YEARLY -> if (plan.isLunar) "农历每年" else "每年"
            RepeatMode.SPECIFIC_DATE -> "指定日期"
        }

        fun repeatDetail(plan: AlarmPlan): String {
            val days = plan.daysOfWeek.sorted()
            fun dayNames() = if (plan.isLunar) days.joinToString("、") { LUNAR_DAYS.getOrElse(it) { "$it" } }
                else days.joinToString("、") { "${it}日" }
            return when (plan.repeatMode) {
                RepeatMode.WEEKLY -> "每周" + days.joinToString("、") { WEEK_NAMES.getOrElse(it) { "$it" } }
                RepeatMode.MONTHLY -> (if (plan.isLunar) "农历每月 " else "每月 ") + dayNames()
                RepeatMode.YEARLY -> {
                    val months = plan.yearlyMonths.sorted().joinToString("、") {
                        if (plan.isLunar) LUNAR_MONTHS.getOrElse(it) { "$it" } else "${it}月"
                    }
                    (if (plan.isLunar) "农历每年 " else "每年 ") + "$months ${dayNames()}"
                }
                RepeatMode.SPECIFIC_DATE -> plan.specificDate
                else -> repeatLabel(plan)
            }
        }
    }
}

/** 应用最后安装/更新时间，读取失败时为 0（主页浮层引导与启动页共用） */
internal fun Context.lastUpdateTime(): Long =
    try { packageManager.getPackageInfo(packageName, 0).lastUpdateTime } catch (_: Exception) { 0L }
