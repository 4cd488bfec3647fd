package com.elralio.alarm.ui

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.elralio.alarm.R
import com.elralio.alarm.ad.AdManager
import com.elralio.alarm.data.PreferenceManager
import com.elralio.alarm.databinding.DialogScrollTextBinding

/**
 * 启动页：首次启动先征得隐私同意，同意后才初始化广告并尝试开屏广告，
 * 然后首次启动或应用更新后进入引导页，否则进入主页。
 */
class SplashActivity : AppCompatActivity() {

    private lateinit var prefs: PreferenceManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        prefs = PreferenceManager(this)
        if (prefs.isPrivacyAgreed()) start() else showConsentDialog()
    }

    private fun showConsentDialog() {
        val binding = DialogScrollTextBinding.inflate(layoutInflater)
        binding.tvContent.text = "欢迎使用予安闹钟！\n\n我们依据《用户协议》和《隐私政策》为您提供闹钟提醒、周期任务与紧急联系人短信服务。" +
            "点击「同意」即表示您已阅读并同意上述协议；如不同意，将无法使用本应用。"
        binding.scrollView.addView(TextView(this).apply {
            text = CONSENT_DETAIL
            setTextColor(0xFF666666.toInt())
        }, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        binding.btnToggle.setOnClickListener {
            val show = binding.scrollView.visibility != View.VISIBLE
            binding.scrollView.visibility = if (show) View.VISIBLE else View.GONE
            binding.btnToggle.text = if (show) "收起 ▲" else "查看全文 ▼"
        }
        val dialog = Dialog(this)
        dialog.setContentView(binding.root)
        dialog.setCancelable(false)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        binding.btnAgree.setOnClickListener {
            prefs.setPrivacyAgreed(true)
            dialog.dismiss()
            start()
        }
        binding.btnReject.setOnClickListener {
            dialog.dismiss()
            finishAffinity()
        }
        dialog.show()
    }

    private fun start() {
        AdManager.init(this)
        val count = prefs.incrementLaunchCount()
        AdManager.showSplashAd(this, count) { goNext() }
    }

    private fun goNext() {
        // Installed or updated after the guide was last shown: the guide comes first.
        val lastUpdate = lastUpdateTime()
        val next = if (!prefs.isGuideShown() || prefs.getGuideShownTime() < lastUpdate) {
            GuideActivity::class.java
        } else {
            MainActivity::class.java
        }
        startActivity(Intent(this, next))
        finish()
    }

    companion object {
        private const val CONSENT_DETAIL = "1. 本应用在您登录时收集手机号，用于账号与短信额度；昵称仅保存在本机。\n" +
            "2. 周期任务开启位置后，超时短信会附带您的 GPS 位置，仅发送给您设置的紧急联系人。\n" +
            "3. 通知、精确闹钟、悬浮窗等权限仅用于闹钟准时响铃。\n" +
            "4. 开屏与响铃页会展示广告，您可在「我的 - 隐私政策」中关闭个性化广告。\n" +
            "5. 您可随时在「我的」中注销账户，相关数据将被删除。"
    }
}
