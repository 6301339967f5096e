/*
 * Reads fields from the current server settings held by LuckyDogSettingsManager and hands callers
 * fallbacks instead of nulls where it can. Each getter fetches the settings again, so results
 * follow whatever the manager holds at call time. When the settings or a field are missing, model
 * getters return a default-constructed object, numeric getters a fixed number, and list getters an
 * empty list or null. Lookups by activityId or appId scan their list in order and return the first
 * match.
 */
package com.bytedance.ug.sdk.luckydog.base.settings

import com.bytedance.ug.sdk.luckydog.base.window.model.PopupModel
import com.bytedance.ug.sdk.luckydog.tokenunion.model.TokenConfigBean

object LuckyDogServerStorage {

    @JvmStatic
    fun getVersion(): Int {
        // Gives 0 when the settings or the version are absent.
        return LuckyDogSettingsManager.getServerSettings()?.settingsVersion ?: 0
    }

    @JvmStatic
    fun getPollInterval(): Int {
        // Falls back to 180 when the settings or the interval are absent.
        return LuckyDogSettingsManager.getServerSettings()?.settingsPollInterval ?: 180
    }

    @JvmStatic
    fun getActivityDataSettingsList(): List<ActivityDataSettings>? {
        // Gives null rather than an empty list when anything is missing; getActivityDataSettings
        // relies on this to return early.
        return LuckyDogSettingsManager.getServerSettings()?.activityDataSettingsList?.data
    }

    /**
     * 根据activityId，返回对应的活动数据配置
     */
    @JvmStatic
    fun getActivityDataSettings(activityId: String): ActivityDataSettings? {
        // The elvis return exits with null when there is no list. Otherwise the first item whose
        // activityId is equal wins, so later duplicates are never read.
        for (item in getActivityDataSettingsList() ?: return null) {
            if (activityId == item.activityId) {
                return item
            }
        }
        return null
    }

    @JvmStatic
    fun getCoolingConfig(): CoolingConfig {
        return LuckyDogSettingsManager.getServerSettings()?.coolingConfig ?: CoolingConfig()
    }

    @JvmStatic
    fun getPassportData(): TokenConfigBean {
        // Reads the same field as getDeviceModel but never returns null: missing settings yield a
        // fresh TokenConfigBean.
        return LuckyDogSettingsManager.getServerSettings()?.deviceModel ?: TokenConfigBean()
    }

    /**
     * 根据activityId，获取时间配置
     */
    @JvmStatic
    fun getTimeTable(activityId: String): TimeTableModel? {
        // Null when either the activity entry or its timeTable is missing.
        return getActivityDataSettings(activityId)?.timeTable
    }

    @JvmStatic
    fun getDeviceModel(): TokenConfigBean? {
        return LuckyDogSettingsManager.getServerSettings()?.deviceModel
    }

    /**
     * 获取弹窗配置对象
     */
    @JvmStatic
    fun getPopupModel(): PopupModel {
        return LuckyDogSettingsManager.getServerSettings()?.popupModel ?: PopupModel()
    }

    /**
     * 根据appId获取对应的场景时间段列表
     */
    @JvmStatic
    fun getTimeScenes(appId: Int): List<String> {
        LuckyDogSettingsManager.getServerSettings()?.sceneTimeList?.let {
            for (item in it) {
                // Null entries are skipped by the safe call. The first entry for appId decides, so
                // a later duplicate is never read, even when this entry's scenes are null.
                if (item?.appId == appId) {
                    return item.scenes ?: listOf()
                }
            }
        }
        return listOf()
    }

    /**
     * 获取摇一摇配置对象
     */
    @JvmStatic
    fun getShakeModel(): ShakeModel {
        return LuckyDogSettingsManager.getServerSettings()?.shakeModel ?: ShakeModel()
    }

    /**
     * 获取底导样式配置对象
     */
    @JvmStatic
    fun getTabInfoModel(): TabInfoModel {
        return LuckyDogSettingsManager.getServerSettings()?.tabInfoModel ?: TabInfoModel()
    }

    /**
     * 获取注销配置对象
     */
    @JvmStatic
    fun getCancelDataModel(): CancelDataModel {
        return LuckyDogSettingsManager.getServerSettings()?.cancelData ?: CancelDataModel()
    }

    /**
     * 冷启动弹窗配置
     */
    @JvmStatic
    fun getColdPopupModel(): ColdPopupModel {
        return LuckyDogSettingsManager.getServerSettings()?.coldPopup ?: ColdPopupModel()
    }

    /**
     * 获取通用配置
     */
    @JvmStatic
    fun getCommonDataModel(): CommonDataModel {
        return LuckyDogSettingsManager.getServerSettings()?.commonData ?: CommonDataModel()
    }

    /**
     * 获取lowUpdate配置
     */
    @JvmStatic
    fun getLowUpdateModel(): LowUpdateModel {
        return LuckyDogSettingsManager.getServerSettings()?.lowUpdate ?: LowUpdateModel()
    }

    /**
     * 根据appId,获取对应的弹窗屏蔽业务标识列表
     */
    @JvmStatic
    fun getPopUpBlockList(appId: Int): List<String> {
        LuckyDogSettingsManager.getServerSettings()?.commonData?.appIdWindowBlockModel?.let {
            for (item in it) {
                // appId is compared as a string here, so the Int is converted first; for example,
                // 1128 matches "1128" but not "01128".
                if (item?.appId == appId.toString()) {
                    return item.popUpBlockList ?: listOf()
                }
            }
        }
        return listOf()
    }

    @JvmStatic
    fun getFeRules(): FeSettings {
        return LuckyDogSettingsManager.getServerSettings()?.feRules ?: FeSettings()
    }

    /**
     * 根据appId获取消息屏蔽业务列表
     */
    @JvmStatic
    fun getNotificationBlockList(appId: Int): List<String> {
        LuckyDogSettingsManager.getServerSettings()?.commonData?.appIdWindowBlockModel?.let {
            for (item in it) {
                // Walks the same entries as getPopUpBlockList but returns notificationBlockList
                // instead.
                if (item?.appId == appId.toString()) {
                    return item.notificationBlockList ?: listOf()
                }
            }
        }
        return listOf()
    }

    /**
     * 红包雨弹窗的 dialog 配置
     */
    @JvmStatic
    fun getRedPacketRainDialogConfigModel(appId: Int): RedPacketRainDialogConfigModel? {
        // Unlike the other appId lookups, items here are not null-checked and appId is compared as
        // an Int. A null anywhere along the chain yields null.
        LuckyDogSettingsManager.getServerSettings()?.tigerDataWithSource?.data?.tigerPopupModel?.redPacketRainDialogConfigList?.let {
            for (item in it) {
                if (item.appId == appId) {
                    return item
                }
            }
        }
        return null
    }
}
