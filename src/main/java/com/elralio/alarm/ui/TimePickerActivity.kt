/*
 * Lets the user choose alarm times from a fixed set of 144 ten-minute slots and returns the choice
 * to the caller. The starting selection arrives in the "selected_times" string-list extra and is
 * loaded into selectedTimes before the grid is built, so each chip's first styling already
 * reflects it. Each tap changes selectedTimes and restyles only that chip through updateChipStyle.
 * Confirm returns the sorted set under the same key with RESULT_OK, and back returns
 * RESULT_CANCELED with no data.
 */
package com.elralio.alarm.ui

import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.elralio.alarm.R

/**
 * 时间选择页：
 * - 每 10 分钟一个时间块，网格排列
 * - 整点显示"X点"，加粗，作为分组视觉锚点
 * - 选中状态持久高亮，至少保留一个选中时间
 * - 确认后按时间排序返回所选时间
 */
class TimePickerActivity : AppCompatActivity() {

    /**
     * Shared by the click listeners and updateChipStyle; holds "HH:mm" strings, and values from
     * the intent that match no slot are kept and returned as they are.
     */
    private val selectedTimes = mutableSetOf<String>()

    /**
     * Built in order 00:00, 00:10 … 23:50, which is 24 × 6 = 144 entries.
     */
    private val allTimes = buildList {
        for (h in 0..23) {
            for (m in 0..50 step 10) {
                // Zero padding keeps lexical order equal to time order, so sorted() on confirm
                // gives "07:30" before "10:00".
                add("%02d:%02d".format(h, m))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_time_picker)

        // ── 边缘到边缘：内容不被状态栏/导航栏遮挡 ──
        val root = findViewById<LinearLayout>(R.id.layoutTimeOptions).parent.parent as? ViewGroup
        // The listener only sets padding; requestApplyInsets makes it run now instead of waiting
        // for the next insets pass.
        root?.let { v ->
            v.setOnApplyWindowInsetsListener { view, insets ->
                val statusBar = WindowInsetsCompat.toWindowInsetsCompat(insets).getInsets(WindowInsetsCompat.Type.statusBars())
                val navBar = WindowInsetsCompat.toWindowInsetsCompat(insets).getInsets(WindowInsetsCompat.Type.navigationBars())
                // 顶部：避开状态栏通知区；底部：避开导航栏
                view.setPadding(0, statusBar.top, 0, navBar.bottom)
                // The insets are passed on unconsumed so child views still receive them.
                insets
            }
            v.requestApplyInsets()
        }

        val intentTimes = intent.getStringArrayListExtra("selected_times") ?: emptyList()
        selectedTimes.addAll(intentTimes)

        val container = findViewById<LinearLayout>(R.id.layoutTimeOptions)
        buildTimeGrid(container)

        findViewById<TextView>(R.id.btnTimeBack).setOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }

        findViewById<TextView>(R.id.btnTimeConfirm).setOnClickListener {
            val result = Intent().apply {
                // A copy is wrapped in ArrayList because putStringArrayListExtra needs that type.
                putStringArrayListExtra("selected_times", ArrayList(selectedTimes.sorted()))
            }
            setResult(RESULT_OK, result)
            finish()
        }
    }

    /** 每6个时间一行，整点单独强调 */
    private fun buildTimeGrid(container: LinearLayout) {
        var row: LinearLayout? = null

        allTimes.forEachIndexed { index, time ->
            if (index % 6 == 0) {
                row = LinearLayout(this).apply {
                    orientation = LinearLayout.HORIZONTAL
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        bottomMargin = dp(10)
                    }
                }
                container.addView(row)
            }

            val isHour = time.endsWith(":00")
            val h = time.substring(0, 2)
            val m = time.substring(3, 5)
            // "07:00" shows as "7点" and "07:30" as "7:30"; toInt() drops the leading zero of the
            // hour.
            val display = if (isHour) {
                "${h.toInt()}点"
            } else {
                "${h.toInt()}:$m"
            }

            val chip = TextView(this).apply {
                text = display
                textSize = 15f
                gravity = android.view.Gravity.CENTER
                maxLines = 1
                if (isHour) setTypeface(typeface, Typeface.BOLD)
                setPadding(dp(4), dp(12), dp(4), dp(12))
                // Width 0 with weight 1 splits each row into six equal columns.
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
                    setMargins(dp(2), 0, dp(2), 0)
                }

                // 文字过长时自动缩小字号（11sp ~ 15sp）
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Auto-sizing exists only from API 26; older devices keep the fixed 15sp.
                    setAutoSizeTextTypeUniformWithConfiguration(
                        11, 15, 1, android.util.TypedValue.COMPLEX_UNIT_SP
                    )
                }

                setOnClickListener {
                    if (selectedTimes.contains(time)) {
                        // Deselecting is ignored when this is the only selected time, so at least
                        // one stays chosen once the set has any time in it.
                        if (selectedTimes.size > 1) selectedTimes.remove(time)
                    } else {
                        selectedTimes.add(time)
                    }
                    updateChipStyle(this, time)
                }
            }
            updateChipStyle(chip, time)
            // The row is never null here, because index 0 always creates one first.
            row!!.addView(chip)
        }
    }

    private fun updateChipStyle(chip: TextView, time: String) {
        val isHour = time.endsWith(":00")
        // Selected chips share one style; unselected hour chips get a different text color from
        // the other unselected chips.
        if (selectedTimes.contains(time)) {
            chip.setTextColor(0xFFFFFFFF.toInt())
            chip.setBackgroundResource(R.drawable.bg_chip_selected)
        } else {
            // 未选中：整点用强调色
            chip.setTextColor(
                if (isHour) 0xFFE55A2B.toInt() else 0xFF888888.toInt())
            chip.setBackgroundResource(R.drawable.bg_chip_unselected)
        }
    }

    /**
     * Converts dp to pixels and truncates, e.g. 10 at density 2.75 gives 27.
     */
    private fun dp(value: Int): Int =
        (value * resources.displayMetrics.density).toInt()
}
