/*
 * Holds the settings a host app hands to the data-union feature: a dependency callback, debug and
 * boe flags, the set of allied package names and the set of sharing strategies. Values are set
 * through the nested Builder, which writes straight into one config instance and returns that same
 * instance from build(). parseBuilder fills a Builder from JSON by reading two string arrays. It
 * turns strategy names into enum values through getDataUnionStrategies and str2DataUnionStrategy,
 * dropping empty or unknown names.
 */
package com.bytedance.ug.sdk.luckydog.dataunion.model;

import android.text.TextUtils;

import com.bytedance.ug.sdk.luckydog.dataunion.callback.IDataUnionDepend;
import com.bytedance.ug.sdk.luckydog.dataunion.utils.DataUnionLogger;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务方传入配置
 *      开关配置
 *      各场景联盟策略
 */
public class DataUnionConfig {
    private static final String TAG = "DataUnionConfig";

    private IDataUnionDepend mDepend;
    private boolean mDebug;

    private boolean mIsBoe;
    /**
     * Stays null unless a setter or parseBuilder fills it; the getters return the stored set
     * itself, so the caller that passed it in and every reader share one object.
     */
    private Set<String> mLeaguePackages;//联盟包名
    private Set<DataUnionStrategy> mDataUnionStrategies;//联盟策略

    public IDataUnionDepend getDepend() {
        return mDepend;
    }

    public boolean isDebug() {
        return mDebug;
    }

    public boolean isBoe() {
        return mIsBoe;
    }

    public Set<String> getLeaguePackages() {
        return mLeaguePackages;
    }

    public Set<DataUnionStrategy> getDataUnionStrategies() {
        return mDataUnionStrategies;
    }

    public static class Builder {
        /**
         * One instance per Builder; each setter mutates it and build() returns it rather than a
         * copy, so calling a setter after build() still changes the built config.
         */
        private DataUnionConfig config;

        public Builder() {
            config = new DataUnionConfig();
        }

        public Builder setDepend(IDataUnionDepend depend) {
            config.mDepend = depend;
            return this;
        }

        public Builder setDebug(boolean debug) {
            config.mDebug = debug;
            return this;
        }

        public Builder setBoe(boolean boe) {
            config.mIsBoe = boe;
            return this;
        }

        public Builder setLeaguePackages(Set<String> leaguePackages) {
            config.mLeaguePackages = leaguePackages;
            return this;
        }

        public Builder setDataUnionStrategies(Set<DataUnionStrategy> dataUnionStrategies) {
            config.mDataUnionStrategies = dataUnionStrategies;
            return this;
        }

        public DataUnionConfig build() {
            return config;
        }
    }

    private static final String KEY_LEAGUE_PACKAGES         = "league_packages";     //联盟包名
    private static final String KEY_DATAUNION_STRATEGIES    = "dataunion_strategies";

    /**
     * Returns a Builder, not a config, so the caller can still add the depend, debug and boe
     * values before build(). Null data gives an empty Builder whose sets stay null. Each array is
     * parsed inside its own try, so a bad element in league_packages still lets the strategies be
     * read, and elements read before a failure are kept.
     */
    public static Builder parseBuilder(JSONObject data) {
        Builder builder = new Builder();

        if (data == null) {
            return builder;
        }

        try {
            Set<String> leaguePackages = new HashSet<>();

            JSONArray appsArray = data.optJSONArray(KEY_LEAGUE_PACKAGES);
            try {
                if (appsArray != null && appsArray.length() > 0) {
                    for (int i = 0; i < appsArray.length(); i++) {
                        // Appending an empty string turns any element into text: the number 123
                        // becomes "123", and a JSON null becomes the text "null", which is not
                        // empty and so is kept.
                        String pkg = appsArray.get(i) + "";
                        if (!TextUtils.isEmpty(pkg)) {
                            leaguePackages.add(pkg);
                        }
                    }
                }
            } catch (JSONException e) {
                DataUnionLogger.e(TAG, e.getLocalizedMessage());
            }

            Set<String> dataUnionStrategies = new HashSet<>();

            // Entries here stay raw names such as "union_file"; they become enum values only at
            // the end, through getDataUnionStrategies.
            JSONArray dataUnionStrategyArray = data.optJSONArray(KEY_DATAUNION_STRATEGIES);
            try {
                if (dataUnionStrategyArray != null && dataUnionStrategyArray.length() > 0) {
                    for (int i = 0; i < dataUnionStrategyArray.length(); i++) {
                        String strategyName = dataUnionStrategyArray.get(i) + "";
                        if (!TextUtils.isEmpty(strategyName)) {
                            dataUnionStrategies.add(strategyName);
                        }
                    }
                }
            } catch (JSONException e) {
                DataUnionLogger.e(TAG, e.getLocalizedMessage());
            }

            // A fresh Builder is made here, so the Builder created at the top is returned only
            // when a Throwable skips this line; in that case both sets stay null.
            builder = new Builder().setLeaguePackages(leaguePackages)
                    .setDataUnionStrategies(getDataUnionStrategies(dataUnionStrategies));
        } catch (Throwable throwable) {
            DataUnionLogger.e(TAG, throwable.getMessage());
        }

        return builder;
    }

    /**
     * 将字符串解析为DataUnionStrategy枚举集合
     */
    public static Set<DataUnionStrategy> getDataUnionStrategies(Set<String> strList) {
        // Always returns a new set, never null; a null or empty input gives an empty set, and
        // unknown names are skipped. Example: {"union_file", "foo"} gives {UNION_FILE}.
        Set<DataUnionStrategy> dataUnionStrategies = new HashSet<>();
        if (strList == null || strList.size() <= 0) {
            return dataUnionStrategies;
        }
        for (String str:strList) {
            DataUnionStrategy dataUnionStrategy = str2DataUnionStrategy(str);
            if (dataUnionStrategy != null) {
                dataUnionStrategies.add(dataUnionStrategy);
            }
        }

        return dataUnionStrategies;
    }

    /**
     * 字符串转换为枚举
     */
    public static DataUnionStrategy str2DataUnionStrategy(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        // Matching is exact and case-sensitive, so "UNION_FILE" falls to default and yields null.
        switch (str) {
            case "union_account":           //账户联合
                return DataUnionStrategy.UNION_ACCOUNT;
            case "union_provider":          //provider联合
                return DataUnionStrategy.UNION_PROVIDER;
            case "union_activity":          //activity联合
                return DataUnionStrategy.UNION_ACTIVITY;
            case "union_file":              //文件联合
                return DataUnionStrategy.UNION_FILE;
            case "union_clipboard":         //剪贴板联合
                return DataUnionStrategy.UNION_CLIPBOARD;
            default:
                return null;
        }
    }
}
