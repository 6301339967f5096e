/*
 * Turns a settings JSON string into a SchemaProxyModel that maps each key to a list of time
 * windows, each with a start, an end and a target schema. Entries without a key or a time table
 * are skipped, and so are windows with bad times or an empty schema; each skip is noted in a
 * message that is logged once per parse. Serialising back always yields "{}", so the parsed
 * content cannot be written out again.
 */
package com.bytedance.ug.sdk.luckydog.base.settings;

import android.text.TextUtils;

import com.bytedance.news.common.settings.api.annotation.ITypeConverter;
import com.bytedance.ug.sdk.luckydog.base.log.LuckyDogALog;
import com.bytedance.ug.sdk.luckydog.service.SchemaProxyModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchemaProxyModelConverter implements ITypeConverter<SchemaProxyModel> {

    private static final String TAG = "SchemaProxyModelConverter";

    @Override
    public SchemaProxyModel to(String s) {
        // A JSONException or NullPointerException, such as one from null input, is caught, and an
        // empty map is used, so a model is always returned.
        StringBuilder msg = new StringBuilder(" #parseConfig");
        Map<String, List<SchemaProxyModel.Time>> parseConfig = null;
        try {
            JSONObject jsonObject = new JSONObject(s);
            JSONArray array = jsonObject.optJSONArray("data_list");
            msg.append(" dataListLength=").append(array == null ? 0 : array.length());
            if (array != null && array.length() > 0) {
                parseConfig = parseConfig(array, msg);
                msg.append(" configSize=").append(parseConfig.size());
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            msg.append(" toErrMsg=").append(e.getMessage());
        }
        LuckyDogALog.i(TAG, msg.toString());
        return new SchemaProxyModel(parseConfig == null ? new HashMap<String, List<SchemaProxyModel.Time>>()
                : parseConfig);
    }

    @Override
    public String from(SchemaProxyModel schemaProxyModel) {
        // Always "{}", whatever the model holds.
        return "{}";
    }


    /**
     * Builds the map from "data_list" entries. A duplicate key replaces the earlier list, and a
     * key whose windows are all invalid maps to an empty list.
     */
    static Map<String, List<SchemaProxyModel.Time>> parseConfig(JSONArray array, StringBuilder msg) {
        Map<String, List<SchemaProxyModel.Time>> result = new HashMap<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject keyJson = array.optJSONObject(i);
            if (keyJson != null) {
                String key = keyJson.optString("key");
                JSONArray timeTable = keyJson.optJSONArray("time_table");
                int timeItemSize = timeTable == null ? 0 : timeTable.length();
                // Entries with an empty key or a missing or empty "time_table" add nothing to the
                // map.
                if (TextUtils.isEmpty(key) || timeItemSize <= 0) {
                    msg.append(" skipKey,key=").append(key).append(",timeTableSize=").append(timeItemSize);
                    continue;
                }
                List<SchemaProxyModel.Time> timeList = new ArrayList<>(timeItemSize);
                for (int j = 0; j < timeItemSize; j++) {
                    JSONObject subTimeItemJson = timeTable.optJSONObject(j);
                    if (subTimeItemJson != null) {
                        // A missing time defaults to -1, which fails the check below.
                        long startTime = subTimeItemJson.optLong("start_time", -1);
                        long endTime = subTimeItemJson.optLong("end_time", -1);
                        String targetSchema = subTimeItemJson.optString("target_schema");
                        // Example: start 100 with end 100 is skipped, while start 100, end 200 and
                        // a non-empty schema is kept.
                        if (startTime < 0 || endTime <= startTime || TextUtils.isEmpty(targetSchema)) {
                            msg.append(" skipIllegalTimeItem,key=").append(key).append(",startTime=").append(startTime)
                                    .append(",endTime=").append(endTime).append(",targetSchema=")
                                    .append(targetSchema);
                            continue;
                        }
                        timeList.add(new SchemaProxyModel.Time(startTime, endTime, targetSchema));
                    } else {
                        msg.append(" skipEmptyTimeItem,key=").append(key);
                    }
                }
                result.put(key, timeList);
            }
        }
        return result;
    }
}
