/*
 * Schedules and enqueues a red-packet-rain popup for the rain that the flower service reports
 * next. Three triggers all go through tryPostDelayDialog: the app coming to the foreground,
 * settings POLL updates and rain-list changes. It picks the first unexpired rain that has not been
 * shown, stores its id and time window in shared fields, and posts showDialogTask on the main
 * looper, either right away or at the rain's start. When that task runs, tryShowDialog checks a
 * chain of gates, builds the title texts and popup data from server config, and enqueueDialog
 * passes a Bundle to DialogActivityManager as a native or Lynx dialog. processingRIdSet marks a
 * rain from scheduling until its show attempt ends, so repeated triggers do not schedule it twice.
 */
package com.bytedance.ug.sdk.luckydog.window.tiger

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.bytedance.common.utility.collection.WeakHandler
import com.bytedance.ug.sdk.luckycat.service.flower.IFlowerService
import com.bytedance.ug.sdk.luckycat.service.flower.IFlowerSettingsService
import com.bytedance.ug.sdk.luckydog.api.callback.IDialogCallback
import com.bytedance.ug.sdk.luckydog.api.window.DialogProperty
import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogLocalStorage
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogServerStorage
import com.bytedance.ug.sdk.luckydog.base.settings.RedPacketRainDialogConfigModel
import com.bytedance.ug.sdk.luckydog.base.time.TimeManager
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger
import com.bytedance.ug.sdk.luckydog.window.dialog.DialogActivityManager
import com.bytedance.ug.sdk.luckydog.window.dialog.DialogRequest
import com.bytedance.ug.sdk.luckydog.window.tiger.utils.RedPacketRainSettingsUtils
import com.bytedance.ug.sdk.service.UgServiceMgr
import com.bytedance.ug.sdk.tools.lifecycle.LifecycleSDK
import com.bytedance.ug.sdk.tools.lifecycle.callback.EmptyLifecycleCallback
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

/**
 * Singleton state (rId, the window timestamps, rawDialogData and the titles) is shared by every
 * call, so at any moment it describes only the most recently scheduled rain.
 */
object LuckyDogRedPacketRainDialogManager : WeakHandler.IHandler {
    private const val TAG = "LuckyDogRedPacketRainDialogManager"

    /**
     * Set from UgServiceMgr directly, or later by the service listener; while it is null,
     * tryPostDelayDialog returns early and blockShowDialog reports blocked.
     */
    private var flowerService: IFlowerService? = null
    /**
     * Written by tryShowDialog just before enqueueDialog; both enqueue methods read its popupData
     * object for the bundle strings, falling back to empty strings when keys are missing.
     */
    var rawDialogData: JSONObject? = null
    /**
     * Window of the rain last chosen by tryPostDelayDialog; endTimeStamp is copied into
     * key_expire_time_ms only when it is positive.
     */
    private var startTimeStamp = 0L
    private var endTimeStamp = 0L
    /**
     * Values returned by RedPacketRainSettingsUtils.getDialogType; TYPE_DIALOG_BAN and any unknown
     * value reach the else branch of enqueueDialog, so nothing is enqueued.
     */
    const val TYPE_DIALOG_BAN = 0
    const val TYPE_DIALOG_LYNX_NATIVE = 1
    private const val TYPE_DIALOG_ONLY_NATIVE = 2
    private const val TYPE_DIALOG_ONLY_LYNX = 3
    const val KEY_RED_PACKET_RAIN = "luckydog_red_packet_rain_dialog"

    /**
     * Values of configModel.dialogPosition read by convert2PopupPosition; POS_ARBITRARY and any
     * unlisted value map to SCENE_ALL.
     */
    const val POS_ARBITRARY = 0
    const val POS_BLOCK = 1
    const val POS_ALLOW = 2

    /**
     * Thresholds formatTitle uses to choose the unit text for mn_tt; values below MILL are printed
     * as the raw number.
     */
    private const val MILL = 1E6 // 百万
    private const val TEN_MILL = 1E7 // 千万
    private const val HUNDRED_MILL = 1E8 // 亿

    /**
     * Indexed by the truncated quotient in formatTitle; the threshold checks keep that quotient
     * between 1 and 9, so index 0 is not reached there.
     */
    private val numberMapping = arrayOf("", "一", "二", "三", "四", "五", "六", "七", "八", "九") // 0...9

    /**
     * Used as a concurrent set with placeholder values: an id is added when tryPostDelayDialog
     * schedules it and removed when tryShowDialog finishes or bails out.
     */
    private val processingRIdSet = ConcurrentHashMap<Long, Any>() // 正在处理弹窗流程的id

    var title = ""
    var subTitle = ""
    /**
     * -1 means no rain has been scheduled yet; removing -1 from processingRIdSet does nothing.
     */
    var rId = -1L

    /**
     * Entry point: the lifecycle callback re-checks on every foreground. If the flower service is
     * not available yet, a service listener stores it once it appears and then registers the
     * flower listeners.
     */
    fun tryRegisterListeners() {
        LifecycleSDK.registerAppLifecycleCallback(lifecycleCallback)

        flowerService = UgServiceMgr.get(IFlowerService::class.java)
        if (flowerService == null) {
            LuckyDogLogger.i(TAG, "tryRegisterListeners, flowerService == null")
            UgServiceMgr.addListener(IFlowerService::class.java) { _, service ->
                flowerService = service
                registerFlowerListeners()
            }
        } else {
            LuckyDogLogger.i(TAG, "tryRegisterListeners, flowerService != null")
            registerFlowerListeners()
        }
    }

    fun registerFlowerListeners() {
        try {
            // Only POLL updates reschedule; STATIC and all other channels are only logged.
            flowerService?.settingService?.addListener(IFlowerSettingsService.Channel.ALL) {
                when(it) {
                    IFlowerSettingsService.Channel.POLL -> {
                        LuckyDogLogger.i(TAG, "tryRegisterListeners, POLL called")
                        tryPostDelayDialog()
                    }

                    IFlowerSettingsService.Channel.STATIC -> {
                        LuckyDogLogger.i(TAG, "tryRegisterListeners, STATIC called")
                    }

                    else -> {
                        LuckyDogLogger.i(TAG, "tryRegisterListeners, other status = $it")
                    }
                }
            }

            // A change to the rain list can add, move or remove rains, so scheduling runs again
            // from the start of the list.
            flowerService?.addRedRainChangeListener {
                LuckyDogLogger.i(TAG, "registerFlowerListeners, RedRainChanged")
                tryPostDelayDialog() // 监听红包雨变化通知的监听
            }
        }catch (e: Exception) {
            LuckyDogLogger.e(TAG, "registerFlowerListeners, error = $e", e)
        }

        // 注册后立即检查一次红包雨
        tryPostDelayDialog()
    }

    /**
     * Kept as one instance so removeCallbacks can cancel a pending show before a new one is
     * posted.
     */
    private val showDialogTask = Runnable {
        LuckyDogLogger.i(TAG, "showDialogTask, tryShowDialog")
        tryShowDialog()
    }

    private val lifecycleCallback = object : EmptyLifecycleCallback() {
        override fun onEnterActivityForeground(activity: Activity?) {
            super.onEnterActivityForeground(activity)
            tryPostDelayDialog()
        }
    }

    /**
     * Runs showDialogTask on the main thread; no messages are sent through it, so handleMsg has
     * nothing to handle.
     */
    private val handler = WeakHandler(Looper.getMainLooper(), this)

    override fun handleMsg(msg: Message?) {
    }

    /**
     * Each early return removes the current rId from processingRIdSet, so a later trigger can
     * schedule this rain again. The gates run from global state (teen mode, visibility) to the
     * rain itself and then to the top activity and selected tab.
     */
    fun tryShowDialog() {
        // 青少年处理
        if (LuckyDogSDKConfigManager.getInstance().isTeenMode) {
            LuckyDogLogger.i(TAG, "tryShowDialog, isTeenMode, rid = $rId")
            processingRIdSet.remove(rId)
            return
        }

        // App不可见不弹
        if (!LifecycleSDK.isAppVisible()) {
            LuckyDogLogger.i(TAG, "tryShowDialog, app is not visible, rid = $rId")
            processingRIdSet.remove(rId)
            return
        }

        // True unless the current rId is still in the rain list, not ended, not blocked and not
        // yet shown; see blockShowDialog.
        if (blockShowDialog()) {
            LuckyDogLogger.i(TAG, "tryShowDialog, RedPacketRainDialogUtils.canShowDialog is false, rid = $rId")
            processingRIdSet.remove(rId)
            return
        }

        // 判断是否开启
        val appId = LuckyDogSDKConfigManager.getInstance().appId
        val enable = RedPacketRainSettingsUtils.enable(appId)
        if (!enable) {
            LuckyDogLogger.i(TAG, "tryShowDialog, RedPacketRainDialogUtils.enable is false, rid = $rId")
            processingRIdSet.remove(rId)
            return
        }

        LuckyDogLogger.i(TAG, "tryShowDialog, rid = $rId, appId = $appId")
        // Checked per rain id, so settings can suppress one rain while others still show.
        val forbidCurrent = RedPacketRainSettingsUtils.forbidCurrentRedPacketRain(appId, rId)
        if (forbidCurrent) {
            LuckyDogLogger.i(TAG, "tryShowDialog, RedPacketRainDialogUtils.forbidCurrentRedPacketRain is true, rid = $rId")
            processingRIdSet.remove(rId)
            return
        }

        // 弹窗时刻获取当前activity
        val topActivity = LifecycleSDK.getTopActivity()
        // The activity is taken at show time rather than at scheduling time, because a delayed
        // task can run long after the trigger.
        if (topActivity == null) {
            LuckyDogLogger.i(TAG, "tryShowDialog, top activity is null, rid = $rId")
            processingRIdSet.remove(rId)
            return
        }

        // 判断是否为竖屏
        if (topActivity.resources != null && topActivity.resources.configuration != null && topActivity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LuckyDogLogger.i(TAG, "tryShowDialog, top activity is landscape, rid = $rId")
            processingRIdSet.remove(rId)
            return
        }

        // 任务tab不弹
        val taskTabSelected = LuckyDogSDKConfigManager.getInstance().isTaskTabSelected()
        if (taskTabSelected) {
            LuckyDogLogger.i(TAG, "tryShowDialog, task tab selected, rid = $rId")
            processingRIdSet.remove(rId)
            return
        }

        // 白黑名单拦截
        if (!RedPacketRainSettingsUtils.inBlockOrAllowList(appId, topActivity.componentName.className)) {
            LuckyDogLogger.i(TAG, "tryShowDialog, RedPacketRainDialogUtils.inBlockOrAllowList is false, rid = $rId")
            processingRIdSet.remove(rId)
            return
        }

        val dialogType = RedPacketRainSettingsUtils.getDialogType(appId)
        LuckyDogLogger.i(TAG, "tryShowDialog, dialogType = $dialogType, rid = $rId")

        // 服务端下发配置
        val configModel = LuckyDogServerStorage.getRedPacketRainDialogConfigModel(appId)

        // 动态弹窗
        val popupData = JSONObject()
        val initData = JSONObject()

        // 根据dynamic配置格式化标题
        title = formatTitle(configModel?.title) ?: ""
        subTitle = formatTitle(configModel?.subTitle) ?: ""

        // If a put fails, initData may lack popupData, and the enqueue methods then fall back to
        // empty strings for every text field.
        try {
            popupData.put("title", title)
            popupData.put("sub_title", subTitle)
            popupData.put("image_url", configModel?.imageUrl)
            popupData.put("confirm_text", configModel?.confirmText)
            popupData.put("confirm_schema", configModel?.confirmSchema)
            initData.put("popupData", popupData)
            LuckyDogLogger.i(TAG, "tryShowDialog, initData = $initData")

        } catch (e: JSONException) {
            LuckyDogLogger.e(TAG, "tryShowDialog, create dialogData error = $e", e)
        }

        // 弹窗数据入队
        rawDialogData = initData
        enqueueDialog(topActivity, dialogType)

        // 入队后clear掉该id
        processingRIdSet.remove(rId)
    }

    /**
     * Reads the DYNAMIC setting "fe.rain_conf" as a JSONArray and uses the first entry whose rid
     * equals the current rId. It returns empty when the title is empty, the array is missing or
     * empty, or the matching entry has a non-positive mn, mn_tt or bp; if no entry matches, it
     * returns the title unchanged.
     */
    private fun formatTitle(title: String?): String? {
        val dynamicConfig = flowerService?.settingService?.getSettingsByKey(IFlowerSettingsService.Channel.DYNAMIC, "fe.rain_conf")

        // 判空取值
        val jsonArray = dynamicConfig as? JSONArray
        if (!TextUtils.isEmpty(title) && jsonArray != null && jsonArray.length() > 0) {
            for (i in 0 until jsonArray.length()) {
                val item = jsonArray[i] as? JSONObject
                if ((item?.optLong("rid", -1) ?: -1L) == rId) {
                    val mn = item?.optLong("mn", -1) ?: -1L
                    val mn_tt = item?.optLong("mn_tt", -1) ?: -1L
                    val bp = item?.optLong("bp", -1) ?: -1L
                    if (mn <= 0 || mn_tt <= 0 || bp <= 0) return ""
                    val mnTt = mn_tt.toDouble()
                    // Example: mn_tt 35,000,000 is at least TEN_MILL and below HUNDRED_MILL; 3.5E7
                    // / 1E7 = 3.5, which truncates to 3, giving numberMapping[3] plus the
                    // ten-million unit. 250,000,000 gives "2" plus the hundred-million unit.
                    val mnTtText = when {
                        mnTt >= HUNDRED_MILL -> {
                            "${(mnTt / HUNDRED_MILL).toInt()}亿"
                        }

                        mnTt >= TEN_MILL && mnTt < HUNDRED_MILL -> {
                            "${numberMapping[(mnTt / TEN_MILL).toInt()]}千万"
                        }

                        mnTt >= MILL && mnTt < TEN_MILL -> {
                            "${numberMapping[(mnTt / MILL).toInt()]}百万"
                        }

                        else -> mn_tt.toString()
                    }
                    // Replacements ignore case and run in the order mn, tt, bp. With mn 5 and bp
                    // 8, "MN / tt / Bp" becomes "5 / <mnTtText> / 8".
                    return title?.replace("mn", mn.toString(), true)
                        ?.replace("tt", mnTtText, true)
                        ?.replace("bp", bp.toString(), true)
                }
            }
            return title
        }

        return ""
    }

    /**
     * Walks the rain list in order and schedules at most one rain: the first whose window has not
     * closed and whose id is not in the shown set.
     */
    fun tryPostDelayDialog() {
        LuckyDogLogger.i(TAG, "tryPostDelayDialog called")

        val list = flowerService?.allRedRainList
        if (flowerService == null || list == null || list.isEmpty()) {
            LuckyDogLogger.i(TAG, "tryPostDelayDialog, flowerService = $flowerService, allRedPainList'size = ${list?.size}, allRedPainList = $list")
            return
        }

        val currTimeStamp = TimeManager.inst().currentTimeStamp
        LuckyDogLogger.i(TAG, "tryPostDelayDialog, currTimeStamp = $currTimeStamp")
        // A non-positive time is treated as server time not yet known, so nothing is scheduled.
        if (currTimeStamp <= 0) return

        for (index in list.indices) {
            val startTime = list[index].startTime
            val endTime = list[index].endTime
            // Skips rains whose window has closed, meaning the current time is after both start
            // and end.
            if (currTimeStamp > startTime && currTimeStamp > endTime) {
                LuckyDogLogger.i(TAG, "tryPostDelayDialog, currTime = $currTimeStamp, startTime = $startTime, endTime = $endTime, rid = ${list[index].id}")
                continue
            }
            val shownRIdSet = LuckyDogLocalStorage.getShownRedPacketRainSet()
            if (!shownRIdSet.contains(list[index].id.toLong())) {
                LuckyDogLogger.i(TAG, "tryPostDelayDialog, index = $index, startTime = $startTime, endTime = $endTime, rid = ${list[index].id}, block = ${list[index].block}, forcePop = ${list[index].forcePop}")
                // Returns instead of continuing: while the first unshown rain is in flight or
                // queued, later rains are not considered in this pass.
                if (processingRIdSet.containsKey(list[index].id.toLong())) {
                    LuckyDogLogger.i(TAG, "tryPostDelayDialog, id = ${list[index].id} is processing")
                    return
                }
                if (DialogActivityManager.containsDialog(list[index].id.toLong())) {
                    LuckyDogLogger.i(TAG, "tryPostDelayDialog, id = ${list[index].id} is in dialog queue")
                    return
                }
                startTimeStamp = startTime
                endTimeStamp = endTime
                // Marks the rain before posting, so triggers that arrive while the task is pending
                // return early at the check above. The pending show of the previous rId is
                // cancelled below, so its mark is cleared first.
                processingRIdSet.remove(rId)
                processingRIdSet.put(list[index].id.toLong(), Any()) // 已经处理，打标
                rId = list[index].id.toLong()
                LuckyDogLogger.i(TAG, "tryPostDelayDialog, process id = ${list[index].id}, index = $index")

                // 对时间做拦截
                if (currTimeStamp in startTime..endTime) {
                    // 现在就是红包雨区间了，执行弹窗流程
                    LuckyDogLogger.i(TAG, "tryPostDelayDialog, process red packet rain dialog now")
                    handler.removeCallbacks(showDialogTask)
                    handler.post(showDialogTask)
                    return // complete
                } else {
                    // Here the current time is before startTime, so the interval is positive;
                    // postDelayed takes milliseconds. For example, start 10,000 and current 4,000
                    // runs the task 6,000 ms later.
                    val interval = startTime - currTimeStamp
                    LuckyDogLogger.i(TAG, "tryPostDelayDialog, interval = $interval")// 算时间差
                    handler.removeCallbacks(showDialogTask)
                    handler.postDelayed(showDialogTask, interval)
                    break
                }
            } else {
                LuckyDogLogger.i(TAG, "tryPostDelayDialog, rain id = ${list[index].id} skipped, index = $index, shownRIdSet = $shownRIdSet")
            }
        }
    }

    /**
     * Re-validates at show time, because the list can change between posting and running. It
     * searches for the entry matching this.rId and returns false only when that entry is not
     * ended, has block of 0 or less and is not in the shown set; an empty list, unknown time or no
     * qualifying entry returns true.
     */
    private fun blockShowDialog(): Boolean {
        val allRedRainList = flowerService?.allRedRainList
        if (allRedRainList.isNullOrEmpty()) {
            LuckyDogLogger.i(TAG, "canShowDialog, allRedPainList is null empty")
            return true
        }

        val currTimeStamp = TimeManager.inst().currentTimeStamp
        if (currTimeStamp <= 0) {
            LuckyDogLogger.i(TAG, "canShowDialog, currTimeStamp = $currTimeStamp")
            return true
        }

        // The loop-local names shadow the object fields, so this check never changes the stored
        // window.
        for (index in allRedRainList.indices) {
            val startTimeStamp = allRedRainList[index].startTime
            val endTimeStamp = allRedRainList[index].endTime
            val rId = allRedRainList[index].id.toLong()
            LuckyDogLogger.i(TAG, "canShowDialog, index = $index, startTimeStamp = $startTimeStamp, endTimeStamp = $endTimeStamp, rId = $rId, currTimeStamp = $currTimeStamp, block = ${allRedRainList[index].block}")
            if (rId != this.rId) {
                LuckyDogLogger.i(TAG, "canShowDialog, index = $index, rid != rId, rid = $rId, rId = ${this.rId}")
                continue
            } else if (startTimeStamp < currTimeStamp && endTimeStamp < currTimeStamp) {
                LuckyDogLogger.i(TAG, "canShowDialog, time condition is not satisfied")
                continue
            } else if (allRedRainList[index].block > 0) {
                LuckyDogLogger.i(TAG, "canShowDialog, block = ${allRedRainList[index].block}, rId = $rId")
                continue
            } else if (!LuckyDogLocalStorage.getShownRedPacketRainSet().contains(rId)) {
                return false
            }
            LuckyDogLogger.i(TAG, "canShowDialog, rId = $rId is in the shownRIdSet")
        }

        return true
    }

    /**
     * Only the visibility gate clears the processing mark here; the other early returns rely on
     * tryShowDialog clearing it after this call returns.
     */
    private fun enqueueDialog(activity: Activity?, dialogType: Int?, dialogCallback: IDialogCallback? = null) {
        // App不可见不弹
        if (!LifecycleSDK.isAppVisible()) {
            LuckyDogLogger.i(TAG, "enqueueDialog, app is not visible, rid = $rId")
            processingRIdSet.remove(rId)
            return
        }

        LuckyDogLogger.i(TAG, "enqueueDialog is called, dialogType = $dialogType")
        // A rain already in the shown set is not queued again, even when it was scheduled.
        if (LuckyDogLocalStorage.getShownRedPacketRainSet().contains(rId)) {
            LuckyDogLogger.i(TAG, "enqueueDialog, rId = $rId is in the shownRIdSet")
            return
        }
        val appId = LuckyDogSDKConfigManager.getInstance().appId

        // 服务端下发配置
        val configModel = LuckyDogServerStorage.getRedPacketRainDialogConfigModel(appId)
        if (configModel == null) {
            LuckyDogLogger.i(TAG, "enqueueDialog, appid = $appId, rid = $rId, server config model is null")
            return
        }

        LuckyDogLogger.i(TAG, "enqueueDialog, appid = $appId, configModel = $configModel, rawDialogData = $rawDialogData")

        // A null dialogType falls into the else branch, like TYPE_DIALOG_BAN.
        when (dialogType) {
            // 原生单端
            TYPE_DIALOG_ONLY_NATIVE -> {
                enqueueNativeDialog(configModel)
            }

             // lynx+native双端
            TYPE_DIALOG_LYNX_NATIVE -> {
                enqueueLynxDialog(configModel, false)
            }

            // 强制lynx单端
            TYPE_DIALOG_ONLY_LYNX -> {
                enqueueLynxDialog(configModel, true)
            }

            else -> { // 无效配置
                LuckyDogLogger.i(TAG, "enqueueDialog, dialogType is else value")
            }
        }
    }

    /**
     * Builds the same bundle as enqueueNativeDialog, plus the Lynx schema; popup_type is 3 when
     * Lynx is forced and 2 when a native fallback is allowed.
     */
    private fun enqueueLynxDialog(configModel: RedPacketRainDialogConfigModel, forceLynx: Boolean) {
        LuckyDogLogger.i(TAG, "enqueueLynxDialog is called, forceLynx = $forceLynx")
        val bundle = Bundle()
        bundle.putString("key_lynx_schema", configModel.lynxSchema)
        bundle.putLong("popup_id", rId)
        bundle.putInt("popup_type", if (forceLynx) 3 else 2)
        bundle.putString("title", rawDialogData?.optJSONObject("popupData")?.optString("title", "") ?: "")
        bundle.putString("sub_title", rawDialogData?.optJSONObject("popupData")?.optString("sub_title", "") ?: "")
        bundle.putString("button_text", rawDialogData?.optJSONObject("popupData")?.optString("confirm_text", "") ?: "")
        bundle.putString("pic_url", rawDialogData?.optJSONObject("popupData")?.optString("image_url", "") ?: "")
        bundle.putString("schema", rawDialogData?.optJSONObject("popupData")?.optString("confirm_schema", "") ?: "")
        bundle.putBoolean("forbid_landscape", true)
        // key_scene is SCENE_MAIN only when the converted position equals SCENE_MAIN; otherwise it
        // is SCENE_ALL.
        bundle.putInt("key_scene", if (convert2PopupPosition(configModel.dialogPosition) == DialogRequest.SCENE_MAIN) DialogRequest.SCENE_MAIN else DialogRequest.SCENE_ALL)
        bundle.putInt("position", convert2PopupPosition(configModel.dialogPosition))
        // The as? cast gives null when the config list is not an ArrayList, and the key is then
        // stored with a null value.
        bundle.putStringArrayList("block_list", configModel.blockList as? ArrayList<String>)
        bundle.putStringArrayList("allow_list", configModel.allowList as? ArrayList<String>)
        if (endTimeStamp > 0) bundle.putLong("key_expire_time_ms", endTimeStamp)
        bundle.putString("key_priority", DialogProperty.Priority.Highest.name)
        bundle.putString("popup_key", KEY_RED_PACKET_RAIN)

        LuckyDogLogger.i(TAG, "enqueueLynxDialog, data = $bundle")
        DialogActivityManager.enqueueLynxDialog(bundle)
    }

    /**
     * Queues LuckyDogRedPacketRainDialog with popup_type 1; the remaining keys match the Lynx
     * bundle.
     */
    private fun enqueueNativeDialog(configModel: RedPacketRainDialogConfigModel) {
        val bundle = Bundle()
        bundle.putLong("popup_id", rId)
        bundle.putInt("popup_type", 1)
        bundle.putString("title", rawDialogData?.optJSONObject("popupData")?.optString("title", "") ?: "")
        bundle.putString("sub_title", rawDialogData?.optJSONObject("popupData")?.optString("sub_title", "") ?: "")
        bundle.putString("button_text", rawDialogData?.optJSONObject("popupData")?.optString("confirm_text", "") ?: "")
        bundle.putString("pic_url", rawDialogData?.optJSONObject("popupData")?.optString("image_url", "") ?: "")
        bundle.putString("schema", rawDialogData?.optJSONObject("popupData")?.optString("confirm_schema", "") ?: "")
        bundle.putBoolean("forbid_landscape", true)
        bundle.putInt("key_scene", if (convert2PopupPosition(configModel.dialogPosition) == DialogRequest.SCENE_MAIN) DialogRequest.SCENE_MAIN else DialogRequest.SCENE_ALL)
        bundle.putInt("position", convert2PopupPosition(configModel.dialogPosition))
        bundle.putStringArrayList("block_list", configModel.blockList as? ArrayList<String>)
        bundle.putStringArrayList("allow_list", configModel.allowList as? ArrayList<String>)
        if (endTimeStamp > 0) bundle.putLong("key_expire_time_ms", endTimeStamp)
        bundle.putString("key_priority", DialogProperty.Priority.Highest.name)
        bundle.putString("popup_key", KEY_RED_PACKET_RAIN)

        LuckyDogLogger.i(TAG, "enqueueNativeDialog, bundle = $bundle")
        DialogActivityManager.enqueueDialog(LuckyDogRedPacketRainDialog::class.java, bundle)
    }

    // 红包雨配置位置转换为弹窗位置
    private fun convert2PopupPosition(redPacketRainDialogPosition: Int): Int {
        // Maps POS_BLOCK and POS_ALLOW to the dialog manager's list scenes and everything else to
        // SCENE_ALL; for example, 2 becomes SCENE_ALLOW_LIST.
        return when(redPacketRainDialogPosition) {
            POS_BLOCK -> DialogRequest.SCENE_BLOCK_LIST
            POS_ALLOW -> DialogRequest.SCENE_ALLOW_LIST
            else -> DialogRequest.SCENE_ALL
        }
    }
}
