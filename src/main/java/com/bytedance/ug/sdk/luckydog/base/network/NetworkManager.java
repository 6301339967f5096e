/*
 * Process-wide singleton that interprets activity-server replies and supplies the SDK's common
 * request parameters. A JSON reply is parsed into BaseResp. Its common block updates the cached
 * server settings version and login flag and may trigger a settings refresh, and one error number
 * is persisted. The class also builds query strings or maps of common parameters from the
 * token-union SDK plus the SDK and local settings versions. It keeps per-path request times for
 * the process, and checks whether activity ids have hashes in the token-union activity list.
 */
package com.bytedance.ug.sdk.luckydog.base.network;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogLocalStorage;
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogSettingsManager;
import com.bytedance.ug.sdk.luckydog.base.time.TimeManager;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogUtils;
import com.bytedance.ug.sdk.luckydog.base.utils.UrlUtils;
import com.bytedance.ug.sdk.luckydog.tokenunion.TokenUnionSDK;
import com.bytedance.ug.sdk.luckydog.tokenunion.helper.TokenUnionHelper;
import com.bytedance.ug.sdk.luckydog.tokenunion.network.CommonResp.ActivityInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NetworkManager {

    private static final String TAG = "NetworkManager";

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private volatile static NetworkManager sInstance;
    private Gson mGson = new Gson();

    /**
     * Zero until a reply with a common block arrives; handleResponse then overwrites it with
     * whatever the server sends.
     */
    private int mServerSettingsVersion = 0;
    private long mLastReqTimeStamp;
    /**
     * Created lazily on first save or lookup and held only in memory, so recorded times last for
     * the process.
     */
    private HashMap<String, Long> pathReqTimeMap;

    private NetworkManager() {

    }

    public static NetworkManager getInstance() {
        if (sInstance == null) {
            synchronized (NetworkManager.class) {
                if (sInstance == null) {
                    sInstance = new NetworkManager();
                }
            }
        }
        return sInstance;
    }

    public long getLastReqTimeStamp() {
        return mLastReqTimeStamp;
    }

    public void setLastReqTimeStamp(long stamp) {
        mLastReqTimeStamp = stamp;
    }

    public int getServerSettingsVersion() {
        return mServerSettingsVersion;
    }

    public String getActBase() {
        return LuckyDogLocalStorage.getActBase();
    }

    public String getActData() {
        return LuckyDogLocalStorage.getActData();
    }

    /**
     * Synchronized, so concurrent replies update the version and compare against it one at a time.
     */
    public synchronized void handleResponse(BaseResp result) {
        try {
            if (result.common != null) {
                mServerSettingsVersion = result.common.settingsVersion;
                LuckyDogLocalStorage.setIsLogin(result.common.isAppLogin);
            }
            int localVersion = LuckyDogSettingsManager.getLocalSettingVersion();
            LuckyDogLogger.i(TAG, "LocalSettingVersion() is " + localVersion);
            // When the reply has no common block, the previously stored server version is
            // compared. A refresh runs only when a local version exists and the server's is newer.
            // For example, local 3 and server 5 refresh, while local 0 or server 3 do not.
            if (localVersion > 0 && mServerSettingsVersion > localVersion) {
                LuckyDogSettingsManager.updateActivitySettings(LuckyDogSettingsManager.SCENE_VERSION_LOWER);
            }
        } catch (Exception e) {
            // A null result throws on its first access and ends here, printed, with nothing
            // changed.
            e.printStackTrace();
        }
    }


    /**
     * 处理服务端返回数据
     */
    public void handleResponse(String data, String path) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            // Any parse failure or runtime exception in the two handlers is swallowed, so a bad
            // body has no effect beyond what had already run.
            BaseResp result = mGson.fromJson(data, BaseResp.class);
            if (result == null) {
                return;
            }
            handleResponse(result);
            // Runs after the settings step, even when that step caught its own exception.
            handleErrorCode(result, path);
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * 处理错误码
     */
    private void handleErrorCode(BaseResp result, String path) {
        if (result == null) {
            return;
        }
        LuckyDogLogger.d(TAG, "handleErrorCode()");
        //服务返回错误码6时，记录下来
        if (result.errNo == BaseResp.SHARK_ERROR) {
            LuckyDogLocalStorage.setDeviceErrorCode(result.errNo);
        }
    }

    private boolean isTargetPath(String url, String key) {
        LuckyDogLogger.d(TAG, "isTargetPath() requestUrl = " + url + "; path = " + key);
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        // Compares only the exact path of the parsed URL, ignoring host and query. A URL with path
        // /a/b and a query matches key /a/b, but not /a/b/.
        boolean isRes = null != uri && key.equals(uri.getPath());
        if (isRes) {
            LuckyDogLogger.d(TAG, "handleErrorCode() isRes = true");
        }
        return isRes;
    }

    /**
     * 记录每个path的请求时间（APP打开期间）
     */
    public void savePathReqTime(String path) {
        LuckyDogLogger.i(TAG, "savePathReqTime() called with: path = [" + path + "]");
        if (pathReqTimeMap == null) {
            pathReqTimeMap = new HashMap<>();
        }
        // Stores TimeManager's current timestamp, so values read back are in that clock. A repeat
        // save for a path overwrites the earlier time.
        pathReqTimeMap.put(path, TimeManager.inst().getCurrentTimeStamp());
    }

    /**
     * 获取每个path的请求时间（APP打开期间），没有记录时返回0
     */
    public long getPathReqTime(String path) {
        if (pathReqTimeMap == null) {
            pathReqTimeMap = new HashMap<>();
        }
        Long time = pathReqTimeMap.get(path);
        if (time == null) {
            return 0;
        }
        return time;
    }

    /**
     * 添加GET请求的query参数
     */
    public String addCommonParams(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        StringBuilder sb = new StringBuilder(url);
        // Chooses the joiner from whether a '?' is already present. For example, "a/b" becomes
        // "a/b?" and "a/b?x=1" becomes "a/b?x=1&" before the encoded pairs are appended.
        if (sb.toString().indexOf('?') < 0) {
            sb.append("?");
        } else {
            sb.append("&");
        }

        // LinkedHashMap keeps insertion order, so the query lists token-union parameters first and
        // the two version values last. A same-named token-union key is overwritten but keeps its
        // earlier position.
        Map<String, String> cmnParams = new LinkedHashMap<>();
        TokenUnionSDK.putCommonParams(cmnParams);
        cmnParams.put(NetUtil.X_ACT_SDK_VERSION, LuckyDogUtils.getLuckyDogSdkVersionName());
        cmnParams.put(NetUtil.X_ACT_SETTINGS_VERSION, String.valueOf(LuckyDogSettingsManager.getLocalSettingVersion()));
        List<Pair<String, String>> pairs = new ArrayList<>();
        for (Map.Entry<String, String> param : cmnParams.entrySet()) {
            pairs.add(new Pair(param.getKey(), param.getValue()));
        }

        sb.append(UrlUtils.format(pairs, "UTF-8"));

        return sb.toString();
    }

    public void putCommonParams(Map<String, String> commParams) {

        LuckyDogLogger.i(TAG, "putCommonParams called");

        if (commParams == null) {
            commParams = new HashMap<>();
        }

        //公共入参
        TokenUnionSDK.putCommonParams(commParams);
        // Written after the token-union parameters, so these two values win over any same-named
        // key it put.
        commParams.put(NetUtil.X_ACT_SDK_VERSION, LuckyDogUtils.getLuckyDogSdkVersionName());
        commParams.put(NetUtil.X_ACT_SETTINGS_VERSION, String.valueOf(LuckyDogSettingsManager.getLocalSettingVersion()));
    }

    public Map<String, String> getCommonParams() {

        LuckyDogLogger.i(TAG, "getCommonParams called");

        Map<String, String> commonParams = new HashMap<>();
        // Builds a fresh map on each call, so callers may change it freely.
        putCommonParams(commonParams);
        return commonParams;
    }


    /**
     * 一个list中所有的activityId都有对应的hash，返回true
     */
    public boolean containsActivityIdListHash(List<String> activityIds) {
        // A null or empty list counts as true, as do empty ids inside it. The first id without a
        // hash stops the scan.
        if (null != activityIds && activityIds.size() > 0) {
            for (String activityId : activityIds) {
                if (!containsActivityIdHash(activityId)) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean containsActivityIdHash(String activityId) {
        // An empty id needs no hash and passes.
        if (TextUtils.isEmpty(activityId)) {
            return true;
        }
        List<ActivityInfo> activityInfoList = TokenUnionHelper.getInstance().getActivityInfoList();
        if (null != activityInfoList && activityInfoList.size() > 0) {
            for (ActivityInfo activityInfo : activityInfoList) {
                // Only the first entry with a matching id is checked; a later duplicate that has a
                // hash is not considered.
                if (null != activityInfo && activityId.equals(activityInfo.activityId)) {
                    return !TextUtils.isEmpty(activityInfo.actHash);
                }
            }
        }
        return false;
    }


    public String getHash(String activityId) {
        // Reads the hash from the token-union SDK instead of scanning the activity list as the
        // contains checks do.
        return TokenUnionSDK.getActHash(activityId);
    }
}
