/*
 * Tests ProfileActivity against a backend replacement that is started fresh in setUp, with the
 * page built and resumed before each test. logIn drives the login dialog step by step. Losing
 * focus on the phone field triggers the registered check, the neutral button sends a code, the
 * test waits for the outbox to grow, and then the code is typed and the positive button pressed.
 * register creates an account through ApiService without the page. Codes are always read from the
 * backend's outbox, and the backend's clock is advanced to get past the resend limit or to expire
 * a code.
 */
package com.elralio.alarm

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import com.elralio.alarm.TestSupport.app
import com.elralio.alarm.data.ApiService
import com.elralio.alarm.data.PreferenceManager
import com.elralio.alarm.ui.ContactEditActivity
import com.elralio.alarm.ui.GuideActivity
import com.elralio.alarm.ui.ProfileActivity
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The account page against the backend replacement, as a user drives it. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val prefs = PreferenceManager(app)
    private lateinit var backend: BackendServer
    private lateinit var controller: ActivityController<ProfileActivity>
    /**
     * A getter, so it always returns the activity the controller currently holds, even after pause
     * and resume.
     */
    private val page get() = controller.get()

    @Before
    fun setUp() {
        backend = TestSupport.startBackend()
        controller = Robolectric.buildActivity(ProfileActivity::class.java).setup()
    }

    @After
    fun tearDown() = backend.stop()

    private fun click(id: Int) = page.findViewById<View>(id).performClick()

    private fun shown(id: Int) = page.findViewById<View>(id).visibility == View.VISIBLE

    private fun text(id: Int) = page.findViewById<TextView>(id).text.toString()

    /**
     * Collects the EditTexts in depth-first order. Callers rely on that order to destructure the
     * phone, invite and code fields.
     */
    private fun edits(dialog: AlertDialog): List<EditText> {
        fun walk(v: View): List<EditText> = when (v) {
            is EditText -> listOf(v)
            is ViewGroup -> (0 until v.childCount).flatMap { walk(v.getChildAt(it)) }
            else -> emptyList()
        }
        return walk(dialog.window!!.decorView)
    }

    /** The code the backend texted to this phone, read as the user reads the SMS. */
    private fun codeSentTo(phone: String) = backend.outbox().last { it[0] == phone }[1].filter { it.isDigit() }.take(6)

    /**
     * Registers an account straight through ApiService, bypassing the page. It sends a code, then
     * logs in with it.
     */
    private fun register(phone: String, invite: String = "") = runBlocking {
        ApiService().sendCode(phone)
        ApiService().login(phone, codeSentTo(phone), invite)
    }

    /** Logs in through the dialog; returns the dialog. */
    private fun openLogin(): AlertDialog {
        click(R.id.btnLogin)
        TestSupport.settle() // the dialog wires its buttons once shown
        // Returns the newest dialog, which is the login dialog that was just opened.
        return latestAlert()!!
    }

    private fun logIn(phone: String, invite: String = ""): AlertDialog {
        val dialog = openLogin()
        val (phoneInput, inviteInput, codeInput) = edits(dialog)
        phoneInput.setText(phone)
        // Calls the focus listener by hand to simulate the phone field losing focus, which is when
        // the dialog checks whether the number is registered.
        phoneInput.onFocusChangeListener.onFocusChange(phoneInput, false)
        TestSupport.settle()
        if (invite.isNotEmpty()) inviteInput.setText(invite)
        // Records the outbox size, so the wait below only passes on a new message.
        val sent = backend.outbox().size
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        TestSupport.waitUntil { backend.outbox().size > sent }
        codeInput.setText(codeSentTo(phone))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Login is asynchronous, so this waits until the user is saved as logged in.
        TestSupport.waitUntil { prefs.getUser().isLoggedIn }
        return dialog
    }

    private fun setNickname(nick: String) {
        // After a login, or after the edit button, the newest dialog is the nickname dialog with
        // its single text field.
        val dialog = latestAlert()!!
        edits(dialog).single().setText(nick)
        dialog.click(AlertDialog.BUTTON_POSITIVE)
    }

    @Test
    fun registerWithACodeAsksForANicknameAndOpensTheGuide() {
        val dialog = logIn("13800000011")
        assertFalse(dialog.isShowing)
        assertEquals("欢迎！请设置您的昵称", ShadowToast.getTextOfLatestToast())
        assertTrue(shown(R.id.layoutLoggedIn) && shown(R.id.cardInvite))
        // Until the user picks a nickname, the last four digits of 13800000011 serve as the
        // default, 0011.
        assertEquals("0011", prefs.getUser().nickname)
        assertEquals("赠送 10", text(R.id.tvGiftCount))

        setNickname("小李")
        assertEquals("小李", text(R.id.tvPhoneDisplay))
        assertEquals("小李", prefs.getSavedNickname())
        val guide = shadowOf(page).nextStartedActivity
        assertEquals(GuideActivity::class.java.name, guide.component?.className)
        // Setting the nickname after a login opens the guide, marked as coming from login.
        assertTrue(guide.getBooleanExtra(GuideActivity.EXTRA_FROM_LOGIN, false))
    }

    @Test
    fun loginInputChecksAndWrongOrExpiredCodes() {
        val dialog = openLogin()
        val (phoneInput, inviteInput, codeInput) = edits(dialog)
        // Only seven digits, so the number is rejected before any code is sent.
        phoneInput.setText("1380000")
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())

        register("13800000012")
        phoneInput.setText("13800000012")
        phoneInput.onFocusChangeListener.onFocusChange(phoneInput, false)
        TestSupport.settle()
        // For a number that is already registered, the invite field stays hidden. A new number
        // brings it back.
        assertEquals(View.GONE, inviteInput.visibility) // registered: no invite field
        phoneInput.setText("13800000013")
        phoneInput.onFocusChangeListener.onFocusChange(phoneInput, false)
        TestSupport.waitUntil { inviteInput.visibility == View.VISIBLE }

        codeInput.setText("123")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals("请输入6位验证码", ShadowToast.getTextOfLatestToast())
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "验证码已发送" }
        // A second send straight after the first is refused, because the backend limits how often
        // codes can be sent.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "验证码发送过于频繁，请60秒后再试" }
        // Picks whichever of the two values differs from the real code, so the code is always
        // wrong.
        codeInput.setText(if (codeSentTo("13800000013") == "000000") "111111" else "000000")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "验证码错误或已过期" }
        // Resets the toast record, so the wait below needs a new toast with that text rather than
        // the earlier one.
        ShadowToast.reset()
        // 300_000 + 1000 ms moves the backend past the code's lifetime, so the right code is now
        // refused as well.
        backend.advanceClock(5 * 60_000L + 1000)
        codeInput.setText(codeSentTo("13800000013"))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "验证码错误或已过期" }
        assertTrue(dialog.isShowing)
        assertFalse(prefs.getUser().isLoggedIn)
    }

    @Test
    fun anInviteCreditsTheInviterAsTheInviterSeesIt() {
        val inviterToken = register("13800000020").token
        // 30 active days are expected to give the inviter 10 bonus texts.
        runBlocking { ApiService().reportActiveDays(inviterToken, "2026-11", 30) } // a full month: 10
        logIn("13800000021", invite = "13800000020")
        setNickname("小赵")
        click(R.id.btnLogout)
        latestAlert()!!.click(AlertDialog.BUTTON_POSITIVE)
        assertFalse(prefs.getUser().isLoggedIn)
        assertTrue(shown(R.id.layoutNotLoggedIn))

        // 61_000 ms gets past the one-minute resend limit.
        backend.advanceClock(61_000L) // a new code for the inviter may be sent a minute later
        logIn("13800000020")
        assertEquals("活跃 10", text(R.id.tvBonusCount)) // from the login answer, before any resume
        TestSupport.waitUntil { text(R.id.tvInviteInfo).contains("已邀请 1 人 · 获得 10 条奖励") }
        controller.pause().resume()
        // The invitation takes the inviter's gift quota from 10 to 20.
        TestSupport.waitUntil { text(R.id.tvGiftCount) == "赠送 20" }
        // 10 bonus + 20 gift = 30.
        assertEquals("短信额度：30 条", text(R.id.tvSmsRemaining))

        click(R.id.cardInvite)
        // The share is wrapped in a chooser, so the real share intent is read from its
        // EXTRA_INTENT.
        val share = shadowOf(page).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("注册时填写我的邀请码：13800000020"))
    }

    @Test
    fun nicknameRules() {
        logIn("13800000030")
        // Each rejected nickname leaves the default 0030 in place. The edit button then reopens
        // the dialog for the next attempt.
        for ((nick, toast) in listOf("  " to "昵称不能为空", "13800000030" to "昵称不能是手机号", "小王八" to "昵称最多2个字")) {
            setNickname(nick)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
            assertEquals("0030", prefs.getUser().nickname)
            click(R.id.btnEditNickname)
        }
        setNickname("阿木")
        assertEquals("阿木", text(R.id.tvPhoneDisplay))
    }

    @Test
    fun deleteAccountEndsTheTokenAndTheLogin() {
        logIn("13800000040")
        val token = prefs.getUser().token
        click(R.id.btnDeleteAccount)
        latestAlert()!!.click(AlertDialog.BUTTON_POSITIVE)
        TestSupport.waitUntil { !prefs.getUser().isLoggedIn }
        assertEquals("注销申请已提交", ShadowToast.getTextOfLatestToast())
        assertTrue(shown(R.id.layoutNotLoggedIn))
        // The old token no longer works at the backend once the account is deleted.
        assertFalse(runBlocking { ApiService().getUser(token) }.ok)
    }

    @Test
    fun feedbackRefusesBlankTextAndReachesTheBackend() {
        click(R.id.itemFeedback)
        val dialog = latestAlert()!!
        dialog.click(AlertDialog.BUTTON_POSITIVE)
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast())

        click(R.id.itemFeedback)
        val second = latestAlert()!!
        // Picks the first category from the dialog's item list before the text is entered.
        shadowOf(second.findViewById<ListView>(androidx.appcompat.R.id.select_dialog_listview)!!).performItemClick(0)
        edits(second).single().setText("闹钟太响")
        second.click(AlertDialog.BUTTON_POSITIVE)
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "感谢您的反馈" }
        // Nobody is logged in during this test. The backend records the feedback with the label
        // for that case, the chosen category and the text.
        assertEquals(listOf("匿名: [投诉] 闹钟太响"), backend.feedback())
    }

    @Test
    fun privacySwitchIsSaved() {
        click(R.id.itemPrivacy)
        val view = ShadowDialog.getLatestDialog().window!!.decorView
        assertTrue(view.findViewById<TextView>(R.id.tvContent).text.startsWith("隐私政策"))
        val sw = view.findViewById<SwitchCompat>(R.id.swPersonalizedAd)
        // The switch starts checked, and turning it off is saved at once, before the confirm
        // button is pressed.
        assertTrue(sw.isChecked)
        sw.performClick()
        assertFalse(prefs.isPersonalizedAdEnabled())
        view.findViewById<View>(R.id.btnConfirm).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun agreementInfoAboutAndMemberDialogs() {
        for ((id, title) in listOf(R.id.itemUserAgreement to "用户协议", R.id.itemUpdate to "APP说明",
                R.id.itemAbout to "关于APP", R.id.btnRecharge10 to "会员服务")) {
            click(id)
            assertEquals(title, latestAlert()!!.titleText())
        }
        // The loop ends on the member dialog, whose message is the one checked here.
        assertTrue(latestAlert()!!.messageText().contains("即将上线"))
    }

    @Test
    fun checkUpdateThenTenQuickTapsToggleDeveloperMode() {
        click(R.id.itemCheckUpdate)
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "已是最新版本" }
        // The first tap only checks for updates. Nine more taps, ten in all, turn on developer
        // mode.
        repeat(9) { click(R.id.itemCheckUpdate) }
        assertTrue(prefs.isDevMode())
        assertEquals("已开启开发者模式（1分钟间隔已解锁）", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun contactsCardOpensTheContactsPage() {
        logIn("13800000050")
        setNickname("小周")
        // Consumes the guide opened after the nickname, so the next started activity is the
        // contacts page.
        shadowOf(page).nextStartedActivity
        click(R.id.cardContacts)
        val started = shadowOf(page).nextStartedActivity
        assertEquals(ContactEditActivity::class.java.name, started.component?.className)
        val contacts = Robolectric.buildActivity(ContactEditActivity::class.java, started).setup().get()
        contacts.findViewById<EditText>(R.id.etContactName1).setText("外婆")
        contacts.findViewById<EditText>(R.id.etContactPhone1).setText("15900001111")
        contacts.findViewById<TextView>(R.id.btnSave).performClick()
        // Pausing and resuming reloads the summary with the contact saved on the other page.
        controller.pause().resume() // back on the page
        assertEquals("外婆", text(R.id.tvContactSummary))
    }

    @Test
    fun guideFromLoginCanBeTurnedOff() {
        val guide = Robolectric.buildActivity(GuideActivity::class.java,
            Intent(app, GuideActivity::class.java).putExtra(GuideActivity.EXTRA_FROM_LOGIN, true)).setup().get()
        assertEquals(View.VISIBLE, guide.findViewById<View>(R.id.layoutNoMore).visibility)
        // With the box checked, skipping finishes the guide and turns it off without opening
        // anything else.
        guide.findViewById<View>(R.id.cbNoMore).performClick()
        guide.findViewById<View>(R.id.tvSkip).performClick()
        assertTrue(guide.isFinishing)
        assertTrue(prefs.isGuideDisabled())
        assertNull(shadowOf(guide).nextStartedActivity)

        page.showGuideIfNeeded()
        // Once the guide is turned off, the page starts nothing.
        assertNull(shadowOf(page).nextStartedActivity)
    }
}
