/*
 * Shows a four-page swipeable onboarding guide in a ViewPager2, with a row of dot indicators and a
 * next button that a page-change callback keeps in step with the selected page. The launching
 * intent picks one of two paths. From login, a "don't show again" checkbox appears and finishing
 * just closes the activity. Otherwise, finishing records the package's last update time and opens
 * MainActivity. Both the skip link and the last next press go through finishGuide, which always
 * marks the guide as shown.
 */
package com.elralio.alarm.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.elralio.alarm.R
import com.elralio.alarm.data.PreferenceManager

class GuideActivity : AppCompatActivity() {

    private lateinit var prefs: PreferenceManager
    private lateinit var viewPager: ViewPager2
    private lateinit var indicatorContainer: LinearLayout
    private lateinit var tvSkip: TextView
    private lateinit var btnNext: TextView
    private lateinit var layoutNoMore: LinearLayout
    private lateinit var cbNoMore: CheckBox
    /**
     * Read once in onCreate; it decides whether the checkbox shows and how finishGuide exits.
     */
    private var fromLogin = false

    /**
     * The list order is the page order, and its size drives the adapter count, the number of dots
     * and the last-page checks.
     */
    private val pages = listOf(
        GuidePage(
            icon = "⏰",
            title = "欢迎使用予安闹钟",
            desc = "一款贴心的智能闹钟提醒应用\n支持普通闹钟、周期任务、短信求助等功能\n\n点击「下一步」快速了解核心功能"
        ),
        GuidePage(
            icon = "⏰",
            title = "闹钟与周期任务",
            desc = "普通闹钟：定时提醒，支持每日/每周/每月/每年\n也支持按农历日期提醒（如农历生日、周年纪念）\n\n周期任务：\n· 定点提醒：一次设定多个时间点提醒\n· 间隔提醒：在时间段内每隔一定时间重复提醒"
        ),
        GuidePage(
            icon = "👥",
            title = "紧急联系人与短信提醒",
            desc = "最多可设置 2 位紧急联系人\n周期任务超时未处理时，自动向他们发送提醒短信\n\n短信可附带 GPS 位置\n让联系人知道您在哪里"
        ),
        GuidePage(
            icon = "📱",
            title = "注册账号与邀请好友",
            desc = "使用手机号注册登录\n手机号同时作为您的专属邀请码\n\n邀请好友：好友注册时填写您的手机号\n每成功邀请一人，您获赠 10 条短信额度"
        ),
    )

    companion object {
        // A boolean extra; when it is absent the activity takes the non-login path.
        const val EXTRA_FROM_LOGIN = "from_login"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)

        prefs = PreferenceManager(this)
        viewPager = findViewById(R.id.viewPagerGuide)
        indicatorContainer = findViewById(R.id.indicatorContainer)
        tvSkip = findViewById(R.id.tvSkip)
        btnNext = findViewById(R.id.btnNext)
        layoutNoMore = findViewById(R.id.layoutNoMore)
        cbNoMore = findViewById(R.id.cbNoMore)

        fromLogin = intent.getBooleanExtra(EXTRA_FROM_LOGIN, false)
        if (fromLogin) layoutNoMore.visibility = View.VISIBLE

        viewPager.adapter = GuideAdapter()

        setupIndicators()

        // This keeps the dots and label in sync both for swipes and for the currentItem changes
        // made by btnNext.
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                updateIndicators(position)
                updateButton(position)
            }
        })

        tvSkip.setOnClickListener {
            finishGuide()
        }

        btnNext.setOnClickListener {
            val current = viewPager.currentItem
            // With four pages, positions 0 to 2 advance one page and position 3 ends the guide.
            if (current < pages.size - 1) {
                viewPager.currentItem = current + 1
            } else {
                finishGuide()
            }
        }
    }

    private fun finishGuide() {
        // The opt-out is saved only on the login path, and only when the box is checked.
        if (fromLogin && cbNoMore.isChecked) {
            prefs.setGuideDisabled()
        }
        // 非登录入口时记录应用最后更新时间
        if (!fromLogin) {
            // If the package lookup throws, the stored update time falls back to 0L.
            val pi = try { packageManager.getPackageInfo(packageName, 0) } catch (_: Exception) { null }
            val updateTime = pi?.lastUpdateTime ?: 0L
            prefs.setGuideShownTime(updateTime)
        }
        // This runs on both paths, after the optional writes above.
        prefs.setGuideShown()
        if (fromLogin) {
            finish()
        } else {
            // The non-login path hands off to MainActivity, while the login path returns to
            // whatever started this activity.
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }
    /**
     * Builds one 8dp dot per page with 4dp margins on each side, so dot centres are 16dp apart. It
     * must run after the adapter is set and before the callback is registered.
     */
    private fun setupIndicators() {
        indicatorContainer.removeAllViews()
        for (i in pages.indices) {
            val dot = View(this)
            val params = LinearLayout.LayoutParams(dp(8), dp(8))
            params.marginStart = dp(4)
            params.marginEnd = dp(4)
            dot.layoutParams = params
            dot.setBackgroundResource(R.drawable.bg_guide_indicator)
            indicatorContainer.addView(dot)
        }
        // The page callback is registered only after this call, so the first dot is highlighted by
        // hand here.
        updateIndicators(0)
    }

    /**
     * Loops over the real child count rather than the page list, so a position outside the range
     * leaves every dot inactive.
     */
    private fun updateIndicators(position: Int) {
        for (i in 0 until indicatorContainer.childCount) {
            val dot = indicatorContainer.getChildAt(i)
            dot.setBackgroundResource(
                if (i == position) R.drawable.bg_guide_indicator_active
                else R.drawable.bg_guide_indicator
            )
        }
    }

    private fun updateButton(position: Int) {
        if (position == pages.size - 1) {
            btnNext.text = "开始使用"
        } else {
            btnNext.text = "下一步"
        }
    }

    /**
     * Scales by screen density and truncates; at density 2.75, dp(8) gives 22.0, which becomes 22.
     */
    private fun dp(value: Int): Int {
        return (value * resources.displayMetrics.density).toInt()
    }

    private data class GuidePage(val icon: String, val title: String, val desc: String)

    /**
     * As an inner class, the adapter reads the activity's pages list directly.
     */
    private inner class GuideAdapter : RecyclerView.Adapter<GuideAdapter.Holder>() {

        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val icon: TextView = view.findViewById(R.id.tvGuideIcon)
            val title: TextView = view.findViewById(R.id.tvGuideTitle)
            val desc: TextView = view.findViewById(R.id.tvGuideDesc)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_guide_page, parent, false)
            return Holder(view)
        }

        /**
         * Binds text only; the icon is an emoji string shown in a TextView.
         */
        override fun onBindViewHolder(holder: Holder, position: Int) {
            val page = pages[position]
            holder.icon.text = page.icon
            holder.title.text = page.title
            holder.desc.text = page.desc
        }

        override fun getItemCount(): Int = pages.size
    }
}
