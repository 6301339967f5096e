/*
 * Adds up seconds of app usage, of reading and of reading per scene, and reports them with the
 * known cross tokens to the ack_time endpoint. The constructor restores the totals from
 * preferences only when TimerTaskHelper.checkDate() returns true, but it always restores the
 * tokens. updateDuration adds time, can persist it and then calls checkUpload, which sends once a
 * total reaches its interval scaled by earlier failures, while setCrossToken sends at once.
 * uploadTime posts on the SDK executor with mIsRequesting marking the request in flight. On
 * success it zeroes and saves the totals, takes the intervals the server returns and drops the
 * tokens the server lists as expired.
 */
package com.bytedance.ug.sdk.luckydog.base.task;

import android.text.TextUtils;

import com.bytedance.ug.sdk.luckydog.api.util.SharePrefHelper;
import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogEventHelper;
import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager;
import com.bytedance.ug.sdk.luckydog.base.network.NetUtil;
import com.bytedance.ug.sdk.luckydog.base.network.NetworkWrapper;
import com.bytedance.ug.sdk.luckydog.base.settings.HostAppConfig;
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogServerStorage;
import com.bytedance.ug.sdk.luckydog.base.time.TimeManager;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogAppLog;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 累计时间管理类
 * 在时间清零的任务中使用
 * 4 个数据：使用时长，阅读时长，每个场景的阅读时长，多端互推 cross_token
 * 触发时机：传入 cross_token、本地累计时长超过上报间隔
 */
public class AppActivateTimerManager {

    private static final String TAG = "AppActivateTimerManager";
    //上报间隔 ：使用时间，单位 : 秒
    private volatile int mUsageInterval = TimerTaskHelper.DEFAULT_USAGE_INTERVAL_SEC;
    //上报间隔 ：阅读时间，单位 : 秒
    private volatile int mReadInterval = TimerTaskHelper.DEFAULT_READ_INTERVAL_SEC;
    //多端互推的 cross_token
    private Set<String> mCrossTokens = new HashSet<>();

    //累计场景里的阅读时间，单位: 秒
    private volatile Map<String, Integer> mSceneReadTimeMap = new HashMap<>();
    //累计使用时长，单位: 秒
    private volatile int mHadUsageDurationSec;
    //累计阅读时长，单位: 秒
    private volatile int mHadReadDurationSec;

    //发送请求状态，保证同一时刻只有一个请求
    private volatile boolean mIsRequesting;

    /**
     * Counts failed uploads since the last success. checkUpload multiplies both intervals by this
     * count plus one, so with a 60 s interval and two failures, usage must reach 180 s before the
     * next send. A success resets the count to 0.
     */
    private volatile int mUploadFailedCount;

    /**
     * One Gson instance reads the scene map in the constructor and writes it in saveDurationToSp.
     */
    private volatile Gson mGson;

    public static AppActivateTimerManager getInstance() {

        return Singleton.INSTANCE;
    }

    private static class Singleton {
        private static final AppActivateTimerManager INSTANCE = new AppActivateTimerManager();
    }

    private AppActivateTimerManager() {
        LuckyDogLogger.i(TAG, "AppActivateTimerManager() on call");
        mGson = new Gson();
        //读取是否跨天，跨天则不恢复已累计的时长；mCrossTokens 保持不变
        if (TimerTaskHelper.checkDate()) {
            // The totals are restored only when checkDate() returns true. Otherwise they keep
            // their zero defaults and the scene map stays empty.
            mHadUsageDurationSec = SharePrefHelper.getInstance("luckydog_task_union.prefs")
                    .getPref("key_usage_time", 0);
            mHadReadDurationSec = SharePrefHelper.getInstance("luckydog_task_union.prefs")
                    .getPref("key_read_time", 0);
            try {
                // The scene map is stored as a JSON object string, with "{}" when absent. A null
                // parse result becomes an empty map, and a parse error leaves the empty HashMap
                // from the field initializer.
                mSceneReadTimeMap = mGson.fromJson(SharePrefHelper.getInstance("luckydog_task_union.prefs")
                        .getPref("key_scene_time", "{}"), new TypeToken<HashMap<String, Integer>>() {
                }.getType());
                if (mSceneReadTimeMap == null) {
                    mSceneReadTimeMap = new HashMap<>();
                }
            } catch (Exception e) {
                LuckyDogLogger.e(TAG, e.getMessage());
            }
        }

        // Tokens are loaded whatever checkDate returns, so they carry across days while the totals
        // do not.
        mCrossTokens = TimerTaskHelper.getCrossTokens();
    }

    //存储累计的时间到 本地
    public synchronized void saveDurationToSp() {
        // Writes the date, both totals and the scene map JSON. Tokens are not written here,
        // because setCrossToken and deleteCrossTokens save them on their own.
        TimerTaskHelper.saveCurDate();
        SharePrefHelper.getInstance("luckydog_task_union.prefs").setPref("key_usage_time", mHadUsageDurationSec);
        SharePrefHelper.getInstance("luckydog_task_union.prefs").setPref("key_read_time", mHadReadDurationSec);
        try {
            // If scene serialization fails it is only logged, and the two totals above have
            // already been written.
            SharePrefHelper.getInstance("luckydog_task_union.prefs").setPref("key_scene_time", mGson.toJson(mSceneReadTimeMap));
        } catch (JsonIOException e) {
            LuckyDogLogger.e(TAG, e.getMessage());
        }
    }

    //每次获得一个新的 cross_token，都要上报一次时间
    public void setCrossToken(String crossToken) {
        LuckyDogLogger.i(TAG, "setCrossToken() on call; crossToken = " + crossToken);
        // Empty tokens are ignored. Any non-empty token, even one already in the set, reaches
        // uploadTime directly, which skips checkUpload's in-flight and interval checks and so
        // sends even when both totals are 0.
        if (TextUtils.isEmpty(crossToken)) {
            return;
        }
        mCrossTokens.add(crossToken);
        //保存到 sp
        TimerTaskHelper.saveCrossTokens(mCrossTokens);
        //发请求上报已累计的时间
        uploadTime();
    }

    //累计时间
    public synchronized void updateDuration(int usageDuration, int readDuration, Map<String, Integer> sceneReadTimeMap, boolean isSaveToSp) {
        LuckyDogLogger.i(TAG, "updateDuration(), usageDuration = " + usageDuration + ", readDuration = " + readDuration);
        // Totals and the scene map change only under this object's lock, which the reset after a
        // successful upload also takes.
        mHadUsageDurationSec += usageDuration;
        mHadReadDurationSec += readDuration;
        //保存场景阅读时间
        if (sceneReadTimeMap != null) {
            // Scene merge rules: null or empty keys and null, zero or negative times are skipped.
            // An existing entry is summed, so adding 30 to a stored 45 gives 75, and a stored null
            // counts as 0.
            Set<String> keySet = sceneReadTimeMap.keySet();
            for (String key : keySet) {
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                Integer time = sceneReadTimeMap.get(key);

                if (time == null || time <= 0) {
                    continue;
                }

                if (mSceneReadTimeMap.containsKey(key)) {
                    Integer hadTime = mSceneReadTimeMap.get(key);
                    if (hadTime == null) {
                        hadTime = 0;
                    }
                    time += hadTime;
                }

                mSceneReadTimeMap.put(key, time);
            }
        }

        // With isSaveToSp false, the new time stays only in memory until a later save or until the
        // reset that follows a successful upload.
        if (isSaveToSp) {
            saveDurationToSp();
        }
        //判断累积使用时长和阅读时长是否超过上报间隔，超过则上报累计的时间
        checkUpload(true);
    }

    /**
     * 检查是否达到向 Server 上报数据时机。
     * checkInterval 为 true 时，累计时长达到上报间隔才上报；
     * 为 false 时，只要有累计时长就上报。
     *
     * @param checkInterval 是否检查上报间隔
     */
    public synchronized void checkUpload(boolean checkInterval) {
        LuckyDogLogger.i(TAG, "checkUpload(), checkInterval = "
                + checkInterval + "mHadUsageDurationSec = "
                + mHadUsageDurationSec + "mHadReadDurationSec = "
                + mHadReadDurationSec);
        // mIsRequesting is set before the upload task is queued and cleared only at the end of
        // that task. A check made in between returns here even if a threshold has been reached.
        if (mIsRequesting) {
            //同一时刻只能一个在请求，同时只累计时间，等待下次请求
            return;
        }
        if (!checkInterval) {
            //如果使用时间和阅读时间都为0，则不进行上报
            if (mHadUsageDurationSec > 0 || mHadReadDurationSec > 0) {
                uploadTime();
            }
        } else {
            // Either total alone triggers the send. Example: with a usage interval of 300, a read
            // interval of 120 and no failures, 100 usage seconds and 130 read seconds send,
            // because 130 >= 120.
            if (mHadUsageDurationSec >= mUsageInterval * (mUploadFailedCount + 1) ||
                    mHadReadDurationSec >= mReadInterval * (mUploadFailedCount + 1)) {
                //满足上传的条件之一即可上传
                uploadTime();
            }
        }
    }

    /**
     * 上传已累计的时间
     */
    private void uploadTime() {
        // Set here before queuing so that checkUpload calls arriving meanwhile return early. The
        // task clears it in every outcome, because its try block catches any Throwable before the
        // final lines run.
        mIsRequesting = true;

        LuckyDogLogger.i(TAG, "uploadTime() called");

        LuckyDogSDKConfigManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 请求成功前出现异常视为失败；成功后的处理出现异常不改变结果
                boolean isSuccess = false;
                try {
                    JSONObject params = new JSONObject();
                    params.put("timestamp", TimeManager.inst().getCurrentTimeStamp());
                    // The totals are read when the task runs, not when uploadTime was called, so
                    // time added while the task waited in the queue is sent as well.
                    params.put("usage_time", mHadUsageDurationSec);
                    params.put("read_time", mHadReadDurationSec);
                    // This adds the scene entries, filtered by the server scene list when settings
                    // have been fetched. When the map is empty it adds nothing.
                    addScenesParams(params);
                    JSONArray token = TimerTaskHelper.getCrossTokenToArray(mCrossTokens);
                    params.put("cross_tokens", token);

                    String paramsString = params.toString();

                    LuckyDogLogger.i(TAG, "uploadTime(), request: " + paramsString);
                    //上报请求参数之前，先记录到日志
                    LuckyDogAppLog.onAppLogEvent("scene_start", params);

                    // The body is the JSON string built above. Success needs a non-empty reply
                    // that NetUtil.isApiSuccess accepts.
                    String result = NetworkWrapper.executePostAddTag(
                            "https://api.example/luckycat/crossover/v:version/ack_time/", paramsString, true).body();
                    JSONObject jsonObject = null;
                    if (!TextUtils.isEmpty(result)) {
                        jsonObject = new JSONObject(result);
                        isSuccess = NetUtil.isApiSuccess(jsonObject);
                    }
                    if (isSuccess) {
                        //请求成功，重置累计的时长
                        synchronized (AppActivateTimerManager.this) {
                            // The reset takes the manager's lock so it cannot interleave with
                            // updateDuration or addScenesParams, and the zeros are persisted
                            // straight away.
                            mHadUsageDurationSec = 0;
                            mHadReadDurationSec = 0;
                            mSceneReadTimeMap.clear();
                            saveDurationToSp();
                        }
                        //解析返回的 data 字段
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            // Zero or negative values are ignored. A reply without "data" keeps
                            // the current intervals, but a "data" object that lacks one of the
                            // keys sets that interval back to its default.
                            int interval = data.optInt("usage_interval", TimerTaskHelper.DEFAULT_USAGE_INTERVAL_SEC);
                            int readInterval = data.optInt("read_interval", TimerTaskHelper.DEFAULT_READ_INTERVAL_SEC);
                            if (interval > 0) {
                                mUsageInterval = interval;
                            }
                            if (readInterval > 0) {
                                mReadInterval = readInterval;
                            }

                            // Expired tokens are removed and saved. Tokens the server does not
                            // list stay in the set and go out with the next upload.
                            JSONArray jsonArray = data.optJSONArray("expired_cross_tokens");
                            //处理过期的 cross_token
                            deleteCrossTokens(jsonArray);
                        }
                    }
                    // 上报时间上传结果到 event
                    if (jsonObject == null) {
                        // The event carries the whole server reply plus a "success" field, or only
                        // that field when the body was empty. A thrown error earlier in the block
                        // jumps to the catch and skips the event.
                        jsonObject = new JSONObject();
                    }
                    jsonObject.put("success", isSuccess);
                    LuckyDogEventHelper.onEvent("upload_time_result", jsonObject);
                    LuckyDogLogger.i(TAG, "uploadTime(), result: " + jsonObject);
                } catch (Throwable throwable) {
                    LuckyDogLogger.e(TAG, throwable.getMessage());
                }
                // Any outcome without success, including a thrown error before the reply was
                // accepted, raises the count that scales checkUpload's thresholds.
                if (!isSuccess) {
                    mUploadFailedCount++;
                } else {
                    mUploadFailedCount = 0;
                }
                mIsRequesting = false;
            }
        });
    }

    /**
     * This method is synchronized so that updateDuration and the reset cannot change the scene map
     * while it is being iterated here.
     */
    private synchronized void addScenesParams(JSONObject params) {
        try {
            if (mSceneReadTimeMap.isEmpty()) {
                return;
            }
            JSONArray array = new JSONArray();
            List<String> localScenes = null;
            // The server scene list is looked up only when settings were fetched. If it is not
            // looked up, or storage returns null, localScenes stays null and every scene is sent.
            if (HostAppConfig.getLuckyDogSettingReqStatus()) {
                localScenes = LuckyDogServerStorage.getTimeScenes(LuckyDogSDKConfigManager.getInstance().getAppId());
            }
            Set<String> keySet = mSceneReadTimeMap.keySet();
            for (String key : keySet) {
                //如果从 settings 中下发的场景列表未包含该场景，不进行上传
                if (localScenes != null && !localScenes.contains(key)) {
                    continue;
                }
                JSONObject object = new JSONObject();
                object.put("scene_id", key);
                object.put("scene_time", mSceneReadTimeMap.get(key));

                array.put(object);
            }
            // If every scene is filtered out, an empty "scenes" array is still put. An empty map
            // returns earlier, so no "scenes" key is added at all.
            params.put("scenes", array);
        } catch (JSONException e) {
            LuckyDogLogger.e(TAG, e.getMessage());
        }
    }

    //处理过期的 cross_token
    public void deleteCrossTokens(JSONArray jsonArray) {
        // Null or empty arrays return at once. Each entry is turned into text with toString, so a
        // number matches a token with the same digits, and empty strings are skipped.
        if (jsonArray == null || jsonArray.length() <= 0) {
            return;
        }
        //过期的 tokens
        Set<String> expiredTokens = new HashSet<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                Object object = jsonArray.get(i);
                String token = object.toString();
                if (!TextUtils.isEmpty(token)) {
                    expiredTokens.add(token);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Preferences are rewritten whenever at least one token was collected, even if none of the
        // collected tokens was in the set.
        if (expiredTokens.size() > 0) {
            for (String s : expiredTokens) {
                mCrossTokens.remove(s);
            }
            TimerTaskHelper.saveCrossTokens(mCrossTokens);
        }
    }

    /**
     * Returns a multi-line text of the in-memory totals, the scene map, the tokens and the stored
     * server scene list for this app id.
     */
    public String getLocalTime() {
        return "usage_time = " + mHadUsageDurationSec + "\n" +
                "read_time = " + mHadReadDurationSec + "\n" +
                mSceneReadTimeMap + "\n" +
                "cross_tokens = " + mCrossTokens + "\n" +
                "settings_scene_time_infos = " + LuckyDogServerStorage.getTimeScenes(LuckyDogSDKConfigManager.getInstance().getAppId());
    }
}
