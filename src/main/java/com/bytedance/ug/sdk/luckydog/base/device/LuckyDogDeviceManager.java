/*
 * Starts the token-union SDK once with this SDK's config and keeps it told about app focus. The
 * singleton notifies TokenUnionSDK of a focus event at construction if the app is already in the
 * foreground, and again on each later foreground entry through the lifecycle callback. init,
 * guarded by mInit, runs a migration check once, backed by a shared-preference flag. When stored
 * act_base data exists on that first check, the old common params are handed to TokenUnionSDK.init
 * so the new SDK can reuse them.
 */
package com.bytedance.ug.sdk.luckydog.base.device;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckydog.api.util.SharePrefHelper;
import com.bytedance.ug.sdk.luckydog.base.device.depend.TagHeaderDepend;
import com.bytedance.ug.sdk.luckydog.base.device.depend.TokenUnionDepend;
import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager;
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogLocalStorage;
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogServerStorage;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;
import com.bytedance.ug.sdk.luckydog.tokenunion.TokenUnionSDK;
import com.bytedance.ug.sdk.luckydog.tokenunion.manager.TokenUnionConfigManager;
import com.bytedance.ug.sdk.luckydog.tokenunion.model.TokenConfigBean;
import com.bytedance.ug.sdk.luckydog.tokenunion.model.TokenUnionConfig;
import com.bytedance.ug.sdk.tools.lifecycle.LifecycleSDK;
import com.bytedance.ug.sdk.tools.lifecycle.callback.EmptyLifecycleCallback;

public class LuckyDogDeviceManager extends EmptyLifecycleCallback {

    private final static String TAG = "LuckyDogDeviceManager";

    private volatile boolean mInit;

    /**
     * Registering here means foreground callbacks start as soon as getInstance() is first called,
     * even before init.
     */
    private LuckyDogDeviceManager() {
        /* 当前在前台*/
        if (LifecycleSDK.isAppForeground()) {
            TokenUnionSDK.notifyFocusEvent();
        }

        LifecycleSDK.registerAppLifecycleCallback(this);
    }

    public static LuckyDogDeviceManager getInstance() {
        return Singleton.INSTANCE;
    }

    private static final class Singleton {
        private static final LuckyDogDeviceManager INSTANCE = new LuckyDogDeviceManager();
    }

    /**
     * A null context or a repeated call returns early; mInit is set before the work, so only the
     * first call with a context does anything.
     */
    public void init(Context context) {
        LuckyDogLogger.i(TAG, "init() on call;");
        if (context == null) {
            return;
        }
        if (mInit) {
            return;
        }

        mInit = true;

        // The flag defaults to true and is cleared at once, so the migration check runs only on
        // the first init for these stored prefs. A first launch with act_base stored sets
        // mIsUseOldData; a later launch finds the flag false and passes no old params.
        if (SharePrefHelper.getInstance().getPref(KEY_USE_OLD_TOKEN_DATA, true)) {
            LuckyDogLogger.i(TAG, "init() sp标记位true，可以取兼容");
            SharePrefHelper.getInstance().setPref(KEY_USE_OLD_TOKEN_DATA, false);
            if (!TextUtils.isEmpty(LuckyDogLocalStorage.getActBase())) {
                LuckyDogLogger.i(TAG, "init() 且存在旧数据，标记需要迁移");
                mIsUseOldData = true;
            }
        }
        // 设置旧的公参给新的SDK使用
        // valid_key
        // activityInfos
        // act_base
        TokenUnionConfigManager.OldCommonParams.Builder builder = null;
        if (mIsUseOldData) {
            TokenConfigBean tokenConfigBean = LuckyDogServerStorage.getDeviceModel();
            // A missing device model yields an empty valid key rather than null.
            String validKey = tokenConfigBean != null ? tokenConfigBean.getValidKey() : "";
            builder = new TokenUnionConfigManager.OldCommonParams.Builder()
                    .setActBase(LuckyDogLocalStorage.getActBase())
                    .setActData(LuckyDogLocalStorage.getActData())
                    .setActivityInfoStr(LuckyDogLocalStorage.getActivityInfos())
                    .setValidKey(validKey)
                    .setAppLogin(LuckyDogLocalStorage.getIsLogin());
        }

        // builder stays null unless migration was flagged on this launch, so normally no old
        // common params are passed.
        TokenUnionSDK.init(context, new TokenUnionConfig.Builder()
                .setTokenDepend(new TokenUnionDepend())
                .setTagHeaderDepend(new TagHeaderDepend())
                .setBoe(LuckyDogSDKConfigManager.getInstance().isBoe())
                .setDebug(LuckyDogSDKConfigManager.getInstance().isDebug())
                .setOlderActCommonParams(builder != null ? builder.build() : null)
                .build());


    }

    @Override
    public void onEnterForeground(Activity activity) {
        super.onEnterForeground(activity);
        LuckyDogLogger.i(TAG, "onEnterForeground() on call;");
        // Each return to the foreground reports a focus event, matching the one sent at
        // construction when the app starts in the foreground.
        TokenUnionSDK.notifyFocusEvent();
    }

    private static final String KEY_USE_OLD_TOKEN_DATA = "use_old_token_data";
    /**
     * Set only inside init's one-time migration check, so it stays false on every later launch.
     */
    private volatile boolean mIsUseOldData;
}
