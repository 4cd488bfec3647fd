/*
 * Runs the profile page. It shows login state, the SMS quota, invite statistics and the emergency
 * contact summary, and it opens dialogs for login or registration, nickname editing, logout,
 * account deletion, feedback, the legal texts and update checks. The User stored through
 * PreferenceManager is the shared state: dialogs and server replies write it, and updateLoginUI
 * and updateSmsDisplay read it again to redraw. Network calls run as coroutines on a
 * Main-dispatcher scope, so their results can touch views directly. That scope is cancelled in
 * onDestroy. onCreate must bind every view before loadData and updateLoginUI run. onResume
 * refreshes the contacts and server data on each return to the page. A top-level Activity
 * extension shows the new-version dialog.
 */
package com.elralio.alarm.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.elralio.alarm.R
import com.elralio.alarm.data.ApiService
import com.elralio.alarm.data.CheckUpdateResponse
import com.elralio.alarm.data.PreferenceManager
import com.elralio.alarm.model.User
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class ProfileActivity : AppCompatActivity() {

    /**
     * Both fields are public lateinit and are only assigned in onCreate, so reading them before
     * onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var prefs: PreferenceManager
    lateinit var api: ApiService

    private lateinit var tvSmsRemaining: TextView
    private lateinit var tvGiftCount: TextView
    private lateinit var tvBonusCount: TextView
    private lateinit var tvMemberCount: TextView
    private lateinit var tvPhoneDisplay: TextView
    private lateinit var tvContactSummary: TextView
    private lateinit var tvInviteInfo: TextView
    private lateinit var layoutNotLoggedIn: View
    private lateinit var layoutLoggedIn: View
    private lateinit var cardInvite: View
    private lateinit var layoutSmsSection: View
    /**
     * Main dispatcher plus a Job, so launched work resumes on the UI thread and can set view text
     * without switching threads. onDestroy cancels it as a unit.
     */
    private val scope = CoroutineScope(Dispatchers.Main + Job())

    private lateinit var layoutContactSection: View

    /**
     * Counter and timestamp for the hidden developer-mode toggle on the check-update item. They
     * are kept across clicks, but only for the life of this activity instance.
     */
    private var checkUpdateClickCount = 0
    private var checkUpdateClickTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        val root = findViewById<LinearLayout>(R.id.rootLayout)
        // Pads the root by the status-bar top inset and the navigation-bar bottom inset so content
        // stays clear of the system bars. The insets are returned unconsumed, so child views still
        // receive them.
        root.setOnApplyWindowInsetsListener { v, insets ->
            val sb = WindowInsetsCompat.toWindowInsetsCompat(insets).getInsets(WindowInsetsCompat.Type.statusBars())
            val nb = WindowInsetsCompat.toWindowInsetsCompat(insets).getInsets(WindowInsetsCompat.Type.navigationBars())
            v.setPadding(0, sb.top, 0, nb.bottom)
            insets
        }

        // Created before any view update, because loadData and updateLoginUI read the stored user
        // straight away.
        prefs = PreferenceManager(this)
        api = ApiService()

        // 绑定视图
        tvSmsRemaining = findViewById(R.id.tvSmsRemaining)
        tvGiftCount = findViewById(R.id.tvGiftCount)
        tvBonusCount = findViewById(R.id.tvBonusCount)
        tvMemberCount = findViewById(R.id.tvMemberCount)
        tvPhoneDisplay = findViewById(R.id.tvPhoneDisplay)
        tvContactSummary = findViewById(R.id.tvContactSummary)
        tvInviteInfo = findViewById(R.id.tvInviteInfo)
        layoutNotLoggedIn = findViewById(R.id.layoutNotLoggedIn)
        layoutLoggedIn = findViewById(R.id.layoutLoggedIn)
        cardInvite = findViewById(R.id.cardInvite)
        layoutSmsSection = findViewById(R.id.layoutSmsSection)
        layoutContactSection = findViewById(R.id.layoutContactSection)
        val tvVersion = findViewById<TextView>(R.id.tvVersion)
        tvVersion.text = "v1.0.3"

        // updateLoginUI calls updateContactSummary and updateSmsDisplay itself, so on first launch
        // both run twice. updateLoginUI is also what hides the logged-in sections when no one is
        // signed in.
        loadData()
        updateLoginUI()

        // 登录按钮
        findViewById<TextView>(R.id.btnLogin).setOnClickListener { showLoginDialog() }

        // 退出登录
        findViewById<TextView>(R.id.btnLogout).setOnClickListener { logout() }

        // 注销账号
        findViewById<View>(R.id.btnDeleteAccount).setOnClickListener { deleteAccount() }

        // 编辑昵称
        findViewById<TextView>(R.id.btnEditNickname).setOnClickListener { showEditNicknameDialog() }

        // 会员按钮
        findViewById<TextView>(R.id.btnRecharge10).setOnClickListener { showMemberComingSoon() }
        findViewById<TextView>(R.id.btnRecharge50).setOnClickListener { showMemberComingSoon() }

        // 进入联系人编辑页
        findViewById<View>(R.id.cardContacts).setOnClickListener {
            startActivity(Intent(this, ContactEditActivity::class.java))
        }

        // 闹钟Tab
        findViewById<LinearLayout>(R.id.tabAlarm).setOnClickListener {
            finish()
        }

        // 分享邀请
        findViewById<View>(R.id.cardInvite).setOnClickListener {
            // The user is read at click time, not at onCreate, so a login or logout since then is
            // respected. The card is also hidden when logged out.
            val u = prefs.getUser()
            if (!u.isLoggedIn) return@setOnClickListener
            // The phone number itself serves as the invite code in the shared text.
            val shareText = "【予安闹钟】智能闹钟提醒App，下载：https://www.alarm-app.example/\n注册时填写我的邀请码：${u.phone}\n你我都有10条短信额度！"
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_TEXT, shareText)
            intent.type = "text/plain"
            startActivity(Intent.createChooser(intent, "分享邀请码"))
        }

        // 意见反馈
        findViewById<View>(R.id.itemFeedback).setOnClickListener {
            // selectedType starts at the second entry, which matches the checked index 1 passed to
            // setSingleChoiceItems. Changing one without the other would make the highlighted type
            // differ from the submitted one.
            val types = arrayOf<CharSequence>("投诉", "建议", "其它")
            var selectedType = "建议"

            val editText = EditText(this).apply {
                hint = "请输入您的意见或建议"
                minLines = 3
                gravity = android.view.Gravity.TOP
                inputType = android.text.InputType.TYPE_CLASS_TEXT or
                            android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE
            }

            AlertDialog.Builder(this)
                .setTitle("意见反馈（如需回复请留联系方式）")
                .setSingleChoiceItems(types, 1) { _, which ->
                    selectedType = types[which].toString()
                }
                .setView(editText)
                .setPositiveButton("提交") { _, _ ->
                    val content = editText.text.toString().trim()
                    // The content was trimmed above, so whitespace-only input counts as blank and
                    // no request is made.
                    if (content.isBlank()) {
                        Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show()
                        return@setPositiveButton
                    }
                    // Sending runs in the activity scope, so it is dropped if the page is
                    // destroyed before it finishes.
                    scope.launch { runSendFeedback(selectedType, content) }
                }
                .setNegativeButton("取消", null)
                .show()
        }

        // 隐私政策
        findViewById<View>(R.id.itemPrivacy).setOnClickListener { showPrivacyPolicy() }

        // 用户协议
        findViewById<View>(R.id.itemUserAgreement).setOnClickListener { showUserAgreement() }

        // APP说明
        findViewById<View>(R.id.itemUpdate).setOnClickListener { showAppInfo() }

        // 检查更新（开发者模式入口）
        findViewById<View>(R.id.itemCheckUpdate).setOnClickListener {
            // Clicks count as a streak only while each comes within 2500 ms of the previous one.
            // For example, ten clicks about one second apart toggle developer mode on the tenth,
            // and the first nine each run checkUpdate. A 3 s pause restarts the count at 1.
            val now = System.currentTimeMillis()
            if (now - checkUpdateClickTime > 2500) checkUpdateClickCount = 0
            checkUpdateClickTime = now
            checkUpdateClickCount++
            if (checkUpdateClickCount >= 10) {
                // Resetting the counter means another full streak of ten is needed to flip the
                // flag back.
                checkUpdateClickCount = 0
                // Each completed streak inverts the stored flag, so the same gesture both enables
                // and disables developer mode.
                val devMode = !prefs.isDevMode()
                prefs.setDevMode(devMode)
                Toast.makeText(this, if (devMode) "已开启开发者模式（1分钟间隔已解锁）" else "已关闭开发者模式", Toast.LENGTH_SHORT).show()
            } else {
                checkUpdate()
            }
        }

        // 关于APP
        findViewById<View>(R.id.itemAbout).setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle("关于APP")
                .setMessage("予安闹钟是一款智能闹钟提醒应用，支持定时闹钟、周期任务、短信提醒等功能。\n\n开发：示例科技公司\n备案号：豫ICP备00000000号-1\n公安备案号：豫公网安备00000000000000号")
                .setPositiveButton("确定", null)
                .show()
        }
    }

    private fun showAppInfo() {
        // Uses the single-argument Html.fromHtml, so only simple tags are interpreted. Each br
        // becomes a line break and the b tag makes the billing rule bold.
        val info = Html.fromHtml(
            "予安闹钟 APP 功能说明<br><br>" +
            "一、产品概述<br>" +
            "予安闹钟是一款智能闹钟提醒应用，支持定时闹钟、周期任务、短信通知等功能。用户可设定普通闹钟或周期性任务，闹钟响铃后如未及时处理可自动向紧急联系人发送短信提醒，可选附带 GPS 位置信息。<br><br>" +
            "开发：示例科技公司<br>" +
            "官网/下载：https://www.alarm-app.example/<br>" +
            "备案号：豫ICP备00000000号-1<br>" +
            "公安备案号：豫公网安备00000000000000号<br><br>" +
            "二、闹钟模式<br>" +
            "1. 普通闹钟：适用于一次性或固定日期的提醒。<br>" +
            "重复模式：仅一次（响铃后自动删除）、每日、每周（可选周一至周日）、每月（可选1-31日）、每年（可选1-12月+1-31日）。<br>" +
            "农历提醒：每月、每年重复模式支持「按农历」提醒，可按农历日期（含闰月）设置重复，适合生日、纪念日、传统节日等场景。<br><br>" +
            "2. 周期任务：适用于需要反复提醒的场景。<br>" +
            "重复模式：仅今日/每日/每周/每月。<br>" +
            "两种子模式：定点模式（设定多个固定时间点）、间隔模式（设定开始时间、结束时间、间隔N小时）。<br>" +
            "周期任务独有特性：响铃后持续响铃 5 分钟，超时自动向紧急联系人发送短信；短信可选附带 GPS 位置信息。<br><br>" +
            "四、短信通知功能<br>" +
            "短信额度体系（消耗顺序）：<br>" +
            "1. 活跃奖励（优先扣除）：月活跃超过20天送5条，全月10条，触发门铃≥3次/天为有效活跃，每月初检查上月，有效期2个月<br>" +
            "2. 赠送额度：注册赠送10条+邀请好友赠送<br>" +
            "3. 会员额度：购买会员时赠送的额度（暂未开放）<br><br>" +
            "短信发送规则：<br>" +
            "· 验证码：1分钟内不可重复发送，未使用验证码5分钟内有效<br>" +
            "· 提醒短信：仅周期任务触发，响铃 5 分钟后自动发送<br>" +
            "· 优先使用阿里云短信API，失败回退系统短信<br>" +
            "· 无位置通知：包含昵称、闹钟名称<br>" +
            "· 带位置通知：包含昵称、闹钟名称、GPS位置<br>" +
            "· <b>短信按长度计费：≤70字扣1条，超过70字按67字/条拆分成多条扣费（带定位短信因含坐标，昵称+名称较长时可能扣2条或更多）</b><br><br>" +
            "五、位置信息与坐标说明<br>" +
            "短信中的位置为国际标准 WGS-84 坐标系（GPS 原始坐标），格式为「纬度,经度」。<br>" +
            "查看方式：将短信中的坐标复制到高德地图、腾讯地图等地图 App 的搜索框即可定位。<br>" +
            "精度说明：国内地图（高德、腾讯、百度等）采用 GCJ-02（火星坐标）等加密坐标系，直接使用短信中的原始坐标定位时，实际位置可能存在偏移，建议使用能直接识别 WGS-84 坐标的地图。<br><br>" +
            "六、推广活动规则<br>" +
            "邀请好友：每位用户拥有专属邀请码（即手机号），新用户注册时填写邀请码，邀请人获得10条赠送短信额度，被邀请人无额外奖励。<br><br>" +
            "七、权限使用说明<br>" +
            "· 通知权限：闹钟响铃时弹出全屏提醒（必需）<br>" +
            "· 精确闹钟权限：确保精确时间响铃（必需）<br>" +
            "· 关闭电池优化：防止系统休眠导致闹钟不响（必需）<br>" +
            "· 自启动权限：重启后自动恢复闹钟（建议开启）<br>" +
            "· 位置信息：发送短信附带GPS位置（可选）<br>" +
            "隐私承诺：以上权限仅用于闹钟提醒功能，不会收集或上传隐私数据。<br><br>" +
            "八、其他功能<br>" +
            "· 支持注销账户（提交后 7 天后删除所有数据）<br>" +
            "· 紧急联系人：可设置最多2个<br>" +
            "· 意见反馈：支持投诉/建议/其它三种分类，可附联系方式"
        )
        // The message is a Spanned, so the bold span built above survives in the dialog.
        AlertDialog.Builder(this)
            .setTitle("APP说明")
            .setMessage(info)
            .setPositiveButton("确定", null)
            .show()
    }

    private fun showPrivacyPolicy() {
        // Inflated with a null parent, so the root's layout params are ignored. The dialog window
        // size is set explicitly below instead.
        val view = layoutInflater.inflate(R.layout.dialog_privacy_policy, null)
        // buildString with appendLine adds a newline after every entry. The final entry uses
        // append, so the text ends without a trailing newline.
        view.findViewById<TextView>(R.id.tvContent).text = buildString {
            appendLine("隐私政策")
            appendLine()
            appendLine("更新日期：2026年10月9日")
            appendLine()
            appendLine("欢迎使用「予安闹钟」（以下简称“本应用”）。本应用由示例科技公司（以下简称“我方”）开发运营。我们深知个人信息对您的重要性，并会尽全力保护您的个人信息安全。本隐私政策旨在向您说明我们如何收集、使用、存储和保护您的个人信息，以及您所享有的相关权利。")
            appendLine()

            appendLine("一、我们收集的信息")
            appendLine()
            appendLine("1. 手机号码：用于账号注册、登录和身份识别，同时作为您的专属邀请码。")
            appendLine()
            appendLine("2. 昵称：由您自行设置，仅存储在您的设备本地，用于闹钟提醒短信中的称呼。")
            appendLine()
            appendLine("3. 紧急联系人信息：您主动填写的联系人姓名和手机号码，用于在周期任务超时后向该联系人发送提醒短信。")
            appendLine()
            appendLine("4. 位置信息：仅在您开启定位提醒功能时，为向紧急联系人提供您当前的位置信息而临时获取，不会长期存储。")
            appendLine()
            appendLine("5. 设备信息：用于广告展示和优化应用体验，包括设备品牌型号、系统版本、屏幕参数、网络信息（含 WiFi 的 BSSID、SSID）、设备 MAC 地址、传感器列表（传感器信息）、已安装应用列表（软件列表）、OAID/Android ID、IP 地址等（详见下方第三方 SDK 清单）。其中 IP 地址会被用于获取大致地理位置（城市级别）以进行广告地域定向投放。")
            appendLine()

            appendLine("二、信息的使用")
            appendLine()
            appendLine("我们收集的信息仅用于以下目的：")
            appendLine()
            appendLine("1. 提供闹钟提醒、短信通知等核心功能。")
            appendLine()
            appendLine("2. 向您指定的紧急联系人发送提醒短信（含您设置的内容和位置）。")
            appendLine()
            appendLine("3. 展示广告（通过第三方广告平台或我方自营广告）。")
            appendLine()
            appendLine("4. 改进产品和服务。")
            appendLine()

            appendLine("三、信息的存储与保护")
            appendLine()
            appendLine("您的个人信息存储于境内服务器。我们采取合理的安全措施保护您的信息，防止未经授权的访问、泄露或丢失。除法律法规要求外，我们不会向任何第三方出售您的个人信息。")
            appendLine()

            appendLine("四、信息的共享")
            appendLine()
            appendLine("为向您提供服务，我们可能在必要范围内与以下第三方共享信息：")
            appendLine()
            appendLine("1. 短信服务商（阿里云）：用于发送验证码和提醒短信。")
            appendLine()
            appendLine("2. 广告平台（穿山甲广告 SDK）：用于展示第三方商业广告。")
            appendLine()
            appendLine("上述第三方仅能访问为履行其职责所必需的信息，并受保密义务约束。")
            appendLine()

            appendLine("五、自启动与关联启动说明")
            appendLine()
            appendLine("本应用为闹钟提醒类应用，为确保闹钟在设定时间准时响铃、以及在周期任务超时无人处理时能及时向紧急联系人发送提醒短信，本应用需要在后台保持运行，并可能通过系统开机广播、闹钟广播等方式自启动或关联启动本应用的相关服务（如闹钟响铃服务、短信发送服务等）。这是实现闹钟提醒核心功能所必需的行为。")
            appendLine()
            appendLine("如您不希望本应用自启动，可在系统设置中关闭本应用的自启动权限，但可能导致闹钟无法准时响铃、超时无法发送紧急短信，影响核心功能的使用。")
            appendLine()

            appendLine("六、第三方 SDK 信息清单")
            appendLine()
            appendLine("穿山甲广告 SDK")
            appendLine()
            appendLine("运营主体：北京巨量引擎网络技术有限公司")
            appendLine()
            appendLine("使用场景：APP 开屏广告、闹铃弹窗广告展示；仅当后台切换为第三方广告模式时，该 SDK 才会被触发使用，用于广告投放、广告反作弊、广告效果统计与优化；切换至自营广告模式下，不会调用该 SDK，不会产生第三方数据收集。")
            appendLine()
            appendLine("收集信息：设备品牌型号、系统版本、屏幕参数、网络信息（含 WiFi 的 BSSID、SSID）、设备 MAC 地址、传感器列表、已安装应用列表（软件列表）、OAID/Android ID、IP 地址等设备基础信息（不同 SDK 版本略有差异）。其中 BSSID、SSID、传感器列表、软件列表用于广告反作弊与效果归因，不会用于识别您的具体位置。")
            appendLine()
            appendLine("IP 地址使用说明：穿山甲广告 SDK 会通过您的 IP 地址获取您的大致地理位置（仅到城市级别），用于广告地域定向投放、广告反作弊与效果统计；该信息不会用于精确定位您的具体位置。")
            appendLine()
            appendLine("官方隐私政策链接：https://www.csjplatform.com/privacy/partner")
            appendLine()
            appendLine("说明：该 SDK 仅在您同意本应用隐私政策并且后台启用第三方广告模式之后才会初始化运行；您可关闭个性化广告推荐，关闭后仍会展示普通广告（含自营广告）。本 APP 不会将您的账号、通讯录、短信等个人敏感信息提供给穿山甲广告 SDK。")
            appendLine()

            appendLine("抖音 SDK（安卓版）")
            appendLine()
            appendLine("开发者：北京微播视界科技有限公司")
            appendLine()
            appendLine("包名：com.bytedance.android.dy.sdk")
            appendLine()
            appendLine("使用场景：作为穿山甲广告 SDK 的依赖组件，随穿山甲广告 SDK 一起打包，用于支持广告相关功能。")
            appendLine()
            appendLine("收集信息：设备信息、网络信息等（与穿山甲广告 SDK 收集的信息一致，详见穿山甲广告 SDK 说明）。")
            appendLine()
            appendLine("隐私政策链接：https://developer.open-douyin.com/docs/resource/zh-CN/dop/operation-standard/service-protocol/douyinsdk_pingtaiyinsizhengce")
            appendLine()
            appendLine("说明：本组件不单独向用户收集个人信息，仅在穿山甲广告 SDK 启用时随其运行。")
            appendLine()

            appendLine("七、您的权利")
            appendLine()
            appendLine("您有权查询、更正、删除您的个人信息。您可以通过应用内的“我的”页面管理昵称和紧急联系人信息。如需注销账号，可通过应用内“注销账户”功能提交申请，您的账号相关数据将在提交后 7 天内彻底删除。")
            appendLine()

            appendLine("八、未成年人保护与儿童隐私政策")
            appendLine()
            appendLine("本应用面向成年人用户，不面向 14 周岁以下的儿童。我们不会在明知的情况下收集 14 周岁以下儿童的个人信息。若您为 14 周岁以下的儿童，请勿使用本应用；若您为未成年人，请在监护人指导下使用本应用。如监护人或未成年人本人发现我们在不知情的情况下收集了儿童个人信息，请通过应用内“意见反馈”功能联系我们，我们将及时删除相关信息。")
            appendLine()

            appendLine("九、政策更新")
            appendLine()
            appendLine("我们可能适时更新本隐私政策。更新后将在本页面公布，重大变更将通过适当方式通知您。")
            appendLine()

            appendLine("十、联系我们")
            appendLine()
            append("如您对本隐私政策有任何疑问或建议，请通过应用内“意见反馈”功能联系我们。")
        }

        // 个性化广告开关
        val swAd = view.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.swPersonalizedAd)
        // The switch is initialised from prefs before its listener is attached below. Setting
        // isChecked here therefore cannot trigger a write back to prefs.
        swAd.isChecked = prefs.isPersonalizedAdEnabled()

        // A plain Dialog hosts the custom layout. Its window is set to 90% of the screen width
        // with wrapped height, for example 972 px on a 1080 px wide screen. The transparent
        // background lets the layout's own background show.
        val dialog = android.app.Dialog(this)
        dialog.setContentView(view)
        dialog.setCancelable(true)
        dialog.window?.let { w ->
            w.setLayout((resources.displayMetrics.widthPixels * 0.9).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT)
            w.setBackgroundDrawableResource(android.R.color.transparent)
        }
        // Each toggle is saved at once. Dismissing with the confirm button or by cancelling keeps
        // whatever was last chosen.
        swAd.setOnCheckedChangeListener { _, isChecked ->
            prefs.setPersonalizedAdEnabled(isChecked)
        }
        // The confirm button only closes the dialog, because the switch state was already stored.
        view.findViewById<TextView>(R.id.btnConfirm).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    private fun showUserAgreement() {
        // The raw string is passed through trimIndent, which strips the shared source indentation.
        // The appended newline leaves a blank line below the last paragraph.
        AlertDialog.Builder(this)
            .setTitle("用户协议")
            .setView(buildScrollableText("""
                予安闹钟用户协议

                欢迎使用予安闹钟 APP（以下简称“本应用”），本协议由示例科技公司（以下简称“我方”）与使用本应用的用户（以下简称“用户”）订立。

                一、服务内容
                予安闹钟是一款智能闹钟提醒应用，提供普通闹钟、周期任务、紧急联系人短信求助、意见反馈、账号注销、广告展示等服务。
                周期任务响铃后持续响铃 5 分钟，超时未处理时自动向紧急联系人发送提醒短信，可选择是否附带 GPS 位置信息。短信求助仅在周期任务场景触发。

                二、用户账号
                用户使用手机号注册，手机号同时作为专属邀请码。账号注销后相关数据将永久删除。

                三、短信额度与规则
                短信额度分为活跃奖励、赠送、会员三类，按【活跃奖励 > 赠送 > 会员】顺序扣减。验证码 1 分钟内不可重复发送，有效期 5 分钟。短信受运营商、网络、信号等因素影响，我方不保证 100% 送达。

                四、广告服务
                本应用在开屏、闹铃弹窗预留广告位，支持穿山甲第三方广告与我方自营广告两种模式，均设置有效的跳过、关闭按钮。

                五、设备权限
                通知、精确闹钟、电池优化为必需权限；自启动为建议权限；位置权限仅在短信附带 GPS 位置时使用。上述权限仅用于闹钟相关业务功能。

                六、位置信息与坐标说明
                短信中的位置为国际标准 WGS-84 坐标系（GPS 原始坐标）。国内地图（高德、腾讯、百度等）采用 GCJ-02（火星坐标）等加密坐标系，直接使用原始坐标定位可能存在偏移，建议使用能直接识别 WGS-84 坐标的地图。

                七、功能风险免责
                闹钟响铃、倒计时触发、短信发送、GPS 定位会受到系统后台管控、电池省电、进程查杀、网络信号等客观条件影响，我方无法保证 100% 正常。受手机系统省电策略、后台管控、应用待机等因素影响，闹钟可能比设定时间延迟数秒至数分钟响铃。本应用仅作为辅助提醒工具，不能替代专业人身安全救援手段。

                八、其他
                本协议受中华人民共和国法律管辖。因本协议产生的或与本协议有关的争议，双方应友好协商解决；协商不成的，任何一方均有权向安阳市文峰区人民法院提起诉讼。我方有权根据产品迭代修改本协议，修改后继续使用即视为同意。
            """.trimIndent() + "\n"))
            .setPositiveButton("确定") { d, _ -> d.dismiss() }
            .show()
    }
    /** 构建可滚动的长文本视图 */
    private fun buildScrollableText(content: String): ScrollView {
        // The TextView fills the ScrollView's width and wraps its height, so text longer than the
        // ScrollView scrolls inside it. Its padding values are raw pixels, not dp.
        return ScrollView(this).apply {
            addView(TextView(this@ProfileActivity).apply {
                text = content
                textSize = 15f
                setTextColor(0xFF333333.toInt())
                setPadding(48, 32, 48, 32)
            }, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            // The ScrollView is given a fixed height of 60% of the screen height, for example 1440
            // px on a 2400 px tall screen. Long texts therefore scroll inside the dialog instead
            // of stretching it.
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (resources.displayMetrics.heightPixels * 0.6).toInt()
            )
        }
    }

    /** 显示可滚动的长文本对话框 */
    private fun showScrollableDialog(title: String, content: String) {
        // Wraps buildScrollableText in an AlertDialog with the given title and a single confirm
        // button.
        AlertDialog.Builder(this)
            .setTitle(title)
            .setView(buildScrollableText(content))
            .setPositiveButton("确定") { d, _ -> d.dismiss() }
            .show()
    }

    override fun onResume() {
        super.onResume()
        android.util.Log.d("ProfileActivity", "onResume called")
        // Runs on every return to this page, such as coming back from contact editing, so
        // the contacts summary and server-side quota changes show up.
        updateContactSummary()
        // Does nothing when logged out or when the token is blank. Otherwise it also reloads the
        // invite stats.
        refreshFromServer()
    }

    override fun onDestroy() {
        // Cancelling the scope before super stops pending network coroutines from resuming and
        // writing to views of a destroyed activity.
        scope.cancel()
        super.onDestroy()
    }

    private fun loadData() {
        // Fills only the contact summary and quota text. Login-dependent visibility is left to
        // updateLoginUI.
        updateContactSummary()
        updateSmsDisplay()
    }

    private fun updateContactSummary() {
        val c1 = prefs.getEmergencyContact1Name()
        val c2 = prefs.getEmergencyContact2Name()
        // Contact 2 is only appended when contact 1 is set. For example, "A" and "B" give "A、B",
        // and "A" with an empty second name gives "A". An empty first name shows the not-set text
        // even if contact 2 has a name.
        tvContactSummary.text = when {
            c1.isNotBlank() -> c1 + if (c2.isNotBlank()) "、$c2" else ""
            else -> "未设置"
        }
    }

    /**
     * Public so other code can redraw after a login change. The five sections are shown or hidden
     * together according to the stored login flag.
     */
    fun updateLoginUI() {
        val user = prefs.getUser()
        if (user.isLoggedIn) {
            layoutNotLoggedIn.visibility = View.GONE
            layoutLoggedIn.visibility = View.VISIBLE
            cardInvite.visibility = View.VISIBLE
            layoutSmsSection.visibility = View.VISIBLE
            layoutContactSection.visibility = View.VISIBLE
            // A non-blank nickname takes priority. Otherwise the phone is shown masked by
            // maskPhone.
            tvPhoneDisplay.text = if (user.nickname.isNotBlank()) user.nickname else maskPhone(user.phone)
            // Each call starts a new invite-stats request, so repeated calls can overlap. The last
            // reply to arrive sets the text.
            loadInviteStats()
        } else {
            layoutNotLoggedIn.visibility = View.VISIBLE
            layoutLoggedIn.visibility = View.GONE
            cardInvite.visibility = View.GONE
            layoutSmsSection.visibility = View.GONE
            layoutContactSection.visibility = View.GONE
        }
        updateContactSummary()
        updateSmsDisplay()
    }

    /** 从服务器拉取最新用户数据并刷新显示 */
    private fun refreshFromServer() {
        val user = prefs.getUser()
        android.util.Log.d("ProfileActivity", "refreshFromServer: loggedIn=${user.isLoggedIn} hasToken=${user.token.isNotBlank()}")
        // Both the login flag and a non-blank token are required, because the request is
        // authenticated by the token.
        if (!user.isLoggedIn || user.token.isBlank()) return
        scope.launch {
            val r = api.getUser(user.token)
            if (r.ok && r.user != null) {
                val u = r.user
                // Only the quota fields are replaced. Phone, token and nickname keep their local
                // values. The server's smsRemaining is stored as freeSmsRemaining, which the page
                // shows as the member count. The stored user is read again, so a logout or a new
                // nickname made while the request was pending is kept.
                prefs.getUser().takeIf { it.token == user.token }?.let { prefs.setUser(it.copy(
                    freeSmsRemaining = u.smsRemaining,
                    giftRemaining = u.giftRemaining,
                    bonusRemaining = u.bonusRemaining,
                    effectiveDays = u.effectiveDays,
                    lastMonthBonus = u.lastMonthBonus
                )) }
                // Redraws the quota from the prefs copy just saved rather than from the reply, so
                // the display matches what is stored.
                updateSmsDisplay()
            }
            // Runs whether or not the user request succeeded. loadInviteStats reads the stored
            // user again and stops if a logout happened meanwhile.
            loadInviteStats()
        }
    }

    private fun showLoginDialog() {
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(0, 16, 0, 0)
        }
        val phoneInput = EditText(this).apply {
            hint = "请输入手机号"
            inputType = android.text.InputType.TYPE_CLASS_PHONE
        }
        // Hidden until runCheckUser reports on the typed number. The invite code only matters for
        // new registrations.
        val inviteInput = EditText(this).apply {
            hint = "邀请码（选填，邀请人手机号）"
            inputType = android.text.InputType.TYPE_CLASS_PHONE
            visibility = android.view.View.GONE
        }
        val codeInput = EditText(this).apply {
            hint = "请输入验证码"
            inputType = android.text.InputType.TYPE_CLASS_NUMBER
        }
        layout.addView(phoneInput)
        layout.addView(inviteInput, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply { topMargin = 12 })
        layout.addView(codeInput, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply { topMargin = 12 })

        val agreementText = TextView(this).apply {
            text = "登录即表示您已阅读并同意《用户协议》和《隐私政策》"
            textSize = 13f
            setTextColor(0xFF666666.toInt())
            gravity = android.view.Gravity.CENTER
        }
        layout.addView(agreementText, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply { topMargin = 12 })

        // 手机号失焦时更新邀请码输入框
        phoneInput.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                val ph = phoneInput.text.toString().trim()
                if (ph.length == 11) {
                    scope.launch { runCheckUser(ph, inviteInput) }
                }
            }
        }

        // The positive and neutral buttons get null listeners here and real ones in
        // onShowListener. Their clicks therefore no longer auto-dismiss the dialog, so it stays
        // open for retries. setCancelable(false) blocks back and outside taps, leaving only the
        // cancel button or a successful login to close it.
        val dialog = AlertDialog.Builder(this)
            .setTitle("登录 / 注册")
            .setView(layout)
            .setCancelable(false)
            .setPositiveButton("确认登录", null)
            .setNeutralButton("获取验证码", null)
            .setNegativeButton("取消", null)
            .create()

        dialog.setOnShowListener {
            // getButton only returns the buttons after the dialog is shown, which is why these
            // listeners are attached in onShowListener.
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener {
                val phone = phoneInput.text.toString().trim()
                // The code request is gated only on the phone being 11 characters long.
                if (phone.length != 11) { Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show(); return@setOnClickListener }
                scope.launch { runSendCode(phone, codeInput) }
            }
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val phone = phoneInput.text.toString().trim()
                val code = codeInput.text.toString().trim()
                if (phone.length != 11) { Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show(); return@setOnClickListener }
                // Only the length is checked here. The server decides whether the code is correct.
                if (code.length != 6) { Toast.makeText(this, "请输入6位验证码", Toast.LENGTH_SHORT).show(); return@setOnClickListener }
                // An empty invite code is passed on as-is. When the invite field is hidden it
                // normally stays empty.
                val inviteCode = inviteInput.text.toString().trim()
                scope.launch { runLogin(phone, code, inviteCode, dialog) }
            }
        }
        dialog.show()
    }

    private fun logout() {
        AlertDialog.Builder(this)
            .setTitle("退出登录")
            .setMessage("确定要退出登录吗？")
            .setPositiveButton("确定") { _, _ ->
                prefs.setUser(User())
                updateLoginUI()
                Toast.makeText(this, "已退出登录", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun deleteAccount() {
        // The user is captured when the dialog opens, and its token is the one used for the
        // deletion request.
        val user = prefs.getUser()
        if (!user.isLoggedIn) return
        AlertDialog.Builder(this)
            .setTitle("注销账户")
            .setMessage("提交注销后，您的账号将无法继续使用，相关数据将在 7 天后彻底删除，包括短信额度、邀请记录等。\n\n此操作不可恢复，确定要继续吗？")
            .setPositiveButton("确认注销") { _, _ ->
                scope.launch { runDeleteAccount(user) }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    fun showEditNicknameDialog() {
        // Pre-filled with the current nickname so a small edit does not require retyping.
        val editView = EditText(this).apply {
            setText(prefs.getUser().nickname)
            hint = "请输入新昵称"
        }
        AlertDialog.Builder(this)
            .setTitle("修改昵称")
            .setView(editView)
            .setPositiveButton("确认") { _, _ ->
                val nick = editView.text.toString().trim()
                // Checks run in order: blank, then exactly 11 digits, then more than 2 characters.
                // An 11-digit entry would also fail the length rule, but it gets the phone-number
                // message first. A three-character name is rejected by the last check, because
                // length counts UTF-16 chars.
                if (nick.isBlank()) { Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show(); return@setPositiveButton }
                if (nick.matches(Regex("\\d{11}"))) { Toast.makeText(this, "昵称不能是手机号", Toast.LENGTH_SHORT).show(); return@setPositiveButton }
                if (nick.length > 2) { Toast.makeText(this, "昵称最多2个字", Toast.LENGTH_SHORT).show(); return@setPositiveButton }
                // The nickname is written both into the stored User and via saveNickname.
                // updateLoginUI then shows it in place of the masked phone.
                prefs.setUser(prefs.getUser().copy(nickname = nick))
                prefs.saveNickname(nick)
                updateLoginUI()
                Toast.makeText(this, "昵称已修改", Toast.LENGTH_SHORT).show()
                // Runs after every successful nickname change, not only the first, unless the
                // guide has been disabled.
                showGuideIfNeeded()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    fun showGuideIfNeeded() {
        if (prefs.isGuideDisabled()) return
        val intent = Intent(this, GuideActivity::class.java).apply {
            // Marks the launch as coming from the login flow for GuideActivity.
            putExtra(GuideActivity.EXTRA_FROM_LOGIN, true)
        }
        startActivity(intent)
    }

    private fun updateSmsDisplay() {
        // All three counts come from the stored user, so the display is only as fresh as the last
        // login or refreshFromServer.
        val user = prefs.getUser()
        val gift = user.giftRemaining
        val bonus = user.bonusRemaining
        val member = user.freeSmsRemaining
        // The headline total is the plain sum. For example, gift 10, bonus 5 and member 0 show a
        // total of 15. The member count is read from freeSmsRemaining, where the server's
        // smsRemaining is stored.
        val total = gift + bonus + member

        tvSmsRemaining.text = "短信额度：$total 条"
        tvGiftCount.text = "赠送 $gift"
        tvBonusCount.text = "活跃 $bonus"
        tvMemberCount.text = "会员 $member"
    }

    private fun loadInviteStats() {
        // The user is captured before launching, so the reply is shown with the phone number as it
        // was at call time.
        val user = prefs.getUser()
        if (!user.isLoggedIn) return
        // Shows a loading line at once. On failure it falls back to a share hint instead of an
        // error.
        tvInviteInfo.text = "邀请码：${user.phone}\n加载中..."
        scope.launch {
            val result = api.getInviteStats(user.token)
            if (result.ok) {
                tvInviteInfo.text = "邀请码：${user.phone}\n已邀请 ${result.invitedCount} 人 · 获得 ${result.totalBonus} 条奖励"
            } else {
                tvInviteInfo.text = "邀请码：${user.phone}\n点击分享给好友"
            }
        }
    }

    private fun checkUpdate() {
        scope.launch {
            // The same dialog-or-toast outcome follows a manual click. The toggle streak above
            // only decides whether this runs.
            val r = api.checkUpdate()
            if (r.ok && r.data != null) {
                val data = r.data
                // Reads this app's own installed version. longVersionCode is truncated to Int for
                // the comparison. A newer server versionCode opens the download dialog, and an
                // equal or lower one shows the up-to-date toast.
                val currentCode = packageManager.getPackageInfo(packageName, 0).longVersionCode.toInt()
                if (data.versionCode > currentCode) {
                    showNewVersionDialog(data)
                } else {
                    Toast.makeText(this@ProfileActivity, "已是最新版本", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(this@ProfileActivity, "检查更新失败，请稍后重试", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // ===== 网络操作 =====

    private suspend fun submitFeedback(type: String, content: String) {
        // The category is put in brackets in front of the text, for example a suggestion becomes
        // "[建议] text". It is sent with the stored user's phone whatever the login state.
        val result = api.sendFeedback(prefs.getUser().phone, "[$type] $content")
        Toast.makeText(this, if (result.ok) "感谢您的反馈" else "提交失败，请稍后重试", Toast.LENGTH_SHORT).show()
    }

    /** 已注册的手机号无需填写邀请码 */
    private suspend fun fillInviteInfo(phone: String, inviteInput: EditText) {
        // The field becomes visible both when the number is unregistered and when the check fails.
        // A network error therefore still lets a possibly new user enter an invite code.
        val result = api.checkUser(phone)
        inviteInput.visibility = if (result.ok && result.data?.registered == true) View.GONE else View.VISIBLE
    }

    private suspend fun sendVerificationCode(phone: String, codeInput: EditText) {
        val result = api.sendCode(phone)
        if (result.ok) {
            Toast.makeText(this, "验证码已发送", Toast.LENGTH_SHORT).show()
            // Moves focus to the code field so the user can type the received code next.
            codeInput.requestFocus()
        } else {
            Toast.makeText(this, "验证码发送失败，请稍后重试", Toast.LENGTH_SHORT).show()
        }
    }

    private suspend fun login(phone: String, code: String, inviteCode: String, dialog: AlertDialog) {
        // Any failure or a missing user object gives the same toast. The dialog stays open because
        // it was never dismissed here.
        val result = api.login(phone, code, inviteCode)
        val data = result.user
        if (!result.ok || data == null) {
            Toast.makeText(this, "登录失败，请检查验证码", Toast.LENGTH_SHORT).show()
            return
        }
        // A new User is built from the reply, with the server's smsRemaining stored as
        // freeSmsRemaining like in refreshFromServer.
        prefs.setUser(User(
            phone = phone,
            token = result.token,
            freeSmsRemaining = data.smsRemaining,
            giftRemaining = data.giftRemaining,
            bonusRemaining = data.bonusRemaining,
            effectiveDays = data.effectiveDays,
            lastMonthBonus = data.lastMonthBonus
        ))
        // The dialog is closed only on success, which is why its buttons were rewired to stay open
        // on click.
        dialog.dismiss()
        updateLoginUI()
        Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()
        // The nickname is read back from prefs after storing. If it is blank, the nickname dialog
        // opens and leads to the guide after saving. Otherwise the guide is shown directly.
        if (prefs.getUser().nickname.isBlank()) showEditNicknameDialog() else showGuideIfNeeded()
    }

    private suspend fun cancelAccount(user: User) {
        // The local user is cleared only when the server accepts the request. On failure the user
        // stays logged in and can retry.
        val result = api.deleteAccount(user.token)
        if (result.ok) {
            prefs.setUser(User())
            updateLoginUI()
            Toast.makeText(this, "注销申请已提交", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(this, "注销失败，请稍后重试", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Shared placeholder for both recharge buttons. No purchase flow is started.
     */
    private fun showMemberComingSoon() {
        AlertDialog.Builder(this)
            .setTitle("会员服务")
            .setMessage("会员服务即将上线，敬请期待！\n\n届时将提供更多短信额度、专属提醒等特权。")
            .setPositiveButton("好的", null)
            .show()
    }

    /**
     * Masks the middle four digits of an 11-character number, for example 13812345678 becomes
     * 138****5678. Any other length is returned unchanged.
     */
    private fun maskPhone(phone: String): String {
        if (phone.length != 11) return phone
        return phone.substring(0, 3) + "****" + phone.substring(7)
    }
}

/** 发现新版本：去下载或跳过（我的页面与主页共用） */
internal fun android.app.Activity.showNewVersionDialog(data: CheckUpdateResponse) {
    // Declared as an Activity extension so any activity can show it with its own context. A blank
    // update log falls back to a default prompt. When downloadUrl is empty, the download button
    // only closes the dialog.
    AlertDialog.Builder(this)
        .setTitle("发现新版本 ${data.versionName}")
        .setMessage(data.updateLog.ifBlank { "有新版本可用，是否前往下载？" })
        .setPositiveButton("去下载") { _, _ ->
            if (data.downloadUrl.isNotEmpty()) {
                // Hands the URL to whatever app handles ACTION_VIEW for it, typically a browser.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(data.downloadUrl)))
            }
        }
        .setNegativeButton("跳过", null)
        .show()
}
