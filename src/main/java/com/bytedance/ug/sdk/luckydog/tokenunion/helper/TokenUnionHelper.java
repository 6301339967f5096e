/*
 * Keeps the shared "act_common" parameters in memory as a CommonResp, alongside the JSON text they
 * came from, and saves that text to preferences under the same key. initData must run first,
 * because updateActCommonData and cleanCommonParams return early until mInitData is set. initData
 * loads the saved text, or moves older stored parameters over when no text is saved. Server
 * updates replace the data only when the text differs, and they pass actBase and actData to
 * TokenUnionCompatibleHelper. Writes are synchronized, while the getters read the volatile fields
 * without a lock.
 */
package com.bytedance.ug.sdk.luckydog.tokenunion.helper;

import android.text.TextUtils;

import com.bytedance.ug.sdk.luckydog.tokenunion.manager.TokenUnionConfigManager;
import com.bytedance.ug.sdk.luckydog.tokenunion.manager.TokenUnionManager;
import com.bytedance.ug.sdk.luckydog.tokenunion.network.CommonResp;
import com.bytedance.ug.sdk.luckydog.tokenunion.utils.TokenDataUtils;
import com.bytedance.ug.sdk.luckydog.tokenunion.utils.TokenUnionLogger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TokenUnionHelper {

    private static final String TAG = "TokenUnionHelper";
    /**
     * JSON text of mCommonResp as last saved; updates compare incoming text against it to skip
     * unchanged data, and cleanCommonParams sets it to "".
     */
    private volatile String mCommonRespStr;
    private static final String KEY_ACT_COMMON = "act_common";
    private Gson mGson = new Gson();
    /**
     * Set when the loaded data has no content or after a clean, so the next valid update calls
     * onUpdateCommonPrams once and then clears it.
     */
    private volatile boolean mNeedUpdateParamsCallback;
    /**
     * Only ever set to false, after the first valid update has called onCommonPramsFirstSuccess,
     * so that callback fires once per instance.
     */
    private volatile boolean mNeedFirstCallback = true;
    private volatile CommonResp mCommonResp;
    /**
     * Gate for the update and clean methods; set only at the end of initData, after mCommonResp is
     * known to be non-null.
     */
    private volatile boolean mInitData;

    private TokenUnionHelper() {

    }

    public static TokenUnionHelper getInstance() {
        return Singleton.INSTANCE;
    }

    private static final class Singleton {
        private static final TokenUnionHelper INSTANCE = new TokenUnionHelper();
    }

    /**
     * Runs its loading at most once; later calls return at the flag check. Saved text wins over
     * the older stored parameters, and only the older path writes back to preferences.
     */
    public synchronized void initData() {

        TokenUnionLogger.i(TAG, "initData() on call; mInitToken = " + mInitData);

        if (mInitData) {
            return;
        }

        mCommonRespStr = TokenUnionSharePrefHelper.getInstance().getPref(KEY_ACT_COMMON, "");

        if (TextUtils.isEmpty(mCommonRespStr)) { // 普通SP为空，重试获取旧数据

            TokenUnionConfigManager.OldCommonParams oldCommonParams = TokenDataUtils.getOldActCommonParams();
            // Returns null when the older parameters are absent or their three fields are all
            // empty, leaving mCommonResp null for the fallback below.
            CommonResp commonResp = getCommonRespByOldData(oldCommonParams);

            if (commonResp != null) {
                TokenUnionLogger.i(TAG, "initTokenData() " + "获取到旧的common数据");

                mCommonResp = commonResp;

                try {
                    // Serializes the migrated object so the string and the saved preference match
                    // it; if toJson throws, the string stays as read and nothing is written.
                    mCommonRespStr = mGson.toJson(mCommonResp);
                } catch (Throwable throwable) {
                    TokenUnionLogger.i(TAG, throwable.getLocalizedMessage());
                }

                if (!TextUtils.isEmpty(mCommonRespStr)) {
                    TokenUnionSharePrefHelper.getInstance().setPref(KEY_ACT_COMMON, mCommonRespStr);
                }
            }

        } else { // 普通sp有数据，直接解析到内存
            try {
                // If parsing throws, mCommonResp stays null and gets the empty fallback below,
                // while mCommonRespStr keeps the text that could not be parsed.
                mCommonResp = mGson.fromJson(mCommonRespStr, CommonResp.class);
            } catch (Throwable throwable) {
                TokenUnionLogger.i(TAG, throwable.getLocalizedMessage());
            }
        }

        if (mCommonResp == null) {
            TokenUnionLogger.i(TAG, "initTokenData(); initToken finish; data is null; " + "初始化完成，数据为空");
            // 保证内存不为空
            mCommonResp = new CommonResp();
        }

        // Data with no content means listeners must be told once real parameters arrive through
        // updateActCommonData.
        if (!checkActCommonData(mCommonResp)) {
            // 要回调参数更新
            mNeedUpdateParamsCallback = true;
        }

        mInitData = true;
    }

    public String getActBase() {
        // Null only before initData; afterwards this returns the field as held, which can itself
        // be null.
        if (mCommonResp == null) {
            return "";
        }

        return mCommonResp.actBase;
    }

    public String getActData() {
        if (mCommonResp == null) {
            return "";
        }

        return mCommonResp.actData;
    }

    public List<CommonResp.ActivityInfo> getActivityInfoList() {
        if (mCommonResp == null) {
            return new ArrayList<>();
        }

        // May return null when the list field is null; getActHash checks for this.
        return mCommonResp.activityInfos;
    }

    public String getCommonRespStr() {
        return mCommonRespStr;
    }

    public boolean isAppLogin() {
        if (mCommonResp == null) {
            return false;
        }

        return mCommonResp.isAppLogin;
    }


    /**
     * Rejects input that arrives before init, is null, cannot be parsed or has no content. It
     * saves only when the text changed, but the callbacks below run on any valid input. For
     * example, if the first update after start matches the saved text, nothing is written, yet
     * onCommonPramsFirstSuccess still fires.
     */
    public synchronized void updateActCommonData(JSONObject commonResp) {

        TokenUnionLogger.i(TAG, "updateCommonData() on call; mInitToken = mInitToken " + mInitData + ", commonResp == null ?" + (commonResp == null));

        // 还没加载完数据
        if (!mInitData) {
            return;
        }

        if (commonResp == null) {
            return;
        }

        String json = commonResp.toString();

        if (TextUtils.isEmpty(json)) {
            return;
        }

        CommonResp newCommonResp = null;

        try {
            newCommonResp = mGson.fromJson(json, CommonResp.class);
        } catch (Throwable throwable) {
            TokenUnionLogger.i(TAG, throwable.getLocalizedMessage());
        }

        // 判断通参数据是否都是空
        if (!checkActCommonData(newCommonResp)) {
            TokenUnionLogger.e(TAG, "updateCommonData() " + "通参数据都为空，无效数据，返回return");
            return;
        }

        // Plain text comparison, so the same content with its keys in another order counts as a
        // change and is saved again.
        if (!TextUtils.isEmpty(json) && !json.equals(mCommonRespStr)) {
            TokenUnionLogger.i(TAG, "updateCommonData() " + "数据发生变化，执行更新数据。update data");
            mCommonResp = newCommonResp;
            mCommonRespStr = json;
            TokenUnionSharePrefHelper.getInstance().setPref(KEY_ACT_COMMON, mCommonRespStr);
            TokenUnionLogger.i(TAG, "updateActCommonData() " + "执行兼容数据更新");
            TokenUnionCompatibleHelper.getInstance().updateActBase(mCommonResp.actBase);
            TokenUnionCompatibleHelper.getInstance().updateActData(mCommonResp.actData);
        }

        // The first-success callback always runs before the update callback when both are pending.
        if (mNeedFirstCallback) {
            TokenUnionConfigManager.getInstance().onCommonPramsFirstSuccess();
            mNeedFirstCallback = false;
        }

        if (mNeedUpdateParamsCallback) {
            TokenUnionConfigManager.getInstance().onUpdateCommonPrams();
            mNeedUpdateParamsCallback = false;
        }

    }

    /**
     * Clears the shared object in place, so the getters return empty values at once, then saves ""
     * and flags that the next valid update must notify.
     */
    public synchronized void cleanCommonParams() {
        TokenUnionLogger.i(TAG, "cleanCommonParams() on call; mCommonResp == null ? " + (mCommonResp == null));

        if (!mInitData) {
            return;
        }

        if (mCommonResp == null) {
            return;
        }

        // 内存清理
        mCommonResp.actBase = "";
        mCommonResp.actData = "";
        // An empty list rather than null, so getActivityInfoList returns an empty list after a
        // clean.
        mCommonResp.activityInfos = new ArrayList<>();
        mCommonResp.isAppLogin = false;

        mCommonRespStr = "";
        TokenUnionSharePrefHelper.getInstance().setPref(KEY_ACT_COMMON, mCommonRespStr);

        // 要回调参数更新
        mNeedUpdateParamsCallback = true;

        // 清理兼容数据
        TokenUnionCompatibleHelper.getInstance().cleanData();
    }

    /**
     * Builds a CommonResp from the older parameters, or returns null when they are missing or all
     * empty. The activity list is set only when its string is non-empty, and it stays an empty
     * list if Gson throws.
     */
    private CommonResp getCommonRespByOldData(TokenUnionConfigManager.OldCommonParams oldCommonParams) {
        if (oldCommonParams == null) {
            return null;
        }

        if (TextUtils.isEmpty(oldCommonParams.actBase)
                && TextUtils.isEmpty(oldCommonParams.actData)
                && TextUtils.isEmpty(oldCommonParams.activityInfoStr)) {
            return null;
        }

        CommonResp commonResp = new CommonResp();

        TokenUnionLogger.i(TAG, "getCommonRespByOldData() " + "开始取旧的兼容数据");
        commonResp.actBase = oldCommonParams.actBase;
        commonResp.actData = oldCommonParams.actData;
        commonResp.isAppLogin = oldCommonParams.isAppLogin;
        if (!TextUtils.isEmpty(oldCommonParams.activityInfoStr)) {

            List<CommonResp.ActivityInfo> activityInfos = new ArrayList<>();
            try {
                activityInfos = mGson.fromJson(oldCommonParams.activityInfoStr, new TypeToken<List<CommonResp.ActivityInfo>>() {
                }.getType());
            } catch (Throwable throwable) {
                TokenUnionLogger.i(TAG, "" + throwable.getLocalizedMessage());
            }

            commonResp.activityInfos = activityInfos;
        }

        return commonResp;
    }

    /**
     * Data is valid when actBase or actData is non-empty or the list has an item. For example,
     * actBase "", actData null and an empty list give false, while a list with one entry gives
     * true.
     */
    private boolean checkActCommonData(CommonResp newCommonResp) {
        if (newCommonResp == null) {
            return false;
        }

        if (TextUtils.isEmpty(newCommonResp.actBase)
                && TextUtils.isEmpty(newCommonResp.actData)
                && (newCommonResp.activityInfos == null || newCommonResp.activityInfos.size() <= 0)) {
            return false;
        }

        return true;
    }


    /**
     * "act_common" maps to null before initData and to "" after a clean.
     */
    public Map<String, String> getAccountAllData() {
        Map<String, String> data = new HashMap<>();

        data.put("act_token", TokenUnionManager.getInstance().getDeviceTokenLocal());
        data.put("act_common", mCommonRespStr);

        return data;
    }

    /**
     * Scans the list in order and returns the actHash of the first entry whose activityId equals
     * widgetId, skipping null entries. It returns "" for an empty id, an empty list or no match.
     */
    public String getActHash(String widgetId) {

        if (TextUtils.isEmpty(widgetId)) {
            return "";
        }

        List<CommonResp.ActivityInfo> activityInfoList = getActivityInfoList();

        if (activityInfoList == null || activityInfoList.size() <= 0) {
            return "";
        }

        for (CommonResp.ActivityInfo activityInfo : activityInfoList) {
            if (activityInfo == null) {
                continue;
            }

            if (widgetId.equals(activityInfo.activityId)) { // 取到了对应的活动
                return activityInfo.actHash;
            }
        }

        return "";
    }
}
