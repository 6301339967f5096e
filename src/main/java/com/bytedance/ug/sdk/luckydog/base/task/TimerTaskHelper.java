/*
 * Holds constants and helpers shared by the timing code. It stores the last save date in a
 * preferences file and checks whether the current date still matches it. It keeps cross tokens as
 * a JSON array string in the same file. It also acts on a parsed deep link by reporting
 * activation, recording a cross token or opening a target page. Dates come from server time when
 * it is known and from the device clock otherwise.
 */
package com.bytedance.ug.sdk.luckydog.base.task;

import android.text.TextUtils;

import com.bytedance.ug.sdk.luckydog.api.LuckyDogSDK;
import com.bytedance.ug.sdk.luckydog.api.util.SharePrefHelper;
import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager;
import com.bytedance.ug.sdk.luckydog.base.time.TimeManager;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;

public class TimerTaskHelper {

    private static final String TAG = "TimerTaskHelper";
    private static final String PATTERN_YEAR = "yyyy-MM-dd";
    public static final String TASK_PREFS_FILE = "luckydog_task_union.prefs";

    /**
     * Tick period in seconds, used by both the built-in timer and the adapter registration.
     */
    protected static final int TIMER_SCHEDULE_PERIOD_SEC = 5;
    protected static final int DEFAULT_USAGE_INTERVAL_SEC = 60;
    protected static final int DEFAULT_READ_INTERVAL_SEC = 30;

    protected static final String KEY_SAVE_DATE = "key_save_date";
    protected static final String KEY_USAGE_TIME = "key_usage_time";
    protected static final String KEY_READ_TIME = "key_read_time";
    protected static final String KEY_SCENE_TIME = "key_scene_time";
    protected static final String KEY_CROSS_TOKENS = "key_cross_tokens";

    public static String timestampToDate(long timestamp, String pattern) {
        // A new formatter is built on each call with the default locale and time zone.
        return new SimpleDateFormat(pattern).format(new Date(timestamp));
    }

    /**
     * A current timestamp of 0 means the server time is not known yet; the device clock gives the
     * date then.
     */
    public static boolean checkDate() {
        long timestamp = TimeManager.inst().getCurrentTimeStamp();
        String date = timestampToDate(timestamp > 0 ? timestamp : System.currentTimeMillis(), PATTERN_YEAR);
        // True only when the formatted current date equals the stored date, so a date that was
        // never saved never matches.
        return !TextUtils.isEmpty(date) && date.equals(SharePrefHelper.getInstance(TASK_PREFS_FILE).getPref(KEY_SAVE_DATE, ""));
    }

    public static void saveCurDate() {
        long timestamp = TimeManager.inst().getCurrentTimeStamp();
        // Uses the same date source and pattern as checkDate, so the two stay comparable.
        String date = timestampToDate(timestamp > 0 ? timestamp : System.currentTimeMillis(), PATTERN_YEAR);
        SharePrefHelper.getInstance(TASK_PREFS_FILE).setPref(KEY_SAVE_DATE, date);
    }

    public static Set<String> getCrossTokens() {
        // The set drops duplicate tokens found in the stored array.
        Set<String> tokens = new CopyOnWriteArraySet<>();
        String str = SharePrefHelper.getInstance(TASK_PREFS_FILE).getPref(KEY_CROSS_TOKENS, "");
        // If parsing fails, the error is logged and the tokens read so far are returned; empty
        // entries are skipped.
        try {
            JSONArray jsonArray = new JSONArray(str);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String token = jsonArray.getString(i);
                    if (!TextUtils.isEmpty(token)) {
                        tokens.add(token);
                    }
                }
            }
        } catch (Throwable throwable) {
            LuckyDogLogger.e(TAG, throwable.getMessage());
        }
        return tokens;
    }

    public static JSONArray getCrossTokenToArray(Set<String> crossTokens) {
        JSONArray jsonArray = new JSONArray();
        if (crossTokens != null) {
            for (String token : crossTokens) {
                jsonArray.put(token);
            }
        }
        return jsonArray;
    }

    public static void saveCrossTokens(Set<String> crossTokens) {
        // A null set is stored as an empty JSON array.
        if (crossTokens == null) {
            crossTokens = new HashSet<>();
        }
        String str = getCrossTokenToArray(crossTokens).toString();
        SharePrefHelper.getInstance(TASK_PREFS_FILE).setPref(KEY_CROSS_TOKENS, str);
    }

    public static boolean isLuckyDogUnionSchema(String schema) {
        return LuckyDogSchemaBean.isLuckyDogUnionSchema(schema);
    }

    /**
     * The three steps are independent, so one link can trigger all of them. The cross token may be
     * null if the link lacks it.
     */
    public static void handleSchema(String schema) {
        LuckyDogLogger.i(TAG, "handleSchema() on call; schema = " + schema);
        if (TextUtils.isEmpty(schema)) {
            return;
        }
        LuckyDogSchemaBean schemaBean = LuckyDogSchemaBean.parse(schema);
        if (schemaBean.isCrossReackInstall()) {
            // Runs only when the reack-install parameter is exactly "1".
            AppActivateManager.getInstance().tryReportAppActivateFromSchema(schemaBean.getCrossToken(), false);
        }
        if (schemaBean.isCrossAckTime()) {
            AppActivateTimerManager.getInstance().setCrossToken(schemaBean.getCrossToken());
        }
        if (!TextUtils.isEmpty(schemaBean.getTargetPage())) {
            // The target page is itself opened as a schema, using the application context.
            LuckyDogSDK.openSchema(LuckyDogSDKConfigManager.getInstance().getAppContext(), schemaBean.getTargetPage());
        }
    }
}
