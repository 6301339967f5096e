package com.bytedance.ug.sdk.luckydog.api.depend;

import android.app.Activity;
import android.content.Context;

import com.bytedance.ug.sdk.luckydog.api.model.AppExtraConfig;

import org.json.JSONObject;

/**
 * Host app information and actions.
 */
public interface ILuckyDogAppConfig {
    boolean isTeenMode();

    String getDeviceId();

    int getUpdateVersionCode();

    int getAppId();

    void goToTaskTab(Activity activity, String tabTitle);

    /**
     * Both report which tab is selected at the time of the call.
     */
    boolean isTaskTabSelected();

    boolean isFeedTabSelected();

    boolean isMainActivity(Activity activity);

    /**
     * Returns true when the host handled the schema.
     */
    boolean openSchema(Context context, String url);

    /**
     * The boolean return works as it does for openSchema.
     */
    boolean openLynxPageWithInitData(Context context, String url, JSONObject data);

    String getGeckoOfflinePath(String channelOrUrl);

    boolean isLynxLoaded();

    /**
     * Runs the SDK's background work on the host's executor.
     */
    void execute(Runnable runnable);

    /**
     * Returns true when the host showed the toast itself.
     */
    boolean showToast(Context context, String text, int iconResId, int duration);

    /**
     * Built with AppExtraConfig.Builder; every switch left unset keeps its feature allowed.
     */
    AppExtraConfig getExtraConfig();
}
