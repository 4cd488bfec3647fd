/*
 * Shows a grid of tappable chips for picking months (1–12) or days of the month (1–30 lunar, 1–31
 * solar) and returns the chosen numbers to the caller. onCreate reads the intent extras
 * "is_month_picker", "is_lunar" and "selected_days" into fields, then builds one of the two grids.
 * Each chip click toggles its number in selectedDays and calls updateChipStyle, which also
 * refreshes the confirm button. Confirm finishes with RESULT_OK and the numbers under
 * "selected_days"; back finishes with RESULT_CANCELED. selectedDays must be filled before a grid
 * is built, because each chip's first styling reads it.
 */
package com.elralio.alarm.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.flexbox.FlexboxLayout
import com.elralio.alarm.R

/**
 * 月份选择 Activity
 * 支持月份和日期两种模式
 */
class MonthPickerActivity : AppCompatActivity() {

    /**
     * Read once from the intent in onCreate and never changed afterwards; it chooses both the grid
     * and the chip highlighting rules.
     */
    private var isMonthPicker: Boolean = false
    private var isLunar: Boolean = false
    /**
     * Values are month numbers or day numbers depending on the mode; the confirm result lists them
     * in the set's iteration order.
     */
    private var selectedDays: MutableSet<Int> = mutableSetOf()

    private lateinit var flexLayout: FlexboxLayout
    private lateinit var tvTitle: TextView
    private lateinit var btnConfirm: TextView

    companion object {
        const val REQUEST_CODE = 2001
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_month_picker)

        // ── 状态栏/导航栏 padding（避免内容被系统栏裁掉）────────────────────
        findViewById<LinearLayout>(R.id.rootLayout).setOnApplyWindowInsetsListener { view, insets ->
            val statusBarInsets = WindowInsetsCompat.toWindowInsetsCompat(insets).getInsets(WindowInsetsCompat.Type.statusBars())
            val navBarInsets = WindowInsetsCompat.toWindowInsetsCompat(insets).getInsets(WindowInsetsCompat.Type.navigationBars())
            // Pads the top by the status bar height and the bottom by the navigation bar height;
            // returning insets passes them on unconsumed.
            view.setPadding(0, statusBarInsets.top, 0, navBarInsets.bottom)
            insets
        }
        // 状态栏颜色
        @Suppress("DEPRECATION")
        window.statusBarColor = 0xFFE55A2B.toInt()

        // A missing "selected_days" extra leaves the set empty, so confirm starts disabled until a
        // chip is tapped.
        isMonthPicker = intent.getBooleanExtra("is_month_picker", false)
        isLunar = intent.getBooleanExtra("is_lunar", false)
        val initialDays = intent.getIntegerArrayListExtra("selected_days")
        selectedDays = initialDays?.toMutableSet() ?: mutableSetOf()

        flexLayout = findViewById(R.id.flexMonthDays)
        tvTitle = findViewById(R.id.tvMonthTitle)
        btnConfirm = findViewById(R.id.btnMonthConfirm)

        if (isMonthPicker) {
            tvTitle.text = if (isLunar) "选择农历月份（可多选）" else "选择月份（可多选）"
            buildMonthGrid()
        } else {
            tvTitle.text = if (isLunar) "选择农历日期（可多选）" else "选择日期（可多选）"
            buildDayGrid()
        }

        findViewById<TextView>(R.id.btnMonthBack).setOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }

        btnConfirm.setOnClickListener {
            // Repeats the disabled-button rule in case a click still arrives with nothing
            // selected.
            if (selectedDays.isEmpty()) return@setOnClickListener
            val result = Intent()
            result.putIntegerArrayListExtra("selected_days", ArrayList(selectedDays))
            setResult(RESULT_OK, result)
            finish()
        }

        updateConfirmButton()
    }

    private fun buildMonthGrid() {
        flexLayout.removeAllViews()
        val labels = if (isLunar) {
            arrayOf("正月", "二月", "三月", "四月", "五月", "六月",
                    "七月", "八月", "九月", "十月", "冬月", "腊月")
        } else {
            arrayOf("1月", "2月", "3月", "4月", "5月", "6月",
                    "7月", "8月", "9月", "10月", "11月", "12月")
        }
        // The stored value is the month number, and labels[month - 1] maps it to the 0-based label
        // array.
        for (month in 1..12) {
            val chip = TextView(this).apply {
                text = labels[month - 1]
                textSize = 14f
                gravity = android.view.Gravity.CENTER
                setPadding(0, 0, 0, 0)
                layoutParams = FlexboxLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).also {
                    it.width = dp(80)
                    it.height = dp(44)
                    it.setMargins(dp(4), dp(4), dp(4), dp(4))
                }
                setOnClickListener {
                    // The last remaining selection cannot be removed: with {3}, tapping 3 leaves
                    // {3}. Only an initially empty set can stay empty.
                    if (selectedDays.contains(month)) {
                        if (selectedDays.size > 1) selectedDays.remove(month)
                    } else {
                        selectedDays.add(month)
                    }
                    // Inside apply, this is the chip itself, so only the tapped chip is restyled.
                    updateChipStyle(this, month)
                }
            }
            updateChipStyle(chip, month)
            flexLayout.addView(chip)
        }

        // Only lunar month mode shows the hint here; in solar month mode the hint view keeps
        // whatever visibility the layout gives it.
        if (isLunar) {
            val warning = findViewById<TextView>(R.id.tvLunarHint)
            warning.visibility = View.VISIBLE
            warning.text = "提示：某些年份会有闰月（如闰八月），遇到闰月时前月和后月都会响铃。"
        }
    }

    private fun buildDayGrid() {
        flexLayout.removeAllViews()
        val lunarDays = arrayOf(
            "初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十",
            "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
            "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"
        )
        // 农历模式最多30天（小月只到廿九），所以用30；阳历31天
        val maxDay = if (isLunar) 30 else 31

        // The lunar loop stops at 30, so lunarDays[day - 1] stays within its 30 entries.
        for (day in 1..maxDay) {
            val chip = TextView(this).apply {
                text = if (isLunar) lunarDays[day - 1] else day.toString()
                textSize = 14f
                gravity = android.view.Gravity.CENTER
                setPadding(0, 0, 0, 0)
                layoutParams = FlexboxLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).also {
                    // Lunar chips are wider because each lunar label has two characters, while
                    // solar labels are short numbers.
                    it.width = dp(if (isLunar) 60 else 52)
                    it.height = dp(44)
                    it.setMargins(dp(4), dp(4), dp(4), dp(4))
                }
                setOnClickListener {
                    if (selectedDays.contains(day)) {
                        if (selectedDays.size > 1) selectedDays.remove(day)
                    } else {
                        selectedDays.add(day)
                    }
                    updateChipStyle(this, day)
                }
            }
            updateChipStyle(chip, day)
            flexLayout.addView(chip)
        }

        // 底部提示：不存在的日期会被跳过
        val warning = findViewById<TextView>(R.id.tvLunarHint)
        // Day mode always shows the hint; only the text depends on the calendar.
        if (isLunar) {
            warning.visibility = View.VISIBLE
            warning.text = "提示：农历小月只有廿九（29天），没有三十；选中「三十」的月份会自动跳过，不响铃。"
        } else {
            warning.visibility = View.VISIBLE
            warning.text = "提示：阳历二月只有28天（闰年29天），4、6、9、11月只有30天；选中不存在的日期会自动跳过，不响铃。"
        }
    }

    /**
     * Enabled state and text color follow emptiness alone, so any toggle path ends here through
     * updateChipStyle.
     */
    private fun updateConfirmButton() {
        if (selectedDays.isEmpty()) {
            btnConfirm.setTextColor(0xFFB0B0B0.toInt())
            btnConfirm.isEnabled = false
        } else {
            btnConfirm.setTextColor(0xFF3B82F6.toInt())
            btnConfirm.isEnabled = true
        }
    }

    private fun updateChipStyle(chip: TextView, value: Int) {
        if (selectedDays.contains(value)) {
            chip.setTextColor(0xFFFFFFFF.toInt())
            chip.setBackgroundResource(R.drawable.bg_chip_selected)
        } else {
            // 农历小月只有29天，"三十"不一定存在，用醒目颜色提示
            val isExtraDayUnavailable = isLunar && !isMonthPicker && value >= 30
            // 阳历29~31日并非每月都有，选了可能被跳过，用醒目颜色提示
            val isYangliExtraUnavailable = !isLunar && !isMonthPicker && value >= 29
            // Warning color applies only to unselected day chips that may not exist in every
            // month. Example: a solar day 30 chip gets the warning color while unselected and
            // white once selected. Lunar day 29 stays in the plain color, and month mode never
            // uses the warning color.
            if (isExtraDayUnavailable || isYangliExtraUnavailable) {
                chip.setTextColor(0xFFE55A2B.toInt())
            } else {
                chip.setTextColor(0xFF666666.toInt())
            }
            chip.setBackgroundResource(R.drawable.bg_chip_unselected)
        }
        // Every restyle ends by refreshing the confirm button, which keeps the button in step with
        // each toggle and with the initial build.
        updateConfirmButton()
    }

    /**
     * Converts dp to pixels, truncating toward zero; at density 2.75, dp(44) gives 121.
     */
    private fun dp(value: Int): Int {
        return (value * resources.displayMetrics.density).toInt()
    }
}
