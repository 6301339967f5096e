/*
 * Parses the host app's local settings JSON into an SDK master switch, a tracking flag and three
 * optional network rules. The switches go into SharedPreferences through SharePrefHelper, and the
 * rules go into static volatile fields. updateSdkConfig is the only writer of the rules, and the
 * getters only read them. Persisting the master switch needs an Application; when there is none
 * yet, the value is kept in memory and flagged, and the next getLuckyDogSdkEnable call writes it.
 */
package com.bytedance.ug.sdk.luckydog.base.settings;

import android.text.TextUtils;

import com.bytedance.ug.sdk.luckydog.api.util.SharePrefHelper;
import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;

import org.json.JSONObject;

public class HostAppConfig {
    private static final String TAG = "HostAppConfig";

    /**
     * Only ever set to true here; this code never resets it.
     */
    private static final String KEY_LUCKYDOG_SETTING_REQ_STATUS = "key_luckydog_setting_req_status";
    private static final String KEY_LUCKYDOG_SDK_ENABLE = "key_luckydog_sdk_enable";
    private static final String KEY_LUCKYDOG_TRACKER_PARAMS = "key_luckydog_tracker_params";
    private static final String KEY_HAS_CACHE = "key_has_cache";
    private static volatile boolean needUpdateSdkEnable = false;// 是否需要更新luckydog总开关
    private static volatile CycleIntercepter cycleIntercepter;
    private static volatile TigerSpecificDomainReplace tigerSpecificDomainReplace;
    private static volatile BlockSummitRequest blockSummitRequest;
    /**
     * Changed only when a luckydog_net_config object is present.
     */
    private static volatile boolean removeXSsCookie;
    private static volatile boolean isSdkEnable = false;// luckydog总开关

    /**
     * Synchronized, so concurrent updates cannot interleave their flag and preference writes. A
     * null argument, or a missing or non-object sdk_key_LuckyDog, leaves all state unchanged.
     */
    public static synchronized void updateSdkConfig(JSONObject localSettings) {
        LuckyDogLogger.i(TAG, "HostAppConfig updateSdkConfig is called");

        if (localSettings == null) {
            return;
        }

        JSONObject luckyDogSettings = null;
        if (localSettings.has("sdk_key_LuckyDog")) {
            luckyDogSettings = localSettings.optJSONObject("sdk_key_LuckyDog");
        }

        if (luckyDogSettings != null) {
            // optBoolean returns false for a missing key, so settings without luckydog_sdk_enable
            // turn the SDK off.
            isSdkEnable = luckyDogSettings.optBoolean("luckydog_sdk_enable");
            // Stored under the tracker key and read back by isForbiddenTrackParams, so true means
            // tracking parameters are forbidden.
            setLuckyDogTrackerParams(luckyDogSettings.optBoolean("luckydog_tracker_params", false));
            LuckyDogLogger.i(TAG, "luckydog_sdk_enable" + " is " + isSdkEnable);

            if (LuckyDogSDKConfigManager.getInstance().getApplication() != null) {// 总开关需要Application
                setLuckyDogSdkEnable(isSdkEnable);
                setCacheStatus(true);
                needUpdateSdkEnable = false;
            } else {
                needUpdateSdkEnable = true;
            }

            // When the net config is absent, the three rules are cleared, while removeXSsCookie
            // keeps its previous value.
            JSONObject netConfig = luckyDogSettings.optJSONObject("luckydog_net_config");
            if (netConfig != null) {
                removeXSsCookie = netConfig.optBoolean("remove_x_ss_cookie");
                // Each fromJson returns null for a missing or incomplete sub-object, so these
                // getters can return null even when a net config is present.
                cycleIntercepter = CycleIntercepter.fromJson(netConfig);
                tigerSpecificDomainReplace = TigerSpecificDomainReplace.fromJson(netConfig);
                blockSummitRequest = BlockSummitRequest.fromJson(netConfig);
            } else {
                cycleIntercepter = null;
                tigerSpecificDomainReplace = null;
                blockSummitRequest = null;
            }
        }
    }

    private static void setLuckyDogSdkEnable(boolean isEnable) {
        SharePrefHelper.getInstance().setPref(KEY_LUCKYDOG_SDK_ENABLE,isEnable);
    }

    /**
     * Example: settings with luckydog_sdk_enable false arrive before the Application is set. The
     * first call here returns false from memory and writes false and the cache status; later calls
     * read false from the preferences.
     */
    public static boolean getLuckyDogSdkEnable() {
        if (needUpdateSdkEnable) { // 更新setting配置时没有Application，未写入本地，这里补写
            needUpdateSdkEnable = false;
            setLuckyDogSdkEnable(isSdkEnable);
            setCacheStatus(true);
            return  isSdkEnable;
        }

        // Defaults to true when nothing has been stored yet, so the SDK counts as enabled until
        // settings arrive.
        return SharePrefHelper.getInstance().getPref(KEY_LUCKYDOG_SDK_ENABLE, true);
    }

    private static void setLuckyDogTrackerParams(boolean isForbidden) {
        SharePrefHelper.getInstance().setPref(KEY_LUCKYDOG_TRACKER_PARAMS, isForbidden);
    }

    public static boolean isForbiddenTrackParams() {
        return SharePrefHelper.getInstance().getPref(KEY_LUCKYDOG_TRACKER_PARAMS, false);
    }

    public static void setCacheStatus(boolean loadStatus) {
        SharePrefHelper.getInstance().setPref(KEY_HAS_CACHE, loadStatus);
    }

    /**
     * Becomes true once the master switch has been written to preferences.
     */
    public static boolean getCacheStatus() {
        return SharePrefHelper.getInstance().getPref(KEY_HAS_CACHE, false);
    }

    public static boolean getLuckyDogSettingReqStatus() {
        return SharePrefHelper.getInstance().getPref(KEY_LUCKYDOG_SETTING_REQ_STATUS, false);
    }

    public static void setLuckyDogSettingReqStatus() {
        SharePrefHelper.getInstance().setPref(KEY_LUCKYDOG_SETTING_REQ_STATUS, true);
    }

    public static CycleIntercepter getCycleIntercepter() {
        return cycleIntercepter;
    }

    public static BlockSummitRequest getBlockSummitRequest() {
        return blockSummitRequest;
    }

    public static TigerSpecificDomainReplace getTigerSpecificDomainReplace() {
        return tigerSpecificDomainReplace;
    }

    public static boolean isRemoveXSsCookie() {
        return removeXSsCookie;
    }

    /**
     * Built only by fromJson and only from a complete JSON object; all fields are final.
     */
    public static final class CycleIntercepter {
        public final boolean enable;

        public final int duration;
        public final int trackCount;
        public final int cooldownLower;
        public final int cooldownUpper;

        private CycleIntercepter(int enable, int duration, int trackCount, int cooldownLower, int cooldownUpper) {
            // Only 1 means enabled; 0, or any other value except the rejected -1, gives false.
            this.enable = enable == 1;
            this.duration = duration;
            this.trackCount = trackCount;
            this.cooldownLower = cooldownLower;
            this.cooldownUpper = cooldownUpper;
        }

        static CycleIntercepter fromJson(JSONObject jsonObject) {
            JSONObject cycleIntercepterJsonObject = jsonObject.optJSONObject("cycle_intercepter");
            if (cycleIntercepterJsonObject != null) {
                int enable = cycleIntercepterJsonObject.optInt("enable", -1);
                int duration = cycleIntercepterJsonObject.optInt("duration", -1);
                int trackCount = cycleIntercepterJsonObject.optInt("track_count", -1);
                int cooldownLower = cycleIntercepterJsonObject.optInt("cooldown_lower", -1);
                int cooldownUpper = cycleIntercepterJsonObject.optInt("cooldown_upper", -1);

                // -1 is both the missing-key default and the rejection value, so an explicit -1 in
                // the JSON is rejected too. Example: an object lacking cooling_upper, or holding
                // any field set to -1, yields null.
                if (enable == -1
                        || duration == -1
                        || trackCount == -1
                        || cooldownLower == -1
                        || cooldownUpper == -1) {
                    return null;
                }
                return new CycleIntercepter(enable, duration, trackCount, cooldownLower, cooldownUpper);
            } else {
                return null;
            }
        }
    }

    /**
     * Package-private; both strings must be non-empty for an instance to exist.
     */
    static final class TigerSpecificDomainReplace {
        public final String specific_domain;
        public final String regex;

        private TigerSpecificDomainReplace(String specific_domain, String regex) {
            this.specific_domain = specific_domain;
            this.regex = regex;
        }

        static TigerSpecificDomainReplace fromJson(JSONObject jsonObject) {
            JSONObject jo = jsonObject.optJSONObject("tiger_specific_domain_replace");
            if (jo != null) {
                String specific_domain = jo.optString("specific_domain", "");
                String regex = jo.optString("regex", "");

                // The empty-string default makes a missing key and an empty value both produce
                // null.
                if (TextUtils.isEmpty(specific_domain) || TextUtils.isEmpty(regex)) {
                    return null;
                }
                return new TigerSpecificDomainReplace(specific_domain, regex);
            } else {
                return null;
            }
        }
    }

    /**
     * Built only from a block_summit_request object that has both enable and max_duration; enable
     * is true only for 1.
     */
    public static final class BlockSummitRequest {
        public final boolean enable;
        public final int maxDuration;

        private BlockSummitRequest(int enable, int maxDuration) {
            this.enable = enable == 1;
            this.maxDuration = maxDuration;
        }

        public static BlockSummitRequest fromJson(JSONObject jsonObject) {
            JSONObject jo = jsonObject.optJSONObject("block_summit_request");
            if (jo != null) {
                int enable = jo.optInt("enable", -1);
                int maxDuration = jo.optInt("max_duration", -1);
                // Example: {"enable":1} without max_duration returns null, while
                // {"enable":0,"max_duration":5} gives a disabled rule with maxDuration 5.
                if (enable == -1 || maxDuration == -1) {
                    return null;
                }
                return new BlockSummitRequest(enable, maxDuration);
            } else {
                return null;
            }
        }
    }
}
