/*
 * Declares the locally stored activity properties as getter and setter pairs. The @Settings
 * annotation binds them to storage key activity_local and settings id luckydog_settings.
 * LuckyDogLocalSettings$$Impl maps each pair to one fixed Storage key.
 */
package com.bytedance.ug.sdk.luckydog.base.settings;

import com.bytedance.news.common.settings.api.annotation.ILocalSettings;
import com.bytedance.news.common.settings.api.annotation.Settings;

import java.util.LinkedHashSet;

@Settings(storageKey = "activity_local", settingsId = "luckydog_settings")
public interface LuckyDogLocalSettings extends ILocalSettings {

    /**
     * 定时任务的间隔时间
     * @return 间隔时间
     */
    long getTimeInterval();

    /**
     * @param time 定时任务的间隔时间
     */
    void setTimeInterval(long time);

    /**
     * 上一次记录的服务器时间
     */
    long getLastServerTime();

    /**
     * @param time 上一次记录的服务器时间
     */
    void setLastServerTime(long time);

    /**
     * 账号登录状态 true:已登录 false:未登录
     */
    boolean getIsLogin();

    /**
     * @param isLogin 账号登录状态
     */
    void setIsLogin(boolean isLogin);

    /**
     * Returns the stored string, or an empty string when nothing is stored.
     */
    String getActBase();

    void setActBase(String str);

    String getActData();

    void setActData(String str);

    String getActivityInfos();

    void setActivityInfos(String str);

    /**
     * Read and written under the key key_bdn_evn in the implementation.
     */
    String getBdnEnv();

    void setBdnEnv(String str);

    /**
     * 设备错误码
     */
    int getDeviceErrorCode();

    /**
     * @param errorCode 设备错误码
     */
    void setDeviceErrorCode(int errorCode);

    /**
     * 记录弹窗类型任务已展示的任务id
     */
    LinkedHashSet<Long> getShownPopupIdSet();

    /**
     * @param set 记录弹窗类型任务已展示的任务id
     */
    void setShownPopupIdSet(LinkedHashSet<Long> set);

    /**
     * Returns null when nothing is stored or the stored JSON can't be parsed.
     */
    LinkedHashSet<String> getPopupSet();

    void setPopupSet(LinkedHashSet<String> set);

    /**
     * 记录通知类型任务已展示的任务id
     */
    LinkedHashSet<Long> getShownNotificationIdSet();

    /**
     * @param set 记录通知类型任务已展示的任务id
     */
    void setShownNotificationIdSet(LinkedHashSet<Long> set);

    /**
     * May return null, like the other set getters; the returned set is the cached instance.
     */
    LinkedHashSet<String> getNotificationSet();

    void setNotificationSet(LinkedHashSet<String> set);

    /**
     * 记录lottieView类型任务已展示的任务id
     */
    LinkedHashSet<Long> getShownLottieIdSet();

    /**
     * @param set 记录lottieView类型任务已展示的任务id
     */
    void setShownLottieIdSet(LinkedHashSet<Long> set);

    /**
     * 记录雨类型任务已展示的任务id
     */
    LinkedHashSet<Long> getShownRainIdSet();

    /**
     * @param set 记录雨类型任务已展示的任务id
     */
    void setShownRainIdSet(LinkedHashSet<Long> set);

    /**
     * 记录红包雨类型任务已展示的任务id
     */
    LinkedHashSet<Long> getShownRedPacketRainSet();

    /**
     * @param set 记录红包雨类型任务已展示的任务id
     */
    void setShownRedPacketRainSet(LinkedHashSet<Long> set);
}
