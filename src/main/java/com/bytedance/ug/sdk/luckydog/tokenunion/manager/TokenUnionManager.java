/*
 * Obtains and keeps a device token for the valid key named in a token config, then refreshes an
 * activity id once a token is known. init stores the context and config, then waits for a device
 * id, which may already be present, may arrive through the ConfigUpdateManager callback, or may
 * arrive through updateDeviceId. initDeviceIdInner then loads the config JSON and calls initToken,
 * which sets up DataUnionSDK once, and handleToken. handleToken reads the local value or asks
 * DataUnionSDK, whose answer comes back through onDataUnion; an empty answer leads to
 * doRequestToken, a network request. App settings that arrive before init or before the device id
 * are held in mPendingAppSetting, and volatile flags gate each stage.
 */
package com.bytedance.ug.sdk.luckydog.tokenunion.manager;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckydog.dataunion.DataUnionSDK;
import com.bytedance.ug.sdk.luckydog.dataunion.callback.IDataUnionCallback;
import com.bytedance.ug.sdk.luckydog.dataunion.model.DataUnionConfig;
import com.bytedance.ug.sdk.luckydog.dataunion.model.DataUnionStrategy;
import com.bytedance.ug.sdk.luckydog.dataunion.utils.DataUnionEventUtils;
import com.bytedance.ug.sdk.luckydog.dataunion.utils.TokenTools;
import com.bytedance.ug.sdk.luckydog.tokenunion.depend.DataUnionDepend;
import com.bytedance.ug.sdk.luckydog.tokenunion.helper.ConfigUpdateManager;
import com.bytedance.ug.sdk.luckydog.tokenunion.helper.TokenUnionCompatibleHelper;
import com.bytedance.ug.sdk.luckydog.tokenunion.helper.TokenUnionHelper;
import com.bytedance.ug.sdk.luckydog.tokenunion.helper.TokenUnionSharePrefHelper;
import com.bytedance.ug.sdk.luckydog.tokenunion.model.TokenConfigBean;
import com.bytedance.ug.sdk.luckydog.tokenunion.model.TokenUnionConfig;
import com.bytedance.ug.sdk.luckydog.tokenunion.network.NetworkUtil;
import com.bytedance.ug.sdk.luckydog.tokenunion.utils.TokenCheckUtils;
import com.bytedance.ug.sdk.luckydog.tokenunion.utils.TokenDataUtils;
import com.bytedance.ug.sdk.luckydog.tokenunion.utils.TokenUnionLogger;
import com.bytedance.ug.sdk.luckydog.tokenunion.utils.TokenUrlUtils;
import com.bytedance.ug.sdk.luckydog.tokenunion.utils.TokenUtils;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Implements the DataUnionSDK callback so that getUnionValue in handleToken can report its result
 * to onDataUnion on this singleton.
 */
public class TokenUnionManager implements IDataUnionCallback {

    /**
     * Preference key for the raw config JSON, so a later start can reuse the last config when no
     * app settings are pending.
     */
    private static final String KEY_CONFIG_BEAN = "config_bean";
    /**
     * getValidKey adds this prefix when the config manager reports isBoe, and doRequestToken
     * strips it again before sending the key.
     */
    public static final String BOE_PREFIX = "boe_";
    private final Gson mGson = new Gson();
    private Context mContext;
    /**
     * Set once init accepts a non-null config, and never reset.
     */
    private volatile boolean mInit;
    /**
     * Makes the body of initDeviceIdInner run at most once, whichever device-id route arrives
     * first.
     */
    private volatile boolean mInitDeviceId;
    /**
     * Set only after DataUnionSDK.init has run; getDeviceToken, getDeviceTokenLocal and cleanToken
     * do nothing until then.
     */
    private volatile boolean mInitToken;
    /**
     * Marks that the first lookup (local or union) has finished, which allows getDeviceToken to
     * schedule a network fetch when the token is empty.
     */
    private volatile boolean mIsDataUnionFinish;
    private static final String TAG = "TokenUnionManager";
    /**
     * True only while doRequestToken performs its network call; getDeviceToken reads it so it does
     * not queue another fetch.
     */
    private volatile boolean mIsTokenRequesting;
    /**
     * May stay null even when mConfigBeanStr is set, because a parse failure is only logged.
     */
    private volatile TokenConfigBean mConfigBean;
    /**
     * Raw JSON of the current config; doAppSettingsUpdate compares against it to skip unchanged
     * settings.
     */
    private volatile String mConfigBeanStr;
    private volatile JSONObject mPendingAppSetting; //保存pending appSetting，在DID回调时使用

    private TokenUnionManager() {
    }

    /**
     * Holder class: INSTANCE is built on the first getInstance call, and JVM class initialisation
     * makes that creation happen once.
     */
    private static final class Singleton {

        private static final TokenUnionManager INSTANCE = new TokenUnionManager();
    }

    public static TokenUnionManager getInstance() {
        return TokenUnionManager.Singleton.INSTANCE;
    }

    /**
     * @param context 上下文
     * @param tokenConfig token配置
     */
    public void init(Context context, TokenUnionConfig tokenConfig) {
        // A second call is ignored even with a different config, while a null config leaves mInit
        // false so a later call can still succeed.
        if (mInit) return;
        if (tokenConfig == null) {
            TokenUnionLogger.i(TAG, "init() config is null, return;");
            return;
        }
        TokenUnionLogger.i(TAG, "init() start");
        this.mContext = context;
        // Passes settings received before init so the config manager sees them too.
        TokenUnionConfigManager.getInstance().init(mContext, tokenConfig, mPendingAppSetting);
        mInit = true;

        if (!TextUtils.isEmpty(TokenUnionConfigManager.getInstance().getDeviceId())) { //DID已就绪
            // On the main thread the preference and SDK work of initDeviceIdInner is moved to the
            // config manager's executor; other threads run it directly.
            if (TokenUtils.isMainThread()) {
                TokenUnionConfigManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        initDeviceIdInner();
                    }
                });
            } else {
                initDeviceIdInner();
            }
        } else {
            //设备Id没有初始化,通过ConfigUpdateManager等到DID回调进行初始化
            ConfigUpdateManager.getInstance().init(new ConfigUpdateManager.ICallback() {
                @Override
                public void onConfigUpdate(String deviceId) {
                    initDeviceIdInner();
                }
            });
        }
    }

    /*
        DID回调后的数据处理
     */
    private synchronized void initDeviceIdInner() {
        TokenUnionLogger.i(TAG, "initDeviceIdInner() on call;");
        // Because the method is synchronized and the flag is set before any work, concurrent calls
        // from init, the callback and updateDeviceId run the body once.
        if (mInitDeviceId) {
            return;
        }
        mInitDeviceId = true;
        // Sources are tried in this order: pending app settings, then the stored preference, then
        // legacy data. A value from the first or third source is also persisted. Example: with no
        // pending settings and an empty preference, a non-empty legacy string is saved under
        // config_bean.
        mConfigBeanStr = TokenDataUtils.getTokenConfigStr(mPendingAppSetting);
        if (!TextUtils.isEmpty(mConfigBeanStr)) {
            TokenUnionLogger.i(TAG, "initDeviceIdInner() 从pendingAppSettings里面获取到configBean，进行存储");
            //优先使用pendingAppSetting的数据
            TokenUnionSharePrefHelper.getInstance().setPref(KEY_CONFIG_BEAN, mConfigBeanStr);
        } else {
            //sp数据
            mConfigBeanStr = TokenUnionSharePrefHelper.getInstance().getPref(KEY_CONFIG_BEAN, "");
            if (TextUtils.isEmpty(mConfigBeanStr)) {
                TokenUnionLogger.i(TAG, "initDeviceIdInner() sp 取配置为空，进行兼容数据获取");
                //兼容数据
                mConfigBeanStr = TokenDataUtils.getOldTokenConfigStr();
                if (!TextUtils.isEmpty(mConfigBeanStr)) {
                    TokenUnionLogger.i(TAG, "initDeviceIdInner() 兼容数据不为空，存储 config = " + mConfigBeanStr);
                    TokenUnionSharePrefHelper.getInstance().setPref(KEY_CONFIG_BEAN, mConfigBeanStr);
                }
            }
        }
        // If all three sources are empty nothing starts here; the next doAppSettingsUpdate sees a
        // string different from the empty one and runs initToken and handleToken.
        if (!TextUtils.isEmpty(mConfigBeanStr)) {
            try {
                // On a parse failure mConfigBean keeps its earlier value, and the checks in
                // initToken and handleToken then return early if it is null.
                mConfigBean = mGson.fromJson(mConfigBeanStr, TokenConfigBean.class);
            } catch (Throwable throwable) {
                TokenUnionLogger.i(TAG, throwable.getLocalizedMessage());
            }
            //init
            initToken();
            //handle
            handleToken();
        }
    }

    public synchronized void initToken() {
        if (mInitToken) { //已经初始化过了
            return;
        }
        // Requires the apply-token switch and a non-empty valid key. mInitToken is only set on
        // success, so a later config update can retry.
        if (mConfigBean != null && mConfigBean.isEnableApplyToken() && !TextUtils.isEmpty(mConfigBean.getValidKey())) { //可以申请token
            TokenUnionLogger.i(TAG, "initToken(); 进行处理");
            // The union strategies, league packages and boe/debug flags all come from the current
            // config and the config manager at this moment; later config changes do not rebuild
            // this SDK config.
            DataUnionConfig dataUnionConfig = new DataUnionConfig.Builder().setDepend(new DataUnionDepend())
                    .setDataUnionStrategies(TokenDataUtils.getDataUnionStrategies(mConfigBean.getDataunionStrategies()))
                    .setLeaguePackages(TokenDataUtils.listToSet(mConfigBean.getLeaguePackages()))
                    .setBoe(TokenUnionConfigManager.getInstance().isBoe())
                    .setDebug(TokenUnionConfigManager.getInstance().isDebug())
                    .build();
            DataUnionSDK.init(mContext, dataUnionConfig);
            TokenUnionHelper.getInstance().initData();
            mInitToken = true;
        } else {
            TokenUnionLogger.e(TAG, "initToken(); passportData参数错误，开关没开，或者validKey为空 return;");
        }
    }

    /**
     * Uses the prefixed key. A locally stored value counts as an immediate success, reported with
     * false; otherwise the lookup continues asynchronously in onDataUnion.
     */
    public synchronized void handleToken() {
        if (mConfigBean == null || !mConfigBean.isEnableApplyToken() || TextUtils.isEmpty(getValidKey())) {
            TokenUnionLogger.e(TAG, "handleToken(); passportData参数错误，开关没开，或者validKey为空 return;");
            return;
        }
        //处理token
        String key = getValidKey();
        //Token兼容
        TokenUnionCompatibleHelper.getInstance().updateActTokenKey(getValidKeyIgnoreBoe());
        String token = DataUnionSDK.getUnionValueLocal(key);
        TokenUnionLogger.i(TAG, "handleToken() on call; key = " + key + ", token = " + token);
        if (TextUtils.isEmpty(token)) {
            DataUnionSDK.getUnionValue(key, this);
        } else {
            TokenUnionConfigManager.getInstance().onTokenSuccess(false);
            refreshActHash();
            mIsDataUnionFinish = true;
        }
        // Cleanup of the config's invalid keys runs in both branches, using the same boe flag as
        // the key prefix.
        TokenTools.tryCleanToken(TokenDataUtils.listToSet(mConfigBean.getInvalidKeys(), TokenUnionConfigManager.getInstance().isBoe()));
    }

    /**
     * The verify callback runs even for null settings. Before init the whole object is held;
     * before the device id it is forwarded to the config manager and also held; afterwards it is
     * applied. Each call replaces any earlier pending object.
     */
    public void onAppSettingsUpdate(final JSONObject appSettings) {
        TokenUnionLogger.i(TAG, "onAppSettingsUpdate is called; mInit = " + mInit + " appSettings == null ? " + (appSettings == null));
        TokenCheckUtils.handleVerifyAppSettingsCallback(appSettings);
        if (appSettings == null) {
            return;
        }
        if (!mInit) { //没有初始化,pending整个appSettings，在DID回调的时候使用
            mPendingAppSetting = appSettings;
            TokenUnionLogger.i(TAG, "onAppSettingsUpdate() 没有初始化,pending整个appSettings，返回");
            return;
        }
        TokenUnionConfigManager.getInstance().onAppSettingsUpdate(appSettings);
        if (!mInitDeviceId) { //没有设备信息回调，pending appSettings

            mPendingAppSetting = appSettings;
            TokenUnionLogger.i(TAG, "onAppSettingsUpdate() mInitDeviceId 没有初始化，返回");
            return;
        }
        /*
            更新操作
         */
        if (TokenUtils.isMainThread()) {
            TokenUnionConfigManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    doAppSettingsUpdate(appSettings);
                }
            });
        } else {
            doAppSettingsUpdate(appSettings);
        }
    }

    //处理AppSetting变化
    private synchronized void doAppSettingsUpdate(JSONObject appSettings) {
        TokenUnionLogger.i(TAG, "doAppSettingsUpdate is called");
        if (appSettings == null) {
            return;
        }

        String newTokenConfigStr = TokenDataUtils.getTokenConfigStr(appSettings);
        if (TextUtils.isEmpty(newTokenConfigStr) || newTokenConfigStr.equals(mConfigBeanStr)) {
            return;
        }
        TokenConfigBean newConfigBean = null;
        try {
            newConfigBean = mGson.fromJson(newTokenConfigStr, TokenConfigBean.class);
        } catch (Throwable throwable) {
            TokenUnionLogger.i(TAG, throwable.getLocalizedMessage());
        }
        if (newConfigBean == null || TextUtils.isEmpty(newConfigBean.getValidKey())) {
            return;
        }
        TokenUnionLogger.i(TAG, "doAppSettingsUpdate() 配置数据发生变化，curConfig = " + mConfigBeanStr + ", newConfig = " + newTokenConfigStr);
        // Captured before mConfigBean is replaced, because getValidKey reads mConfigBean.
        String curKey = getValidKey();
        mConfigBeanStr = newTokenConfigStr;
        mConfigBean = newConfigBean;
        TokenUnionSharePrefHelper.getInstance().setPref(KEY_CONFIG_BEAN, mConfigBeanStr); //存储配置

        // If token setup never succeeded, for example because the switch was off, the new config
        // gets a full initToken and handleToken.
        if (!mInitToken) { //token没有初始化
            TokenUnionLogger.i(TAG, "doAppSettingsUpdate(); 没有初始化，执行初始化token操作，curKey = " + curKey + ", newKey = " + newConfigBean.getValidKey());
            initToken();
            handleToken();
        } else {
            if (!newConfigBean.getValidKey().equals(curKey)) { //key发生变化，需要重新获取一次token
                TokenUnionLogger.i(TAG, "doAppSettingsUpdate(); key发生变化 handleToken()； curKey = " + curKey + ", key = " + newConfigBean.getValidKey());
                handleToken();
            }
        }
    }

    /*
        DID回调
     */
    public void updateDeviceId(final String deviceId) {
        TokenUnionLogger.i(TAG, "updateDeviceId() on call; mInit = " + mInit);
        if (!mInit) return;
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        if (TokenUtils.isMainThread()) {
            TokenUnionConfigManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    initDeviceIdInner();
                }
            });
        } else {
            initDeviceIdInner();
        }
    }

    @Override
    public synchronized void onDataUnion(String key, String value) {
        TokenUnionLogger.i(TAG, "onDataUnion() on call; key = " + key + "; value = " + value);
        if (mConfigBean == null) {
            TokenUnionLogger.e(TAG, "onDataUnion() on call; mConfigBean is null, return;");
            return;
        }
        String curKey = getValidKey();
        if (!curKey.equals(key)) {
            TokenUnionLogger.i(TAG, "onDataUnion() validKey != key; return; validKey = " + curKey + ", key = " + key);
            return;
        }
        if (TextUtils.isEmpty(value)) {
            String token = doRequestToken(key);
            // Set even if the request returned nothing, so a later getDeviceToken call can try the
            // network again.
            mIsDataUnionFinish = true;
            handleTokenResponseData(key, token);
        } else {
            mIsDataUnionFinish = true;
            refreshActHash();
            TokenUnionConfigManager.getInstance().onTokenSuccess(true);
        }
    }

    public void cleanToken() {
        if (!mInitToken) return;
        // Clears the value for the current prefixed key only.
        DataUnionSDK.cleanToken(getValidKey());
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Returns the local value at once. If it is empty, the first lookup has finished and no
     * request is running, a background fetch is queued; this call returns "" and a later call sees
     * the stored token.
     */
    public String getDeviceToken() {
        if (!mInitToken) {
            TokenUnionLogger.e(TAG, "getDeviceToken() on call; 没有初始化 return");
            return "";
        }
        String token = DataUnionSDK.getUnionValueLocal(getValidKey());
        if (TextUtils.isEmpty(token) && !mIsTokenRequesting && mIsDataUnionFinish) {
            TokenUnionConfigManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String token = doRequestToken(getValidKey());
                    handleTokenResponseData(getValidKey(), token);
                }
            });
        }
        return token != null ? token : "";
    }

    /**
     * Same local read as getDeviceToken but never triggers a network fetch.
     */
    public String getDeviceTokenLocal() {
        if (!mInitToken) {
            TokenUnionLogger.e(TAG, "getLocalDeviceToken() on call; 没有初始化 return");
            return "";
        }
        String token = DataUnionSDK.getUnionValueLocal(getValidKey());
        if (TextUtils.isEmpty(token)) {
            TokenUnionLogger.e(TAG, "getLocalDeviceToken() local token为空，返回空");
            token = "";
        }
        return token;
    }

    /**
     * Empty keys or values are ignored. A fetched token is stored, reported as a "net" event with
     * the default strategy, and counted as a success before the activity id refresh.
     */
    private void handleTokenResponseData(String key, String value) {
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(key)) {
            return;
        }
        DataUnionSDK.setUnionValue(key, value);
        DataUnionEventUtils.onDataUnionEvent(key, value, "net", DataUnionStrategy.UNION_DEFAULT);
        TokenUnionConfigManager.getInstance().onTokenSuccess(true);
        refreshActHash();
    }

    public void setTokenToClipboard() {
        String key = getValidKey();
        if (TextUtils.isEmpty(key)) {
            return;
        }
        DataUnionSDK.setTokenToClipboard(key);
    }

    public void onAccountRefresh(boolean isLogin) {
        TokenUnionLogger.i(TAG, "onAccountRefresh() on call; isLogin = " + isLogin);
        // Both account events clear the helper's common params and then refresh the activity id.
        TokenUnionHelper.getInstance().cleanCommonParams();
        refreshActHash();
    }

    public void onAccountBindUpdate() {
        TokenUnionLogger.i(TAG, "onAccountBindUpdate() on call;");
        TokenUnionHelper.getInstance().cleanCommonParams();
        refreshActHash();
    }

    /**
     * Runs only when the config enables it. The POST goes to the executor, and failures are only
     * logged.
     */
    private void refreshActHash() {
        if (mConfigBean == null || !mConfigBean.isEnableRefreshActId()) {
            TokenUnionLogger.i(TAG, "refreshActHash() on call; refreshActHash is false; return");
            return;
        }
        TokenUnionConfigManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String refreshActHashUrl = TokenUnionConfigManager.getInstance().getHost() + "/luckycat/activity/refresh_act_id/";
                refreshActHashUrl = TokenUrlUtils.replaceBoeHost(refreshActHashUrl);
                // The query is appended after the host replacement, so replaceBoeHost only sees
                // the base URL.
                refreshActHashUrl += "?need_token_params=1";
                try {
                    NetworkUtil.executePostAddTag(refreshActHashUrl, null);
                } catch (Throwable throwable) {
                    TokenUnionLogger.i(TAG, throwable.getMessage());
                }
            }
        });
    }

    /**
     * Returns "" if a request is flagged as running, or the local value if one exists. Otherwise
     * it POSTs the key and takes data.act_token when err_no is 0; any failure returns the empty
     * local lookup result.
     */
    public synchronized String doRequestToken(String key) {
        TokenUnionLogger.i(TAG, "doRequestToken() on call; mIsTokenRequesting = " + mIsTokenRequesting);
        if (mIsTokenRequesting) { //已经有请求在处理中
            return "";
        }
        String token = DataUnionSDK.getUnionValueLocal(key);
        if (!TextUtils.isEmpty(token)) {
            TokenUnionLogger.i(TAG, "doRequestToken() token 不为空了 return");
            return token;
        }
        mIsTokenRequesting = true;
        String url = TokenUnionConfigManager.getInstance().getHost() + "/luckycat/activity/apply_token/";
        url = TokenUrlUtils.replaceBoeHost(url);
        try {
            // Example: "boe_abc" is sent as valid_key=abc.
            if (key.startsWith("boe_")) {
                key = key.substring(4);
            }
            String response = NetworkUtil.executePostAddTag(url + "?valid_key=" + key, null);
            TokenUnionLogger.i(TAG, "doRequestToken() response = " + response);
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optInt("err_no", -1) == 0) {
                    JSONObject dataJsonObject = jsonObject.optJSONObject("data");
                    if (dataJsonObject != null) {
                        token = dataJsonObject.optString("act_token");
                    }
                }
            }
        } catch (Throwable throwable) {
            TokenUnionLogger.i(TAG, throwable.getMessage());
        }
        // Reset after the try block so an exception cannot leave the flag stuck true.
        mIsTokenRequesting = false;
        return token;
    }

    /**
     * Example: valid key "abc" gives "boe_abc" when isBoe and "abc" otherwise. It is empty before
     * init, without a config, or when the key is empty.
     */
    public String getValidKey() {
        String keyIgnoreBoe = getValidKeyIgnoreBoe();
        if (TextUtils.isEmpty(keyIgnoreBoe)) {
            return "";
        }
        return TokenUnionConfigManager.getInstance().isBoe() ? BOE_PREFIX + keyIgnoreBoe : keyIgnoreBoe;
    }

    public String getValidKeyIgnoreBoe() {
        if (!mInit) return "";
        if (mConfigBean == null) {
            return "";
        }
        String key = mConfigBean.getValidKey();
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        return key;
    }

    public boolean isInitToken() {
        return mInitToken;
    }

    public boolean checkNeedInterceptUrl(String url) {
        // Before init no URL is intercepted.
        if (!mInit) return false;
        return NetworkUtil.checkNeedInterceptUrl(url);
    }
}
