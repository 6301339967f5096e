/*
 * Static accessors over the local settings object from LuckyDogSettingsManager, covering the time
 * interval, last server time, device error code, environment, login flag, activity strings and
 * sets of shown IDs. When no local settings exist, setters do nothing and getters return 0, false
 * or an empty string. Shown lottie IDs are capped at 20, evicting the oldest first. The
 * red-packet-rain methods share the object's lock.
 */
package com.bytedance.ug.sdk.luckydog.base.settings

object LuckyDogLocalStorage {
    private const val TAG = "LuckyDogLocalStorage"
    @JvmStatic
    fun setTimeInterval(timeInterval: Long) {
        LuckyDogSettingsManager.getLocalSettings()?.timeInterval = timeInterval
    }

    @JvmStatic
    fun getTimeInterval(): Long {
        return LuckyDogSettingsManager.getLocalSettings()?.timeInterval ?: 0L
    }

    @JvmStatic
    fun setLastServerTime(serverTimestamp: Long) {
        LuckyDogSettingsManager.getLocalSettings()?.lastServerTime = serverTimestamp
    }

    @JvmStatic
    fun getLastServerTime(): Long {
        return LuckyDogSettingsManager.getLocalSettings()?.lastServerTime ?: 0L
    }

    @JvmStatic
    fun getDeviceErrorCode(): Int {
        return LuckyDogSettingsManager.getLocalSettings()?.deviceErrorCode ?: 0
    }

    @JvmStatic
    fun setDeviceErrorCode(errorCode: Int) {
        LuckyDogSettingsManager.getLocalSettings()?.deviceErrorCode = errorCode
    }

    @JvmStatic
    fun getBdnEnv(): String {
        return LuckyDogSettingsManager.getLocalSettings()?.bdnEnv ?: ""
    }

    @JvmStatic
    fun setBdnEnv(bdnEnv: String?) {
        LuckyDogSettingsManager.getLocalSettings()?.bdnEnv = bdnEnv
    }

    @JvmStatic
    fun getIsLogin(): Boolean {
        return LuckyDogSettingsManager.getLocalSettings()?.isLogin ?: false
    }

    @JvmStatic
    fun setIsLogin(isLogin: Boolean) {
        LuckyDogSettingsManager.getLocalSettings()?.isLogin = isLogin
    }

    @JvmStatic
    fun getActBase(): String {
        return LuckyDogSettingsManager.getLocalSettings()?.actBase ?: ""
    }

    @JvmStatic
    fun getActData(): String {
        return LuckyDogSettingsManager.getLocalSettings()?.actData ?: ""
    }

    @JvmStatic
    fun getActivityInfos(): String {
        return LuckyDogSettingsManager.getLocalSettings()?.activityInfos ?: ""
    }

    @JvmStatic
    fun setShownLottieId(lottieAnimationId: Long) {
        // An existing set is changed in place, and a new set is made only when none is stored.
        val shownLottieIdSet = getShownLottieIdSet() ?: LinkedHashSet()
        // LinkedHashSet keeps insertion order, so first() is the oldest ID. With 20 stored, adding
        // a new ID drops the oldest and leaves 20. Re-adding an existing ID still evicts one,
        // leaving 19.
        if (shownLottieIdSet.size >= 20) {
            shownLottieIdSet.remove(shownLottieIdSet.first { true })
        }
        shownLottieIdSet.add(lottieAnimationId)
        // Assigning back stores a newly created set as well as an existing one.
        LuckyDogSettingsManager.getLocalSettings()?.shownLottieIdSet = shownLottieIdSet
    }

    @JvmStatic
    fun hasShownLottie(lottieAnimationId: Long): Boolean {
        // False when there are no local settings, no set or an empty set.
        return getShownLottieIdSet()?.takeIf { it.isNotEmpty() }?.contains(lottieAnimationId) ?: false
    }

    @JvmStatic
    fun getShownLottieIdSet() = LuckyDogSettingsManager.getLocalSettings()?.shownLottieIdSet

    @Synchronized
    @JvmStatic
    fun getShownRedPacketRainSet(): LinkedHashSet<Long> {
        // On the first call, creates the set and stores it so later adds have a target. Without
        // local settings, the returned set is not stored, so additions to it are lost.
        return LuckyDogSettingsManager.getLocalSettings()?.let {
            var idSet = it.shownRedPacketRainSet
            if (idSet == null) {
                idSet = LinkedHashSet()
                it.shownRedPacketRainSet = idSet
            }
            idSet
        } ?: run {
            LinkedHashSet()
        }
    }

    @Synchronized
    @JvmStatic
    fun addRedPacketRainId2Set(rId: Long) {
        // Adds only when a set is already stored. Call getShownRedPacketRainSet first, or the ID
        // is silently dropped.
        LuckyDogSettingsManager.getLocalSettings()?.let {
            it.shownRedPacketRainSet?.let { idSet ->
                idSet.add(rId)
                it.shownRedPacketRainSet = idSet
            }
        }
    }
}
