/*
 * Reports a value found by one of the sharing strategies. It builds a JSON object of key, value,
 * source package and lower-cased strategy name, and sends it as an app log event through the
 * config manager. It then adds a timestamp and appends the same object as one line to a
 * token-detail history kept in DataUnionSettings. The history grows by one line per call and is
 * read back in full each time.
 */
package com.bytedance.ug.sdk.luckydog.dataunion.utils;

import android.text.TextUtils;

import com.bytedance.ug.sdk.luckydog.dataunion.manager.DataUnionConfigManager;
import com.bytedance.ug.sdk.luckydog.dataunion.manager.DataUnionManager;
import com.bytedance.ug.sdk.luckydog.dataunion.model.DataUnionStrategy;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUnionEventUtils {
    private static final String TAG = "DataUnionEventUtils";

    private static final String EVENT_QUERY_DATA_UNION = "luckydog_get_token";
    private static final String KEY = "luckydog_token_key";
    private static final String VALUE = "luckydog_token_value";
    private static final String FROM = "luckydog_token_from";
    private static final String TYPE = "luckydog_token_type";

    private static final String KEY_TIME = "time";  //记录token获取时间

    /**
     * 上报联盟信息结果
     *
     * @param from      从该应用获取信息
     * @param strategy  该应用信息从什么方式获取
     */
    public static void onDataUnionEvent(String key, String value, String from, DataUnionStrategy strategy) {
        // A JSONException leaves params partly filled, yet the event below is still sent with
        // whatever was put.
        JSONObject params = new JSONObject();
        try {
            params.put(KEY, key);
            params.put(VALUE, value);
            params.put(FROM, from);
            // strategy must not be null: a null value throws here, outside this JSONException
            // catch.
            params.put(TYPE, strategy.toString().toLowerCase());
            DataUnionLogger.i(TAG, "onDataUnionEvent() EventName = " + EVENT_QUERY_DATA_UNION + "; params = " + params.toString());
        } catch (JSONException e) {
            DataUnionLogger.e(TAG, e.getMessage());
        }

        DataUnionConfigManager.getInstance().onAppLogEvent(EVENT_QUERY_DATA_UNION, params);

        try {
            // The time is added only after the event is sent, so it appears in the stored history
            // but not in the reported event; the format uses the default locale and time zone.
            params.put(KEY_TIME, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            StringBuilder sb = new StringBuilder();

            // Earlier history and the new entry are joined by a newline, so each call adds one
            // JSON line; with no history yet, the entry is stored alone.
            String detail = DataUnionSettings.getInstance(DataUnionManager.getInstance().getContext()).getTokenDetail();
            if (!TextUtils.isEmpty(detail)) {
                sb.append(detail);
                sb.append("\n");
            }

            sb.append(params.toString());

            DataUnionSettings.getInstance(DataUnionManager.getInstance().getContext()).setTokenDetail(sb.toString());
        } catch (Throwable e) {
            DataUnionLogger.e(TAG, e.getMessage());
        }
    }
}
