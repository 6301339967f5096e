/*
 * Keeps the popup and in-app notification records held in LuckyDog local settings: capped sets of
 * ids already shown, and sets of raw JSON strings waiting to be shown. Each write reads a set from
 * the settings, changes it in place, and assigns it back through the same settings property. If
 * the settings object is null, the change is dropped, because the safe call skips the assignment.
 * Adding a payload first checks whether its id was already shown, then whether a stored entry
 * parsed with Gson has the same id. Marking an id as shown is therefore what stops a later copy of
 * that payload from being queued again.
 */
package com.bytedance.ug.sdk.luckydog.window.manager

import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogLocalSettings
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogSettingsManager
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger
import com.bytedance.ug.sdk.luckydog.base.window.model.PopupModel
import com.bytedance.ug.sdk.luckydog.window.notification.InAppNotificationModel
import com.google.gson.Gson
import kotlin.jvm.JvmStatic
import org.json.JSONObject

/**
 * Provide access to local storage. The settings hand every thread the same stored sets, so the
 * methods that read, change or store them are synchronized.
 */
object WindowLocalStorage {

    private const val TAG = "WindowLocalStorage"

    @JvmStatic
    @Synchronized
    fun setShownPopupId(popupId: Long) {
        val localSettings = LuckyDogSettingsManager.getLocalSettings()
        // A missing set falls back to a new LinkedHashSet, whose insertion order makes the first
        // element the oldest id.
        val popupIdSet = localSettings?.shownPopupIdSet ?: LinkedHashSet()
        // Only keep 20 items
        if (popupIdSet.size >= 20) {
            // Evicts the oldest id before adding, so a set holding 20 ids stays at 20; if popupId
            // is already among them, the eviction still happens and the set shrinks to 19.
            popupIdSet.remove(popupIdSet.first { true })
        }
        popupIdSet.add(popupId)
        // Assigns the changed set back so the settings hold it; a null settings object skips this
        // and the change is lost.
        LuckyDogSettingsManager.getLocalSettings()?.shownPopupIdSet = popupIdSet
    }


    @JvmStatic
    @Synchronized
    fun hasShownPopup(popupId: Long): Boolean {
        val popupIdSet = getShownPopupIdSet()
        // A null or empty set means no popup was recorded as shown, so the answer is false.
        if (popupIdSet.isNullOrEmpty()) {
            return false
        }
        return popupIdSet.contains(popupId)
    }

    @JvmStatic
    fun getShownPopupIdSet(): LinkedHashSet<Long>? {
        return LuckyDogSettingsManager.getLocalSettings()?.shownPopupIdSet
    }

    @JvmStatic
    @Synchronized
    fun addPopup2Set(popup: String) {
        try {
            val jsonObject = JSONObject(popup)
            // optLong gives 0 when popup_id is missing or not a number, so every such payload is
            // treated as id 0.
            val popupId = jsonObject.optLong("popup_id")
            // hasShownPopup locks the same object; the monitor is reentrant, so this nested call
            // does not block.
            if (hasShownPopup(popupId)) {
                LuckyDogLogger.i(TAG, "addPopup2Set --> ${popupId} has shown")
                return
            }
            val localSettings = LuckyDogSettingsManager.getLocalSettings()
            var popupSet: LinkedHashSet<String> = localSettings?.popupSet ?: LinkedHashSet()
            if (popupSet.isNotEmpty()) {
                for (item in popupSet) {
                    // Each stored string is parsed again to compare ids; an entry that cannot be
                    // parsed ends the method through the catch, and nothing is added.
                    val model: PopupModel = Gson().fromJson(item, PopupModel::class.java)
                    if (model.popupId == popupId) {
                        LuckyDogLogger.i(TAG, "addPopup2Set --> ${popupId} has exist")
                        return
                    }
                }
            }
            popupSet.add(popup)
            LuckyDogLogger.i(TAG, "addPopup2Set --> add ${popupId} success")
            LuckyDogSettingsManager.getLocalSettings()?.popupSet = popupSet
        } catch (e: Throwable) {
            // Any failure, including malformed popup JSON, is only logged and leaves the stored
            // set as it was.
            LuckyDogLogger.i(TAG, "addPopup2Set meet throwable, $e")
        }
    }

    @JvmStatic
    @Synchronized
    fun removePopupFromSet(popupId: Long) {
        try {
            val localSettings = LuckyDogSettingsManager.getLocalSettings()
            val popupSet: LinkedHashSet<String>? = localSettings?.popupSet
            if (popupSet.isNullOrEmpty()) {
                LuckyDogLogger.i(TAG, "removePopupFromSet --> remove failed")
                return
            }
            for (item in popupSet) {
                val model: PopupModel = Gson().fromJson(item, PopupModel::class.java)
                if (model.popupId == popupId) {
                    // Removing inside the for loop is followed at once by return, so the iterator
                    // is never advanced after the set changes.
                    popupSet.remove(item)
                    LuckyDogLogger.i(TAG, "removePopupFromSet --> $popupId has remove")
                    LuckyDogSettingsManager.getLocalSettings()?.popupSet = popupSet
                    return
                }
            }
            LuckyDogLogger.i(TAG, "removePopupFromSet --> remove failed")
        } catch (e: Throwable) {
            LuckyDogLogger.i(TAG, "removePopupFromSet meet throwable, $e")
        }
    }

    @JvmStatic
    @Synchronized
    fun getPopupSet(): LinkedHashSet<PopupModel>? {
        try {
            val localSettings: LuckyDogLocalSettings? = LuckyDogSettingsManager.getLocalSettings()
            val popupSet: LinkedHashSet<String>? = localSettings?.popupSet
            // An empty stored set yields null rather than an empty set, so callers have to handle
            // null.
            if (popupSet.isNullOrEmpty()) {
                return null
            }
            val modelSet: LinkedHashSet<PopupModel> = LinkedHashSet()
            // Iterates over a copy so that entries parsing to null can be removed from popupSet
            // during the loop.
            for (item in popupSet.toList()) {
                val popupModel = Gson().fromJson(item, PopupModel::class.java)
                if (popupModel != null) {
                    modelSet.add(popupModel)
                } else {
                    popupSet.remove(item)
                    // Writes the trimmed set back after each dropped entry, so invalid strings are
                    // not returned again on later reads.
                    LuckyDogSettingsManager.getLocalSettings()?.popupSet = popupSet
                }
            }
            return modelSet
        } catch (e: Throwable) {
            LuckyDogLogger.i(TAG, "getPopupSet meet throwable, $e")
            return null
        }
    }

    @JvmStatic
    @Synchronized
    fun setShownNotificationId(notificationId: Long) {
        val localSettings = LuckyDogSettingsManager.getLocalSettings()
        val notificationIdSet = localSettings?.shownNotificationIdSet ?: LinkedHashSet()
        // Only keep 20 items
        if (notificationIdSet.size >= 20) {
            // Same eviction as setShownPopupId: the oldest notification id goes before the new one
            // is added.
            notificationIdSet.remove(notificationIdSet.first { true })
        }
        notificationIdSet.add(notificationId)
        LuckyDogSettingsManager.getLocalSettings()?.shownNotificationIdSet = notificationIdSet
    }

    @JvmStatic
    @Synchronized
    fun hasShownNotification(notificationId: Long): Boolean {
        val notificationIdSet = getShownNotificationIdSet()
        if (notificationIdSet.isNullOrEmpty()) {
            return false
        }
        return notificationIdSet.contains(notificationId)
    }

    @JvmStatic
    fun getShownNotificationIdSet(): LinkedHashSet<Long>? {
        return LuckyDogSettingsManager.getLocalSettings()?.shownNotificationIdSet
    }

    @JvmStatic
    @Synchronized
    fun addNotification2Set(notification: String) {
        try {
            val jsonObject = JSONObject(notification)
            // Notification ids come from the letter_id key; a missing key gives 0.
            val notificationId = jsonObject.optLong("letter_id")
            if (hasShownNotification(notificationId)) {
                LuckyDogLogger.i(TAG, "hasShownNotification, letter id = $notificationId")
                return
            }
            val localSettings = LuckyDogSettingsManager.getLocalSettings()
            val notificationSet: LinkedHashSet<String> =
                localSettings?.notificationSet ?: LinkedHashSet()
            if (notificationSet.isNotEmpty()) {
                for (item in notificationSet) {
                    val model = Gson().fromJson(item, InAppNotificationModel::class.java)
                    // The first stored model with the same id ends the method without adding, so
                    // at most one entry per id is queued.
                    if (model.notificationId == notificationId) {
                        LuckyDogLogger.i(TAG, "addNotification2Set --> ${notificationId} has exist")
                        return
                    }
                }
            }
            notificationSet.add(notification)
            LuckyDogLogger.i(TAG, "addNotification2Set --> add success")
            LuckyDogSettingsManager.getLocalSettings()?.notificationSet = notificationSet
        } catch (e: Exception) {
            LuckyDogLogger.i(TAG, "addNotification2Set meet throwable, $e")
        }
    }

    @JvmStatic
    @Synchronized
    fun removeNotificationFromSet(notificationId: Long) {
        try {
            val localSettings = LuckyDogSettingsManager.getLocalSettings()
            val notificationSet: LinkedHashSet<String>? = localSettings?.notificationSet
            if (notificationSet.isNullOrEmpty()) {
                LuckyDogLogger.i(TAG, "removeNotificationFromSet --> remove failed")
                return
            }
            for (item in notificationSet) {
                val model = Gson().fromJson(item, InAppNotificationModel::class.java)
                if (model.notificationId == notificationId) {
                    // As in removePopupFromSet, the return right after removal keeps the loop from
                    // iterating a changed set.
                    notificationSet.remove(item)
                    LuckyDogLogger.i(TAG, "removeNotificationFromSet --> $notificationId has remove")
                    LuckyDogSettingsManager.getLocalSettings()?.notificationSet = notificationSet
                    return
                }
            }
            LuckyDogLogger.i(TAG, "removeNotificationFromSet --> remove failed")
        } catch (e: Exception) {
            LuckyDogLogger.i(TAG, "removeNotificationFromSet meet throwable, $e")
        }
    }

    @JvmStatic
    @Synchronized
    fun getNotificationSet(): LinkedHashSet<InAppNotificationModel>? {
        try {
            val localSettings: LuckyDogLocalSettings? = LuckyDogSettingsManager.getLocalSettings()
            val notificationSet: LinkedHashSet<String>? = localSettings?.notificationSet
            if (notificationSet.isNullOrEmpty()) {
                return null
            }
            val modelSet: LinkedHashSet<InAppNotificationModel> = LinkedHashSet()
            for (item in notificationSet) {
                // Each stored string is parsed and added as returned; any parse failure ends in
                // the catch, and the whole result is null.
                val notificationModel = Gson().fromJson(item, InAppNotificationModel::class.java)
                modelSet.add(notificationModel)
            }
            return modelSet
        } catch (e: Throwable) {
            LuckyDogLogger.i(TAG, "getNotificationSet meet throwable, $e")
            return null
        }
    }

}
