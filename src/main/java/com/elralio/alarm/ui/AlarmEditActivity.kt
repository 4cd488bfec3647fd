/*
 * Lets the user create or edit one alarm plan, either a normal alarm or a periodic task, and saves
 * it through PreferenceManager before scheduling it with SmsSender. onCreate picks the alarm type
 * and any existing plan from the intent, then runs initViews, setupNumberPickers, setupHourFilter,
 * loadPlanData and setupListeners in that order. Most editing state lives in mutable fields that
 * the chip and switch listeners change, and each change is followed by an update method that
 * repaints the affected views. Multi-value choices (month days, yearly months and days, fixed
 * times) come back from child activities in onActivityResult. savePlan reads the time pickers,
 * checks the choices for the current repeat mode and builds a fresh AlarmPlan from the fields.
 */
package com.elralio.alarm.ui

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.View
import androidx.core.view.WindowInsetsCompat
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat

import com.elralio.alarm.R
import com.elralio.alarm.data.PreferenceManager
import com.elralio.alarm.data.SmsSender
import com.elralio.alarm.model.AlarmPlan
import com.elralio.alarm.model.AlarmType
import com.elralio.alarm.model.RepeatMode
import com.elralio.alarm.util.AppClock
import com.elralio.alarm.util.LunarCalendar

import java.util.Calendar

class AlarmEditActivity : AppCompatActivity() {

    /**
     * EXTRA_PLAN_ID and EXTRA_ALARM_TYPE are read in onCreate. The REQ_ codes tell
     * onActivityResult which picker returned, so each must stay distinct.
     */
    companion object {
        const val EXTRA_PLAN_ID = "plan_id"
        const val EXTRA_ALARM_TYPE = "alarm_type"
        private const val REQ_MONTH_DAYS = 2001
        private const val REQ_YEARLY_MONTHS = 2002
        private const val REQ_YEARLY_DAYS = 2003
        private const val REQ_FIXED_TIMES = 2004
    }

    private lateinit var prefs: PreferenceManager
    private lateinit var smsSender: SmsSender
    private lateinit var npHour: NumberPicker
    private lateinit var npMin: NumberPicker

    // 闹钟类型
    private var alarmType: AlarmType = AlarmType.NORMAL

    // 普通闹钟响铃时间
    private var alarmHour = 8
    private var alarmMinute = 0

    // 期间
    private var startHour = 8
    private var startMinute = 0
    private var endHour = 18
    private var endMinute = 0

    // 重复模式
    private var repeatMode = RepeatMode.DAILY

    // 周期任务专属
    private var intervalHours = 1
    private var intervalMinutes = 0
    /**
     * Holds either "fixed" or "interval", compared as plain strings in updatePeriodicMode and
     * savePlan; any other value leaves both mode chips unselected and hides both mode layouts.
     */
    private var periodicMode = "fixed"      // fixed 或 interval
    /**
     * Filled from the plan or from TimePickerActivity's "selected_times" result. In fixed mode
     * savePlan refuses to save while this list is empty.
     */
    private val fixedTimes = mutableListOf<String>()
    /**
     * Loaded from plan.autoSendDelaySeconds and written back unchanged, because no control in this
     * activity edits it.
     */
    private var autoDelay = 60
    private var smsEnabled = true

    // 位置
    private var locationEnabled = false

    // 日期选择
    private var selectedWeekDays = mutableSetOf(1, 2, 3, 4, 5)
    /**
     * The three day sets below are all loaded from the same plan.daysOfWeek; savePlan stores only
     * the one that matches repeatMode, so they share one stored field.
     */
    private var selectedMonthDays = mutableSetOf<Int>()
    private var selectedYearlyMonths = mutableSetOf<Int>()
    private var selectedYearlyDays = mutableSetOf<Int>()
    private var specificDate = ""  // "yyyy-MM-dd" 格式，空表示未选择
    private var isLunar = false    // 每月/每年重复是否按阴历
    /**
     * Copied from the loaded plan and never edited here; it is saved only when the mode is YEARLY
     * and isLunar is on.
     */
    private var lunarLeapMonth = false

    // 编辑模式：null = 新建，非null = 编辑
    private var existingPlan: AlarmPlan? = null

    private lateinit var tvTitle: TextView
    private lateinit var etName: EditText
    private lateinit var layoutPeriodic: View
    private lateinit var layoutNormal: View
    private lateinit var npStartHour: NumberPicker
    private lateinit var npStartMin: NumberPicker
    private lateinit var npEndHour: NumberPicker
    private lateinit var npEndMin: NumberPicker

    private lateinit var chipInterval1min: TextView
    private lateinit var chipInterval1: TextView
    private lateinit var chipInterval2: TextView
    private lateinit var chipInterval4: TextView
    private lateinit var chipModeFixed: TextView
    private lateinit var chipModeInterval: TextView
    private lateinit var layoutFixedMode: View
    private lateinit var layoutIntervalMode: View
    private lateinit var tvFixedTimes: TextView

    private lateinit var chip12h: TextView
    private lateinit var chip24h: TextView
    private lateinit var layoutAmPm: View
    private lateinit var chipAM: TextView
    private lateinit var chipPM: TextView

    private lateinit var chipOnce: TextView
    private lateinit var chipDaily: TextView
    private lateinit var chipWeekly: TextView
    private lateinit var chipMonthly: TextView
    private lateinit var chipYearly: TextView
    private lateinit var chipSpecificDate: TextView
    private lateinit var layoutWeekDays: View
    private lateinit var layoutMonthDays: View
    private lateinit var tvMonthDays: TextView
    private lateinit var layoutYearly: View
    private lateinit var tvYearlyMonths: TextView
    private lateinit var tvYearlyDays: TextView
    private lateinit var layoutSpecificDate: View
    private lateinit var tvSpecificDate: TextView
    private lateinit var swLunarMonthly: SwitchCompat
    private lateinit var swLunarYearly: SwitchCompat
    private lateinit var swAutoSms: SwitchCompat
    private lateinit var swLocation: SwitchCompat

    /**
     * Keys 1 to 7 map to the Monday to Sunday chips filled in initViews, so weekday numbers in
     * selectedWeekDays use the same 1..7 scale.
     */
    private val dayChips = mutableMapOf<Int, TextView>()

    /**
     * The call order matters: the views must be bound before loadPlanData writes to them, and the
     * listeners are attached last so the programmatic isChecked and value changes made while
     * loading do not run their handlers.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alarm_edit)
        // 处理系统状态栏/导航栏边距
        val rootLayout = findViewById<LinearLayout>(R.id.rootLayout)
        // Pads the root by the status bar height at the top and the navigation bar height at the
        // bottom; the insets are returned unconsumed so child views still receive them.
        rootLayout.setOnApplyWindowInsetsListener { view, insets ->
            val statusBars = WindowInsetsCompat.toWindowInsetsCompat(insets).getInsets(WindowInsetsCompat.Type.statusBars())
            val navBars = WindowInsetsCompat.toWindowInsetsCompat(insets).getInsets(WindowInsetsCompat.Type.navigationBars())
            // 底部只留出导航栏的空间
            view.setPadding(0, statusBars.top, 0, navBars.bottom)
            insets
        }
        // 设置状态栏颜色
        window.statusBarColor = 0xFFE55A2B.toInt()

        prefs = PreferenceManager(this)
        smsSender = SmsSender(this)

        // 判断是新建还是编辑
        val editPlanId = intent.getLongExtra(EXTRA_PLAN_ID, -1)
        // If the id is present but no stored plan matches, existingPlan stays null, the type falls
        // back to NORMAL and the screen behaves as a new alarm, so saving creates a plan with a
        // new id.
        if (editPlanId != -1L) {
            existingPlan = prefs.getAlarmPlans().find { it.id == editPlanId }
            alarmType = existingPlan?.type ?: AlarmType.NORMAL
        } else {
            val typeStr = intent.getStringExtra(EXTRA_ALARM_TYPE)
            alarmType = if (typeStr == "PERIODIC") AlarmType.PERIODIC else AlarmType.NORMAL
        }

        // initViews needs alarmType already set, because it chooses the name length limit and
        // hides the SMS card from it.
        initViews()
        setupNumberPickers()
        setupHourFilter()
        loadPlanData()
        setupListeners()
    }

    private fun initViews() {
        tvTitle = findViewById(R.id.tvTitle)
        etName = findViewById(R.id.etName)
        // 名字输入框：普通闹钟10字，周期任务5字
        // 只限制新增字符数，输入法组合中的文字不做截断
        val maxLen = if (alarmType == AlarmType.NORMAL) 10 else 5
        // The filter returns null to accept the input unchanged, "" to reject it, or a shortened
        // prefix. Text still being composed by an input method skips the limit, so savePlan trims
        // the name again with take().
        etName.filters = arrayOf(object : InputFilter {
            override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned,
                                dstart: Int, dend: Int): CharSequence? {
                // 带 SPAN_COMPOSING 的输入法组合文字，返回 null 表示完全接受
                if (source is Spanned) {
                    // Any span marked SPAN_COMPOSING means the input method is still composing, so
                    // the whole source is accepted to avoid breaking the composition.
                    val spans = source.getSpans(0, source.length, Any::class.java)
                    for (span in spans) {
                        if ((source.getSpanFlags(span) and Spanned.SPAN_COMPOSING) != 0) {
                            return null  // 保留所有原始 span，让输入法正常工作
                        }
                    }
                }
                // 普通输入：只取前面能容纳的字数
                val remaining = maxLen - (dest.length - (dend - dstart))
                // Room left equals maxLen minus the text that remains after the replaced range is
                // removed. Example: maxLen 5, dest "abcd", nothing selected, typing "xyz" gives 5
                // - 4 = 1, so only "x" is kept; with 5 characters already present, remaining is 0
                // and the input is dropped.
                if (remaining <= 0) return ""
                if (remaining >= (end - start)) return null  // 全部接受
                return source.subSequence(start, start + remaining)
            }
        })
        etName.hint = if (alarmType == AlarmType.NORMAL) "闹钟名称（最多10字）" else "任务名称（最多5字）"

        layoutPeriodic = findViewById(R.id.layoutPeriodic)
        layoutNormal = findViewById(R.id.layoutNormal)

        // 普通闹钟时间选择器
        npHour = findViewById(R.id.npHour)
        npMin = findViewById(R.id.npMin)
        npHour.minValue = 0; npHour.maxValue = 23
        npMin.minValue = 0; npMin.maxValue = 59
        // These listeners keep alarmHour and alarmMinute in step with the wheels, and savePlan
        // reads those fields rather than the pickers.
        npHour.setOnValueChangedListener { _, _, v -> alarmHour = v }
        npMin.setOnValueChangedListener { _, _, v -> alarmMinute = v }
        // 阻止子控件获取焦点
        npHour.descendantFocusability = android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS
        npMin.descendantFocusability = android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS
        setNumberPickerTextSize(npHour, 28f)
        setNumberPickerTextSize(npMin, 28f)

        npStartHour = findViewById(R.id.npStartHour)
        npStartMin = findViewById(R.id.npStartMin)
        npEndHour = findViewById(R.id.npEndHour)
        npEndMin = findViewById(R.id.npEndMin)

        chipInterval1min = findViewById(R.id.chipInterval1min)
        // The one-minute interval chip is shown only when prefs.isDevMode() is true.
        chipInterval1min.visibility = if (prefs.isDevMode()) View.VISIBLE else View.GONE
        chipInterval1 = findViewById(R.id.chipInterval1)
        chipInterval2 = findViewById(R.id.chipInterval2)
        chipInterval4 = findViewById(R.id.chipInterval4)

        chipModeFixed = findViewById(R.id.chipModeFixed)
        chipModeInterval = findViewById(R.id.chipModeInterval)
        layoutFixedMode = findViewById(R.id.layoutFixedMode)
        layoutIntervalMode = findViewById(R.id.layoutIntervalMode)
        tvFixedTimes = findViewById(R.id.tvFixedTimes)

        chip12h = findViewById(R.id.chip12h)
        chip24h = findViewById(R.id.chip24h)
        layoutAmPm = findViewById(R.id.layoutAmPm)
        chipAM = findViewById(R.id.chipAM)
        chipPM = findViewById(R.id.chipPM)

        // 12/24小时和AM/PM芯片保留但隐藏
        chip12h.visibility = View.GONE
        chip24h.visibility = View.GONE
        layoutAmPm.visibility = View.GONE

        chipOnce = findViewById(R.id.chipOnce)
        chipDaily = findViewById(R.id.chipDaily)
        chipWeekly = findViewById(R.id.chipWeekly)
        chipMonthly = findViewById(R.id.chipMonthly)
        chipYearly = findViewById(R.id.chipYearly)
        chipSpecificDate = findViewById(R.id.chipSpecificDate)
        layoutWeekDays = findViewById(R.id.layoutWeekDays)
        // The weekday numbering 1 = Monday through 7 = Sunday set here is what updateWeekDayChips
        // and the default selectedWeekDays of 1..5 rely on.
        dayChips[1] = findViewById(R.id.chipMon)
        dayChips[2] = findViewById(R.id.chipTue)
        dayChips[3] = findViewById(R.id.chipWed)
        dayChips[4] = findViewById(R.id.chipThu)
        dayChips[5] = findViewById(R.id.chipFri)
        dayChips[6] = findViewById(R.id.chipSat)
        dayChips[7] = findViewById(R.id.chipSun)
        layoutMonthDays = findViewById(R.id.layoutMonthDays)
        tvMonthDays = findViewById(R.id.tvMonthDays)
        layoutYearly = findViewById(R.id.layoutYearly)
        tvYearlyMonths = findViewById(R.id.tvYearlyMonths)
        tvYearlyDays = findViewById(R.id.tvYearlyDays)
        layoutSpecificDate = findViewById(R.id.layoutSpecificDate)
        tvSpecificDate = findViewById(R.id.tvSpecificDate)
        swLunarMonthly = findViewById(R.id.swLunarMonthly)
        swLunarYearly = findViewById(R.id.swLunarYearly)
        swAutoSms = findViewById(R.id.swAutoSms)
        swLocation = findViewById(R.id.swLocation)

        // 普通闹钟隐藏短信相关设置
        if (alarmType == AlarmType.NORMAL) {
            // For normal alarms smsEnabled is forced off here, and savePlan also stores false for
            // the SMS flag whatever the field holds.
            findViewById<View>(R.id.cardSmsSettings).visibility = View.GONE
            smsEnabled = false
        }
    }

    private fun setupNumberPickers() {
        // The start and end hour wheels show two-digit hours, e.g. 7 shown as "07", through pad().
        for (np in listOf(npStartHour, npEndHour)) {
            np.minValue = 0; np.maxValue = 23  // 24小时制，0-23
            np.setFormatter { pad(it) }
        }

        // The start and end minute wheels hold indexes 0 and 1 shown as "00" and "30";
        // loadPlanData divides stored minutes by 30 and savePlan multiplies the index by 30.
        val minVals = arrayOf("00", "30")
        for (np in listOf(npStartMin, npEndMin)) {
            np.minValue = 0; np.maxValue = 1
            np.displayedValues = minVals
        }
    }

    /**
     * 动态调整 NumberPicker 文字大小
     */
    private fun setNumberPickerTextSize(picker: NumberPicker, sizeSp: Float) {
        // Reads NumberPicker's private mSelectorWheelPaint field by reflection and sets its size
        // in pixels, e.g. 28sp at a scaledDensity of 3 gives 84px. Any exception, such as the
        // field not existing, is swallowed and the picker keeps its default size.
        try {
            // 反射修改画笔
            val field = NumberPicker::class.java.getDeclaredField("mSelectorWheelPaint")
            field.isAccessible = true
            val paint = field.get(picker) as Paint
            paint.textSize = sizeSp * resources.displayMetrics.scaledDensity

            // 同时修改子 EditText 的文字大小
            val count = picker.childCount
            for (i in 0 until count) {
                val child = picker.getChildAt(i)
                if (child is EditText) {
                    // EditText.textSize takes sp, so the raw sizeSp is passed here, while the
                    // paint above needs pixels.
                    child.textSize = sizeSp
                }
            }
            picker.requestLayout()
            picker.invalidate()
        } catch (e: Exception) {
            // 反射失败不影响功能
        }
    }

    private fun updateHourRange() {
        npHour.minValue = 0; npHour.maxValue = 23  // 24小时制
    }

    /**
     * In edit mode every field is first copied from the plan, and only then are the views written.
     * In new mode the field initializers serve as the defaults.
     */
    private fun loadPlanData() {
        val plan = existingPlan
        if (plan != null) {
            // 编辑模式：加载已有数据
            tvTitle.text = if (alarmType == AlarmType.NORMAL) "编辑闹钟" else "编辑周期任务"

            alarmHour = plan.alarmHour; alarmMinute = plan.alarmMinute
            startHour = plan.startHour; startMinute = plan.startMinute
            endHour = plan.endHour; endMinute = plan.endMinute
            repeatMode = plan.repeatMode
            specificDate = plan.specificDate
            isLunar = plan.isLunar
            lunarLeapMonth = plan.lunarLeapMonth
            intervalHours = plan.intervalHours; intervalMinutes = plan.intervalMinutes
            periodicMode = plan.periodicMode
            fixedTimes.clear(); fixedTimes.addAll(plan.fixedTimes)
            autoDelay = plan.autoSendDelaySeconds
            smsEnabled = plan.smsEnabled
            locationEnabled = plan.locationEnabled
            // Only values 1..7 count as weekdays; if none are left (for example a monthly plan
            // saved with day 15), Monday alone is selected so the weekly set is never empty.
            selectedWeekDays = plan.daysOfWeek.filter { it in 1..7 }.toMutableSet().let { if (it.isEmpty()) mutableSetOf(1) else it }
            selectedMonthDays = plan.daysOfWeek.toMutableSet()
            selectedYearlyMonths = plan.yearlyMonths.toMutableSet()
            selectedYearlyDays = plan.daysOfWeek.toMutableSet()

            // Cuts names longer than the current type's limit, because setText also passes through
            // the length filter.
            etName.setText(plan.name.take(if (alarmType == AlarmType.NORMAL) 10 else 5))
            swAutoSms.isChecked = smsEnabled
            swLocation.isChecked = locationEnabled
            // Called directly because the swAutoSms listener is not attached yet and so does not
            // react to the isChecked write above.
            updateLocationVisibility()
        } else {
            // 新建模式：用默认值
            tvTitle.text = if (alarmType == AlarmType.NORMAL) "新建闹钟" else "新建周期任务"
        }

        // 显示/隐藏面板
        if (alarmType == AlarmType.NORMAL) {
            layoutNormal.visibility = View.VISIBLE; layoutPeriodic.visibility = View.GONE
            chipYearly.visibility = View.VISIBLE; chipSpecificDate.visibility = View.VISIBLE
        } else {
            layoutNormal.visibility = View.GONE; layoutPeriodic.visibility = View.VISIBLE
            chipYearly.visibility = View.GONE; chipSpecificDate.visibility = View.GONE
            // Periodic tasks hide the yearly and specific-date chips, so a plan stored with either
            // mode is shown and saved as DAILY.
            if (repeatMode == RepeatMode.YEARLY) repeatMode = RepeatMode.DAILY
            if (repeatMode == RepeatMode.SPECIFIC_DATE) repeatMode = RepeatMode.DAILY
        }

        npHour.value = alarmHour
        npMin.value = alarmMinute
        // Minutes that are not multiples of 30 are rounded down to a wheel index, e.g. 45 / 30 =
        // 1, so they are saved back as 30.
        npStartHour.value = startHour; npStartMin.value = startMinute / 30
        npEndHour.value = endHour; npEndMin.value = endMinute / 30

        // The pickers and fields are set before updateAllChips, because the chip colors and
        // layouts are worked out from the fields.
        updateAllChips()
    }

    private fun updateAllChips() {
        updateIntervalChip()
        updateRepeatChip()
        updateWeekDayChips()
        updateMonthDaysLabel()
        updateYearlyChips()
        updatePeriodicMode()
        updateFixedTimesLabel()
    }

    private fun setupListeners() {
        findViewById<TextView>(R.id.btnCancel).setOnClickListener { finish() }
        findViewById<TextView>(R.id.btnSave).setOnClickListener { savePlan() }

        // 间隔时间
        chipInterval1min.setOnClickListener { intervalMinutes = 1; intervalHours = 0; updateIntervalChip() }
        // Every interval chip sets both interval fields so only one chip can match in
        // updateIntervalChip; a stored interval such as 3 hours matches no chip and none is
        // highlighted.
        chipInterval1.setOnClickListener { intervalHours = 1; intervalMinutes = 0; updateIntervalChip() }
        chipInterval2.setOnClickListener { intervalHours = 2; intervalMinutes = 0; updateIntervalChip() }
        chipInterval4.setOnClickListener { intervalHours = 4; intervalMinutes = 0; updateIntervalChip() }

        // 触发模式
        chipModeFixed.setOnClickListener { periodicMode = "fixed"; updatePeriodicMode() }
        chipModeInterval.setOnClickListener { periodicMode = "interval"; updatePeriodicMode() }

        // 选择时间点
        tvFixedTimes.setOnClickListener {
            // The current list is sent as "selected_times" so the picker can start with it
            // preselected; the reply is handled under REQ_FIXED_TIMES.
            val intent = Intent(this, TimePickerActivity::class.java)
            intent.putStringArrayListExtra("selected_times", ArrayList(fixedTimes))
            startActivityForResult(intent, REQ_FIXED_TIMES)
        }

        // 触发频率
        chipOnce.setOnClickListener { repeatMode = RepeatMode.ONCE; updateRepeatChip() }
        // Changing the repeat mode keeps the week, month and yearly selections in memory, so
        // switching back shows them again.
        chipDaily.setOnClickListener { repeatMode = RepeatMode.DAILY; updateRepeatChip() }
        chipWeekly.setOnClickListener { repeatMode = RepeatMode.WEEKLY; updateRepeatChip() }
        chipMonthly.setOnClickListener { repeatMode = RepeatMode.MONTHLY; updateRepeatChip() }
        chipYearly.setOnClickListener { repeatMode = RepeatMode.YEARLY; updateRepeatChip() }
        chipSpecificDate.setOnClickListener { repeatMode = RepeatMode.SPECIFIC_DATE; updateRepeatChip() }
        tvSpecificDate.setOnClickListener { showSpecificDatePicker() }

        // 每月阴历开关
        swLunarMonthly.setOnCheckedChangeListener { _, checked ->
            isLunar = checked
            updateMonthDaysLabel()
        }
        // 每年阴历开关
        swLunarYearly.setOnCheckedChangeListener { _, checked ->
            isLunar = checked
            updateYearlyChips()
        }

        for ((dayNum, chip) in dayChips) {
            chip.setOnClickListener {
                // A chip can be turned off only while more than one day is selected, so the weekly
                // set never becomes empty.
                if (dayNum in selectedWeekDays) {
                    if (selectedWeekDays.size > 1) selectedWeekDays.remove(dayNum)
                } else {
                    selectedWeekDays.add(dayNum)
                }
                updateWeekDayChips()
            }
        }

        tvMonthDays.setOnClickListener { openPicker(selectedMonthDays, REQ_MONTH_DAYS) }
        tvYearlyMonths.setOnClickListener { openPicker(selectedYearlyMonths, REQ_YEARLY_MONTHS) }
        tvYearlyDays.setOnClickListener { openPicker(selectedYearlyDays, REQ_YEARLY_DAYS) }

        // 位置开关
        swLocation.setOnCheckedChangeListener { _, checked ->
            locationEnabled = checked
            // If the fine location permission is missing, the switch is flipped back off, which
            // runs this listener again with false, and a permission request is made with code 200.
            if (checked && checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                // 权限未授予，取消开关并提示
                swLocation.isChecked = false
                locationEnabled = false
                Toast.makeText(this, "请先授权位置权限", Toast.LENGTH_SHORT).show()
                requestPermissions(arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION), 200)
            }
        }

        // 自动发短信开关：关闭时位置也关闭
        swAutoSms.setOnCheckedChangeListener { _, checked ->
            smsEnabled = checked
            // Turning automatic SMS off also clears location, because updateLocationVisibility
            // then hides the location switch's parent.
            if (!checked) {
                swLocation.isChecked = false
                locationEnabled = false
            }
            updateLocationVisibility()
        }
    }

    private fun updateLocationVisibility() {
        // 自动发短信关闭时，位置选项也隐藏
        val parent = swLocation.parent as? View
        // Hides the whole parent of the location switch rather than only the switch, and does
        // nothing if that parent is not a View.
        parent?.visibility = if (smsEnabled) View.VISIBLE else View.GONE
    }

    /**
     * All three day and month selections use MonthPickerActivity; "is_month_picker" is true only
     * for the yearly-months request, and the current isLunar is passed along.
     */
    private fun openPicker(current: Set<Int>, requestCode: Int) {
        val intent = Intent(this, MonthPickerActivity::class.java)
        intent.putIntegerArrayListExtra("selected_days", ArrayList(current))
        intent.putExtra("is_month_picker", requestCode == REQ_YEARLY_MONTHS)
        intent.putExtra("is_lunar", isLunar)
        startActivityForResult(intent, requestCode)
    }

    /**
     * A cancelled result or missing data leaves every selection as it was.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK || data == null) return
        // Read before the switch for every request code; a missing "selected_days" list becomes an
        // empty set, which the MONTHLY and YEARLY checks in savePlan then reject.
        val selected = data.getIntegerArrayListExtra("selected_days")?.toMutableSet() ?: mutableSetOf()
        when (requestCode) {
            REQ_FIXED_TIMES -> {
                val times = data.getStringArrayListExtra("selected_times") ?: arrayListOf()
                fixedTimes.clear()
                fixedTimes.addAll(times)
                updateFixedTimesLabel()
            }
            REQ_MONTH_DAYS -> { selectedMonthDays = selected; updateMonthDaysLabel() }
            REQ_YEARLY_MONTHS -> { selectedYearlyMonths = selected; updateYearlyChips() }
            REQ_YEARLY_DAYS -> { selectedYearlyDays = selected; updateYearlyChips() }
        }
    }

    /**
     * Matching is done on the fields alone, so after choosing one hour intervalMinutes is 0 and
     * the one-minute chip shows unselected.
     */
    private fun updateIntervalChip() {
        selectChip(chipInterval1min, intervalMinutes == 1)
        selectChip(chipInterval1, intervalHours == 1)
        selectChip(chipInterval2, intervalHours == 2)
        selectChip(chipInterval4, intervalHours == 4)
    }

    private fun updatePeriodicMode() {
        selectChip(chipModeFixed, periodicMode == "fixed")
        selectChip(chipModeInterval, periodicMode == "interval")
        layoutFixedMode.visibility = if (periodicMode == "fixed") View.VISIBLE else View.GONE
        layoutIntervalMode.visibility = if (periodicMode == "interval") View.VISIBLE else View.GONE
    }

    private fun updateFixedTimesLabel() {
        tvFixedTimes.text = if (fixedTimes.isEmpty()) {
            "未选择时间点  ▶"
        } else {
            "已选 ${fixedTimes.size} 个时间点: ${fixedTimes.joinToString(", ")}  ▶"
        }
    }

    /**
     * Repaints the repeat chips, shows only the detail layout that fits repeatMode, and refreshes
     * the date label and both lunar switches.
     */
    private fun updateRepeatChip() {
        // 周期任务显示为"仅今日"
        chipOnce.text = if (alarmType == AlarmType.PERIODIC) "仅今日" else "仅一次"

        selectChip(chipOnce, repeatMode == RepeatMode.ONCE)
        selectChip(chipDaily, repeatMode == RepeatMode.DAILY)
        selectChip(chipWeekly, repeatMode == RepeatMode.WEEKLY)
        selectChip(chipMonthly, repeatMode == RepeatMode.MONTHLY)
        // The yearly and specific-date chips are repainted only for normal alarms, because
        // periodic tasks hide them.
        if (alarmType == AlarmType.NORMAL) selectChip(chipYearly, repeatMode == RepeatMode.YEARLY)
        if (alarmType == AlarmType.NORMAL) selectChip(chipSpecificDate, repeatMode == RepeatMode.SPECIFIC_DATE)
        layoutWeekDays.visibility = if (repeatMode == RepeatMode.WEEKLY) View.VISIBLE else View.GONE
        layoutMonthDays.visibility = if (repeatMode == RepeatMode.MONTHLY) View.VISIBLE else View.GONE
        layoutYearly.visibility = if (repeatMode == RepeatMode.YEARLY) View.VISIBLE else View.GONE
        layoutSpecificDate.visibility = if (repeatMode == RepeatMode.SPECIFIC_DATE) View.VISIBLE else View.GONE
        updateSpecificDateLabel()
        // 同步阴历开关状态
        swLunarMonthly.isChecked = isLunar
        swLunarYearly.isChecked = isLunar
    }

    /**
     * A blank specificDate shows the prompt; otherwise the label has the solar date in bold on the
     * first line and, in smaller grey text, the lunar text on the second.
     */
    private fun updateSpecificDateLabel() {
        if (specificDate.isBlank()) {
            tvSpecificDate.text = "选择日期  ▶"
            return
        }
        val lunarStr = lunarText(specificDate)
        val fullText = "已选日期：$specificDate\n$lunarStr"
        val spannable = SpannableString(fullText)
        // 公历部分加粗
        val datePartLen = "已选日期：$specificDate".length
        // datePartLen covers the prefix and the date, so the bold span ends there and the smaller
        // grey spans cover the newline and the lunar line.
        spannable.setSpan(
            StyleSpan(android.graphics.Typeface.BOLD),
            0, datePartLen,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // 农历部分缩小为0.85倍 + 灰色
        spannable.setSpan(
            RelativeSizeSpan(0.85f),
            datePartLen, fullText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            ForegroundColorSpan(0xFF999999.toInt()),
            datePartLen, fullText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tvSpecificDate.text = spannable
    }

    /**
     * Expects "yyyy-MM-dd", splits it on "-" and formats the first three elements returned by
     * LunarCalendar.solarToLunar. A wrong part count, a number that fails to parse or any
     * exception from the conversion yields "".
     */
    private fun lunarText(dateStr: String): String {
        return try {
            val parts = dateStr.split("-")
            if (parts.size != 3) return ""
            val y = parts[0].toInt(); val m = parts[1].toInt(); val d = parts[2].toInt()
            val lunar = LunarCalendar.solarToLunar(y, m, d)
            "农历 ${lunar[0]}年 ${lunar[1]}月${lunar[2]}"
        } catch (e: Exception) { "" }
    }

    /**
     * Starts from the stored date when one is set, using the current calendar field for any part
     * that fails to parse; with no stored date it starts from tomorrow.
     */
    private fun showSpecificDatePicker() {
        val cal = AppClock.calendar()
        if (specificDate.isNotBlank()) {
            val parts = specificDate.split("-")
            if (parts.size == 3) {
                cal.set(Calendar.YEAR, parts[0].toIntOrNull() ?: cal.get(Calendar.YEAR))
                cal.set(Calendar.MONTH, (parts[1].toIntOrNull() ?: (cal.get(Calendar.MONTH)+1)) - 1)
                cal.set(Calendar.DAY_OF_MONTH, parts[2].toIntOrNull() ?: cal.get(Calendar.DAY_OF_MONTH))
            }
        } else {
            cal.add(Calendar.DAY_OF_YEAR, 1)  // 默认明天
        }
        val now = AppClock.calendar()
        val todayYear = now.get(Calendar.YEAR)
        val todayMonth = now.get(Calendar.MONTH)
        val todayDay = now.get(Calendar.DAY_OF_MONTH)

        val view = layoutInflater.inflate(R.layout.dialog_date_picker, null)
        val npYear = view.findViewById<NumberPicker>(R.id.npYear)
        val npMonth = view.findViewById<NumberPicker>(R.id.npMonth)
        val npDay = view.findViewById<NumberPicker>(R.id.npDay)
        val tvPreview = view.findViewById<TextView>(R.id.tvLunarPreview)
        // The year wheel allows the current year through 30 years ahead.
        npYear.minValue = todayYear
        npYear.maxValue = todayYear + 30
        npYear.value = cal[Calendar.YEAR]
        npYear.wrapSelectorWheel = false
        npMonth.minValue = 1; npMonth.maxValue = 12
        npMonth.value = cal[Calendar.MONTH] + 1
        npMonth.wrapSelectorWheel = false
        // The day wheel starts at 1..31 and refreshDayRange then narrows it to the real length of
        // the starting month.
        npDay.minValue = 1; npDay.maxValue = 31
        npDay.value = cal[Calendar.DAY_OF_MONTH]
        npDay.wrapSelectorWheel = false

        refreshDayRange(npYear, npMonth, npDay)
        setNumberPickerTextSize(npYear, 28f)
        setNumberPickerTextSize(npMonth, 28f)
        setNumberPickerTextSize(npDay, 28f)
        updateLunarPreview(npYear, npMonth, npDay, tvPreview)

        // Year and month changes must refresh the day range before the preview, so the preview
        // never formats a day the month does not have.
        npYear.setOnValueChangedListener { _, _, _ -> refreshDayRange(npYear, npMonth, npDay); updateLunarPreview(npYear, npMonth, npDay, tvPreview) }
        npMonth.setOnValueChangedListener { _, _, _ -> refreshDayRange(npYear, npMonth, npDay); updateLunarPreview(npYear, npMonth, npDay, tvPreview) }
        npDay.setOnValueChangedListener { _, _, _ -> updateLunarPreview(npYear, npMonth, npDay, tvPreview) }

        // 先创建 Dialog
        val dialog = Dialog(this)
        // The dialog has no title and a transparent window background, and its width is set after
        // setContentView to 94% of the screen width, e.g. 1080px gives 1015px.
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // 显式设置宽度：屏幕宽度 × 0.94
        dialog.window?.setLayout((resources.displayMetrics.widthPixels * 0.94).toInt(), android.view.WindowManager.LayoutParams.WRAP_CONTENT)

        view.findViewById<Button>(R.id.btnCancel).setOnClickListener { dialog.dismiss() }
        view.findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            val year = npYear.value
            val month = npMonth.value
            val day = npDay.value
            // 校验日期是否在未来（包含今天）
            val selectedDate = AppClock.calendar()
            // set(year, month, day) keeps the current time of day, while the comparison point is
            // today at midnight, so today's date passes the check and only earlier days are
            // rejected.
            selectedDate.set(year, month - 1, day)
            val today = AppClock.calendar()
            today.set(Calendar.HOUR_OF_DAY, 0)
            today.set(Calendar.MINUTE, 0)
            today.set(Calendar.SECOND, 0)
            today.set(Calendar.MILLISECOND, 0)
            if (selectedDate.timeInMillis < today.timeInMillis) {
                Toast.makeText(this, "不能选择过去的日期", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Stored zero-padded, e.g. 2030, 3, 5 becomes "2030-03-05", the same form lunarText
            // and showSpecificDatePicker parse.
            specificDate = String.format("%04d-%02d-%02d", year, month, day)
            updateSpecificDateLabel()
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * The day is set to 1 before asking for the month's length, so the current day of month cannot
     * roll the calendar into the next month; e.g. y 2024, m 2 gives 29.
     */
    private fun maxDayOfMonth(y: Int, m: Int): Int = Calendar.getInstance().apply { set(y, m - 1, 1) }.getActualMaximum(Calendar.DAY_OF_MONTH)

    /**
     * Trims the day wheel to the chosen month and pulls the value down when needed, e.g. 31
     * becomes 30 when April is picked.
     */
    private fun refreshDayRange(npYear: NumberPicker, npMonth: NumberPicker, npDay: NumberPicker) {
        val maxDay = maxDayOfMonth(npYear.value, npMonth.value)
        npDay.maxValue = maxDay
        if (npDay.value > maxDay) npDay.value = maxDay
    }

    /**
     * Builds the same "yyyy-MM-dd" string the confirm button stores, so the preview matches the
     * date that would be saved.
     */
    private fun updateLunarPreview(npYear: NumberPicker, npMonth: NumberPicker, npDay: NumberPicker, tvLunar: TextView) {
        val ds = String.format("%04d-%02d-%02d", npYear.value, npMonth.value, npDay.value)
        tvLunar.text = lunarText(ds)
    }

    /**
     * The !! assumes dayChips holds every key from 1 to 7, which initViews fills.
     */
    private fun updateWeekDayChips() {
        for (i in 1..7) selectChip(dayChips[i]!!, i in selectedWeekDays)
    }

    private fun updateMonthDaysLabel() {
        // 根据阴历/阳历状态显示
        val count = selectedMonthDays.size
        tvMonthDays.text = if (isLunar) {
            "选择农历日期（已选 ${count} 天）  ▶"
        } else {
            // In solar mode a count of 31 means every day of the month is selected, so a summary
            // label is shown instead of the count.
            if (count == 31) "每月每天  ▶" else "选择日期（已选 ${count} 天）  ▶"
        }
    }

    private fun updateYearlyChips() {
        // 农历：只选一个月时显示月名，否则显示数量；公历：显示数量
        val monthCount = selectedYearlyMonths.size
        tvYearlyMonths.text = if (isLunar) {
            // With exactly one lunar month selected its name is shown, otherwise the count.
            val label = if (monthCount == 1) {
                lunarMonthName(selectedYearlyMonths.first())
            } else {
                "${monthCount} 个"
            }
            "选择农历月份（已选 $label）  ▶"
        } else {
            "选择月份（已选 ${monthCount} 个）  ▶"
        }
        val dayCount = selectedYearlyDays.size
        tvYearlyDays.text = if (isLunar) {
            "选择农历日期（已选 ${dayCount} 天）  ▶"
        } else {
            if (dayCount == 31) "每月每天  ▶" else "选择日期（已选 ${dayCount} 天）  ▶"
        }
    }

    /**
     * m must be 1..12; index 0 is an empty placeholder so month numbers index the array directly,
     * and other values throw.
     */
    private fun lunarMonthName(m: Int): String {
        val names = arrayOf("", "正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "腊月")
        return names[m]
    }

    /**
     * Selection is shown only through the text color and background drawable, so the views hold no
     * selection state of their own.
     */
    private fun selectChip(chip: TextView, selected: Boolean) {
        if (selected) {
            chip.setTextColor(Color.WHITE)
            chip.setBackgroundResource(R.drawable.bg_chip_selected)
        } else {
            chip.setTextColor(0xFF666666.toInt())
            chip.setBackgroundResource(R.drawable.bg_chip_unselected)
        }
    }

    /**
     * Checks the input, builds a new AlarmPlan from the fields and stores it as an update or an
     * addition, then schedules it and closes with RESULT_OK. Each failed check shows a Toast and
     * returns before anything is stored.
     */
    private fun savePlan() {
        var name = etName.text.toString().trim()
        // A blank name falls back to the default label and is then cut to the type's limit, which
        // also trims anything the input filter let through while composing.
        if (name.isBlank()) name = "闹钟"
        name = name.take(if (alarmType == AlarmType.NORMAL) 10 else 5)

        // Only a periodic task in fixed mode needs at least one time point; interval mode has no
        // such check.
        if (alarmType == AlarmType.PERIODIC) {
            if (periodicMode == "fixed" && fixedTimes.isEmpty()) {
                Toast.makeText(this, "请先选择至少一个时间点", Toast.LENGTH_SHORT).show(); return
            }
        }

        // The start and end times are read straight from the wheels here, while the alarm time
        // comes from the fields set by the wheel listeners.
        startHour = npStartHour.value; startMinute = npStartMin.value * 30
        endHour = npEndHour.value; endMinute = npEndMin.value * 30

        // The stored day set depends on the mode: empty for ONCE and SPECIFIC_DATE, all seven days
        // for DAILY, and the matching selection set otherwise.
        val days = when (repeatMode) {
            RepeatMode.ONCE -> setOf<Int>()
            RepeatMode.DAILY -> setOf(1, 2, 3, 4, 5, 6, 7)
            RepeatMode.WEEKLY -> selectedWeekDays
            RepeatMode.MONTHLY -> selectedMonthDays
            RepeatMode.YEARLY -> selectedYearlyDays
            RepeatMode.SPECIFIC_DATE -> setOf<Int>()
        }

        // 指定日期校验
        if (alarmType == AlarmType.NORMAL && repeatMode == RepeatMode.SPECIFIC_DATE && specificDate.isBlank()) {
            // The specific-date check applies only to normal alarms; the later checks run for both
            // types.
            Toast.makeText(this, "请先选择日期", Toast.LENGTH_SHORT).show(); return
        }
        // 每月校验
        if (repeatMode == RepeatMode.MONTHLY && selectedMonthDays.isEmpty()) {
            Toast.makeText(this, "请先选择每月响铃的日期", Toast.LENGTH_SHORT).show(); return
        }
        // 每年校验
        if (repeatMode == RepeatMode.YEARLY) {
            if (selectedYearlyMonths.isEmpty()) {
                Toast.makeText(this, "请先选择每年响铃的月份", Toast.LENGTH_SHORT).show(); return
            }
            if (selectedYearlyDays.isEmpty()) {
                Toast.makeText(this, "请先选择每年响铃的日期", Toast.LENGTH_SHORT).show(); return
            }
        }

        // 编辑模式保留原ID，新建模式生成新ID
        val planId = existingPlan?.id ?: System.currentTimeMillis()

        // Per-plan settings this screen does not edit (phone numbers, vibration, ringtone, volume,
        // snooze and the ad flag) are copied from the existing plan, or take the preferences or
        // fixed defaults when creating a new one. The yearly months, specific date and lunar flags
        // are stored only when the repeat mode uses them.
        val plan = AlarmPlan(
            planId,
            name,
            alarmType,
            alarmHour,
            alarmMinute,
            true,
            repeatMode,
            startHour, startMinute,
            endHour, endMinute,
            intervalHours,
            intervalMinutes,
            periodicMode,
            fixedTimes.toList(),
            true,
            days,
            existingPlan?.phone1 ?: prefs.getEmergencyContact1Phone(),
            existingPlan?.phone2 ?: prefs.getEmergencyContact2Phone(),
            "我在提醒你，请及时查看",
            if (alarmType == AlarmType.NORMAL) false else smsEnabled,
            autoDelay,
            existingPlan?.vibrateEnabled ?: true,
            existingPlan?.ringtoneUri ?: "",
            existingPlan?.volumeLevel ?: 7,
            existingPlan?.snoozeMinutes ?: 5,
            existingPlan?.adEnabled ?: true,
            locationEnabled,
            0,
            if (repeatMode == RepeatMode.YEARLY) selectedYearlyMonths else setOf(),
            if (repeatMode == RepeatMode.SPECIFIC_DATE) specificDate else "",
            if (repeatMode == RepeatMode.MONTHLY || repeatMode == RepeatMode.YEARLY) isLunar else false,
            if (repeatMode == RepeatMode.YEARLY && isLunar) lunarLeapMonth else false
        )

        // When editing, the alarm already scheduled under this id is cancelled before the plan is
        // replaced, so the old schedule does not stay in place next to the new one.
        if (existingPlan != null) {
            smsSender.cancelAlarm(existingPlan!!.id)
            prefs.updateAlarmPlan(plan)
        } else {
            prefs.addAlarmPlan(plan)
        }

        // Scheduling and the confirmation Toast happen only when plan.enabled is true.
        if (plan.enabled) {
            smsSender.scheduleNextAlarm(plan)
            Toast.makeText(this, "闹钟已保存", Toast.LENGTH_SHORT).show()
        }
        // RESULT_OK is set on every path that gets past validation, so the caller can refresh its
        // list.
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Left-pads single digits to two characters, e.g. 5 becomes "05" and 12 stays "12"; only
     * non-negative values get the expected width.
     */
    private fun pad(num: Int): String = if (num < 10) "0$num" else "$num"

    private fun setupHourFilter() {
    }

    private fun validateHourInput() {
    }

    private fun validateMinInput() {
    }
}
