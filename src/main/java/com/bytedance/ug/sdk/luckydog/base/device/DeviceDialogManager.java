/*
 * Checks an incoming deep-link schema for cross-app account conflicts and remembers, per activity
 * id, which app and hash the link came from. checkAccountConflict reads the luckydog_* query
 * parameters. If NetworkManager has no hash yet for that activity, the schema is parked in
 * mPendingSchema, and a callback registered at construction retries it when
 * CommonParamsFirstSuccessEvent fires. Otherwise it stores a FromAppUnionInfo in mUnionInfoMap and
 * sends a luckydog_token_check event comparing source and current app id, token and device id.
 * getFromAppUnionInfo and deleteFromAppUnionInfo read and clear that map under the instance lock.
 */
package com.bytedance.ug.sdk.luckydog.base.device;

import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckydog.base.callback.Callback;
import com.bytedance.ug.sdk.luckydog.base.callback.CallbackCenter;
import com.bytedance.ug.sdk.luckydog.base.event.CommonParamsFirstSuccessEvent;
import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager;
import com.bytedance.ug.sdk.luckydog.base.network.NetworkManager;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogAppLog;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;
import com.bytedance.ug.sdk.luckydog.tokenunion.manager.TokenUnionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeviceDialogManager {

    private static final String TAG = "DeviceDialogManager";
    // 存的是由于账号冲突而设备唤醒app的对应的时机信息
    private Map<String, FromAppUnionInfo> mUnionInfoMap = new HashMap<>();

    /**
     * Private constructor; the holder class creates the single instance on the first getInstance()
     * call, so the callback in init() is registered exactly once.
     */
    private DeviceDialogManager() {
        init();
    }

    public static DeviceDialogManager getInstance() {
        return Singleton.INSTANCE;
    }

    private static final class Singleton {
        private static final DeviceDialogManager INSTANCE = new DeviceDialogManager();
    }

    private void init() {
        LuckyDogLogger.i(TAG, "init()");
        // Retries the schema parked by an earlier call that found no hash for its activity yet.
        CallbackCenter.register(new Callback<CommonParamsFirstSuccessEvent>() {
            @Override
            public void onCall(CommonParamsFirstSuccessEvent event) {
                LuckyDogLogger.i(TAG, "onCall(CommonParamsFirstSuccessEvent) ");
                // 公参成功之后进行账号冲突检查
                checkAccountConflict(String.valueOf(mPendingSchema));
            }
        });
    }


    // 公参未就绪时暂存的schema
    private volatile String mPendingSchema;

    /**
     * Returns without effect for an empty schema or one lacking luckydog_activity_id. Any
     * exception while parsing or reporting is caught and logged, so callers never see a failure.
     */
    public void checkAccountConflict(String pendingSchema) {
        if (TextUtils.isEmpty(pendingSchema)) {
            return;
        }
        LuckyDogLogger.i(TAG, "checkAccountConflict() schema = " + pendingSchema);
        // Cleared before any check, so a parked schema is consumed by this call; only the pending
        // branch below puts it back.
        mPendingSchema = "";
        try {
            // 账号冲突处理
            // 某些情况下uri会为null.因此此处进行预防
            Uri uri = Uri.parse(pendingSchema);
            if (uri == null) {
                return;
            }

            String activityId = uri.getQueryParameter("luckydog_activity_id");
            String token = uri.getQueryParameter("luckydog_token");
            String fromActHash = uri.getQueryParameter("luckydog_hash");
            String fromAppId = uri.getQueryParameter("luckydog_from_aid");
            String fromDid = uri.getQueryParameter("luckydog_from_did");
            if (TextUtils.isEmpty(activityId)) {
                return;
            }

            // An empty hash means the common params are not ready yet, so the schema is deferred
            // rather than recorded.
            String curActHash = NetworkManager.getInstance().getHash(activityId);

            if (TextUtils.isEmpty(curActHash)) {
                mPendingSchema = pendingSchema;
                LuckyDogLogger.i(TAG, "checkAccountConflict() is pending return");
                return;
            }

            // Only logs the outcome; an absent source hash counts as consistent. Recording and
            // reporting below happen in both cases.
            if (!TextUtils.isEmpty(fromActHash) && !fromActHash.equals(curActHash)) {
                // 账号不一致
                LuckyDogLogger.i(TAG, "checkAccountConflict() 账号冲突；");
            } else {
                // 账号一致.
                LuckyDogLogger.i(TAG, "checkAccountConflict()账号一致；");
            }


            if (!TextUtils.isEmpty(activityId)) {
                LuckyDogLogger.i(TAG, "checkAccountConflict() 账号冲突的activityId不为空");

                // A later schema for the same activity id overwrites the earlier entry; curActHash
                // is left empty here and filled on lookup.
                FromAppUnionInfo info = new FromAppUnionInfo(fromAppId, fromActHash);
                synchronized (this) {
                    mUnionInfoMap.put(activityId, info);
                }
            } else {
                LuckyDogLogger.e(TAG, "checkAccountConflict() schema里面activityId为空了 schema = " + pendingSchema);
            }

            // 埋点上传
            TokenEventBean bean = new TokenEventBean();
            bean.activityId = activityId;
            bean.fromAid = fromAppId;
            bean.curAid = String.valueOf(LuckyDogSDKConfigManager.getInstance().getAppId());
            bean.fromToken = token;
            bean.curToken = TokenUnionManager.getInstance().getDeviceTokenLocal();
            // "1" only when both tokens are non-empty and equal. For example, from "x" and cur "x"
            // gives "1", while an empty current token gives "0".
            bean.tokenIsUnion = !TextUtils.isEmpty(bean.fromToken) && !TextUtils.isEmpty(bean.curToken) && bean.fromToken.equals(bean.curToken) ? "1" : "0";
            bean.fromDid = fromDid;
            bean.curDid = LuckyDogSDKConfigManager.getInstance().getDeviceId();
            // The same rule written negated: "0" if either device id is empty or they differ,
            // otherwise "1".
            bean.didIsUnion = TextUtils.isEmpty(bean.fromDid) || TextUtils.isEmpty(bean.curDid) || !bean.fromDid.equals(bean.curDid) ? "0" : "1";
            sendTokenCheckEvent(bean);
        } catch (Throwable e) {
            LuckyDogLogger.e(TAG, e.getMessage());
        }
    }

    /**
     * A null bean sends nothing. Put failures are caught and logged, and the event is still sent
     * with the keys added so far.
     */
    public static void sendTokenCheckEvent(TokenEventBean bean) {
        JSONObject jsonObject = new JSONObject();
        if (bean == null) {
            return;
        }
        try {
            jsonObject.put("luckydog_from_aid_str", bean.fromAid);
            jsonObject.put("luckydog_cur_aid_str", bean.curAid);
            jsonObject.put("luckydog_from_token", bean.fromToken);
            jsonObject.put("luckydog_cur_token", bean.curToken);
            jsonObject.put("luckydog_activity_id", bean.activityId);
            jsonObject.put("luckydog_token_is_union", bean.tokenIsUnion);
            jsonObject.put("luckydog_from_did", bean.fromDid);
            jsonObject.put("luckydog_cur_did", bean.curDid);
            jsonObject.put("luckydog_did_is_union", bean.didIsUnion);
            LuckyDogLogger.i(TAG, "sendTokenCheckEvent() EventName = luckydog_token_check; params = " + jsonObject.toString());
        } catch (Throwable e) {
            LuckyDogLogger.e(TAG, e.getMessage());
        }
        LuckyDogAppLog.onAppLogEvent("luckydog_token_check", jsonObject);
    }

    /**
     * Holds the source app id and hash from the schema, the current app id taken at creation, and
     * the current hash filled in on each lookup.
     */
    public static class FromAppUnionInfo {
        public String fromAppId;
        public String fromActHash;
        public String curAppId;
        public String curActHash;

        public FromAppUnionInfo() {

        }

        public FromAppUnionInfo(String fromAppId, String fromActHash) {
            this.fromAppId = fromAppId;
            this.fromActHash = fromActHash;
            this.curAppId = String.valueOf(LuckyDogSDKConfigManager.getInstance().getAppId());
        }
    }

    /**
     * Returns null for an empty or unknown id. On a hit it writes a fresh curActHash into the
     * stored object itself, so the map entry is updated too.
     */
    public synchronized FromAppUnionInfo getFromAppUnionInfo(String activityId) {
        LuckyDogLogger.i(TAG, "getFromAppUnionInfo() on call; activityId = " + activityId);
        if (!TextUtils.isEmpty(activityId)
                && mUnionInfoMap != null
                && mUnionInfoMap.containsKey(activityId)) {
            FromAppUnionInfo fromAppUnionInfo = mUnionInfoMap.get(activityId);
            fromAppUnionInfo.curActHash = NetworkManager.getInstance().getHash(activityId);
            return fromAppUnionInfo;
        }
        return null;
    }

    /**
     * Removing an empty or unknown id does nothing.
     */
    public synchronized void deleteFromAppUnionInfo(String activityId) {
        LuckyDogLogger.i(TAG, "deleteFromAppUnionInfo() 清除账号冲突信息 activityId = " + activityId);
        if (!TextUtils.isEmpty(activityId)
                && mUnionInfoMap != null
                && mUnionInfoMap.containsKey(activityId)) {
            mUnionInfoMap.remove(activityId);
        }
    }


    /**
     * Values for one luckydog_token_check event; the two union fields hold the strings "1" or "0".
     */
    private class TokenEventBean {
        private String fromAid;
        private String curAid;
        private String fromToken;
        private String curToken;
        private String activityId;
        private String tokenIsUnion;
        private String fromDid;
        private String curDid;
        private String didIsUnion;
    }


}
