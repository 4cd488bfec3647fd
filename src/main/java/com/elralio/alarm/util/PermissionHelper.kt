/*
 * Works out the phone maker and opens the matching settings screens for overlay and autostart
 * permissions. getBrandInfo matches substrings of Build.MANUFACTURER and Build.BRAND and returns a
 * display name with hint text. The open methods check that display name and return whether an
 * activity was started. When the preferred screen fails they fall back to the app details page.
 */
package com.elralio.alarm.util

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

/**
 * 国产手机权限引导：识别品牌 + 生成对应设置页 Intent + 品牌化提示文案。
 */
object PermissionHelper {

    /**
     * Used as text for the user; extraHint stays empty for brands without a specific hint.
     */
    data class BrandInfo(
        val brandName: String,
        val overlayPermissionName: String,
        val extraHint: String = ""
    )

    fun getBrandInfo(): BrandInfo {
        /**
         * A null value becomes "", which matches no check, so the device falls through to the
         * default entry.
         */
        val brand = Build.MANUFACTURER?.lowercase() ?: ""
        val phoneBrand = Build.BRAND?.lowercase() ?: ""

        /**
         * Substring match on either field, so a BRAND of "Redmi" lowercased to "redmi" still
         * selects the Xiaomi entry.
         */
        fun check(name: String) = brand.contains(name) || phoneBrand.contains(name)

        /**
         * The first match wins, so a device reporting both "huawei" and "honor" gets the Huawei
         * entry.
         */
        return when {
            check("xiaomi") || check("redmi") -> BrandInfo(
                brandName = "小米",
                overlayPermissionName = "「显示悬浮窗」和「后台弹出界面」",
                extraHint = "小米手机需要同时开启「显示悬浮窗」和「后台弹出界面」两个权限，缺一不可。"
            )
            check("huawei") -> BrandInfo(
                brandName = "华为",
                overlayPermissionName = "「悬浮窗」",
                extraHint = "请在「设置 → 应用 → 权限管理」中找到本应用，开启「悬浮窗」。"
            )
            check("honor") -> BrandInfo(
                brandName = "荣耀",
                overlayPermissionName = "「悬浮窗」",
                extraHint = "请在「设置 → 应用 → 权限管理」中找到本应用，开启「悬浮窗」。"
            )
            // realme and OnePlus devices are given the same "OPPO" label and hint.
            check("oppo") || check("realme") || check("oneplus") -> BrandInfo(
                brandName = "OPPO",
                overlayPermissionName = "「悬浮窗」",
                extraHint = "请在「设置 → 应用管理 → 悬浮窗」中找到本应用并开启。"
            )
            check("vivo") || check("iqoo") -> BrandInfo(
                brandName = "vivo",
                overlayPermissionName = "「悬浮窗」",
                extraHint = "请在「设置 → 应用与权限 → 权限管理」中找到本应用并开启「悬浮窗」。"
            )
            check("samsung") -> BrandInfo(
                brandName = "三星",
                overlayPermissionName = "「显示在其他应用上层」",
                extraHint = "请在「设置 → 应用」中找到本应用，开启「显示在其他应用上层」。"
            )
            else -> BrandInfo(
                brandName = "当前",
                overlayPermissionName = "「显示在其他应用上层」",
                extraHint = ""
            )
        }
    }

    // ─── 通用 Intent ───

    /**
     * 打开悬浮窗权限设置页。
     * 小米：直接打开应用详情。
     * 其他：Android 标准悬浮窗设置页，失败时退回应用详情。
     */
    fun openOverlayPermissionSettings(context: Context): Boolean {
        val brand = getBrandInfo()
        // Branches on the display name, so renaming the Xiaomi brandName would turn this branch
        // off.
        if (brand.brandName == "小米") {
            return openAppDetails(context)
        }
        return try {
            val intent = Intent(
                android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:${context.packageName}")
            )
            context.startActivity(intent)
            true
        } catch (_: Exception) {
            // Any exception from starting the standard overlay screen falls back to the app
            // details page.
            openAppDetails(context)
        }
    }

    /**
     * Only builds the intent, with NEW_TASK so it can be started from a non-Activity context; the
     * caller starts it.
     */
    fun getAutoStartIntent(context: Context): Intent {
        return Intent(
            android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:${context.packageName}")
        ).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
    }

    /**
     * Builds the same app details intent as getAutoStartIntent, not the overlay screen.
     */
    fun getOverlayIntent(context: Context): Intent {
        return Intent(
            android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:${context.packageName}")
        ).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
    }

    /** 打开应用详情页 */
    private fun openAppDetails(context: Context): Boolean {
        return try {
            context.startActivity(
                Intent(
                    android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:${context.packageName}")
                ).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
            )
            true
        } catch (_: Exception) {
            // False only when even the app details page cannot be opened.
            false
        }
    }

    // ─── 品牌专属入口 ───

    /** 打开自启动管理页（小米），其他情况打开应用详情页 */
    fun openAutoStartSettings(context: Context): Boolean {
        val brand = getBrandInfo()
        if (brand.brandName == "小米") {
            // An explicit component; if the device lacks it, startActivity throws and
            // tryStartActivity returns false.
            val intent = Intent().apply {
                component = ComponentName(
                    "com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity"
                )
            }
            if (tryStartActivity(context, intent)) return true
        }
        // Reached for every non-Xiaomi device and when the Xiaomi screen fails to open.
        return openAppDetails(context)
    }

    private fun tryStartActivity(context: Context, intent: Intent): Boolean {
        return try {
            // Changes the caller's intent in place before starting it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            true
        } catch (_: Exception) {
            false
        }
    }
}
