/*
 * Answers whether the red packet rain dialog may show for an app, reading that app's dialog config
 * model from LuckyDogServerStorage on every call. When no config exists, each check falls back to
 * the permissive choice: the dialog is enabled, the current round is not blocked, any page is
 * allowed, and the type is TYPE_DIALOG_LYNX_NATIVE. Otherwise, dialogType decides whether the
 * dialog is banned, blockRIdList blocks single rounds, and dialogPosition picks how blockList or
 * allowList filters activity names.
 */
package com.bytedance.ug.sdk.luckydog.window.tiger.utils

import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogServerStorage
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger
import com.bytedance.ug.sdk.luckydog.window.tiger.LuckyDogRedPacketRainDialogManager

/**
 * 检测红包雨对话框是否可以展示
 */
object RedPacketRainSettingsUtils {
    private const val TAG = "RedPacketRainDialogUtils"

    /**
     * check if red packet rain can display dialog
     */
    fun enable(appId: Int): Boolean {
        val model = LuckyDogServerStorage.getRedPacketRainDialogConfigModel(appId)
        if (model == null) {
            // No config for the app means the dialog is allowed.
            return true
        }
        return model.dialogType != LuckyDogRedPacketRainDialogManager.TYPE_DIALOG_BAN
    }

    /**
     * check if current red packet rain is blocked
     */
    fun forbidCurrentRedPacketRain(appId: Int, rId: Long): Boolean {
        val model = LuckyDogServerStorage.getRedPacketRainDialogConfigModel(appId)
        // Round ids are kept as strings, so rId 42 matches only the entry "42"; a missing model or
        // list gives false.
        return model?.blockRIdList?.contains(rId.toString()) ?: false
    }

    /**
     * 通过黑白名单经配置决定是否展示对话框
     */
    fun inBlockOrAllowList(appId: Int, currentActivityName: String): Boolean {
        val model = LuckyDogServerStorage.getRedPacketRainDialogConfigModel(appId)
        // A missing config or position falls back to POS_ARBITRARY, which lets the dialog show on
        // every page.
        val dialogPosition = model?.dialogPosition ?: LuckyDogRedPacketRainDialogManager.POS_ARBITRARY
        LuckyDogLogger.i(TAG, "canShowDialog, dialogPosition = $dialogPosition")
        if (dialogPosition == LuckyDogRedPacketRainDialogManager.POS_ARBITRARY) {
            return true
        }
        //为1，全局展示dialog，但禁止列表中的页面不展示
        //为2，全局展示dialog，但允许列表中的页面才可以展示
        if (dialogPosition == LuckyDogRedPacketRainDialogManager.POS_BLOCK) { // 列表不为空的情况下，包含在列表中，不能展示
            val blockList = model?.blockList
            if (blockList.isNullOrEmpty()) {
                LuckyDogLogger.i(TAG, "canShowDialog, blockList is null or size is 0")
                // An empty block list blocks no page.
                return true
            } else {
                LuckyDogLogger.i(TAG, "canShowDialog, blockList = $blockList, currentActivity = $currentActivityName")
                return !blockList.contains(currentActivityName)
            }
        } else if (dialogPosition == LuckyDogRedPacketRainDialogManager.POS_ALLOW) { // 列表不为空的情况下，包含在列表中，才能展示
            val allowList = model?.allowList
            if (allowList.isNullOrEmpty()) {
                LuckyDogLogger.i(TAG, "canShowDialog, allowList is null or size is 0")
                // An empty allow list admits no page, the reverse of the empty block list case.
                return false
            } else {
                LuckyDogLogger.i(TAG, "canShowDialog, allowList = $allowList, currentActivity = $currentActivityName")
                return allowList.contains(currentActivityName)
            }
        }
        // Any other position value lets the dialog show.
        return true
    }

    fun getDialogType(appId: Int): Int {
        val model = LuckyDogServerStorage.getRedPacketRainDialogConfigModel(appId)
        // Without a config, the dialog type defaults to TYPE_DIALOG_LYNX_NATIVE.
        return model?.dialogType ?: LuckyDogRedPacketRainDialogManager.TYPE_DIALOG_LYNX_NATIVE
    }
}
