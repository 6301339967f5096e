/*
 * Supplies host-app services to the token-union module. Device id, app-log and ALog events,
 * clipboard access, background execution and common URL parameters each pass straight through to
 * the LuckyDogSDKConfigManager singleton. The intercept path prefixes are built here, and the old
 * token config is read from LuckyDogServerStorage and serialized with Gson. The class has no
 * fields, so every call stands alone and looks up the manager instance afresh.
 */
package com.bytedance.ug.sdk.luckydog.base.device.depend;

import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager;
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogServerStorage;
import com.bytedance.ug.sdk.luckydog.tokenunion.api.ITokenUnionDepend;
import com.bytedance.ug.sdk.luckydog.tokenunion.model.TokenConfigBean;
import com.google.gson.Gson;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class TokenUnionDepend implements ITokenUnionDepend {
    @Override
    public String getDeviceId() {
        return LuckyDogSDKConfigManager.getInstance().getDeviceId();
    }

    @Override
    public void onAppLogEvent(String event, JSONObject json) {
        LuckyDogSDKConfigManager.getInstance().onAppLogEvent(event, json);
    }

    @Override
    public void onALogEvent(int level, String tag, String msg) {
        // The manager's fourth argument is always null here, so ALog messages from this path carry
        // only level, tag and text.
        LuckyDogSDKConfigManager.getInstance().onALogEvent(level, tag, msg, null);
    }

    @Override
    public List<String> getClipBoardText() {
        return LuckyDogSDKConfigManager.getInstance().getClipBoardText();
    }

    @Override
    public boolean setClipBoardText(CharSequence label, CharSequence text, boolean showToast) {
        return LuckyDogSDKConfigManager.getInstance().setClipBoardText(label, text, showToast);
    }

    @Override
    public void execute(Runnable runnable) {
        LuckyDogSDKConfigManager.getInstance().execute(runnable);
    }

    /**
     * A new HashSet is built on every call, so a caller that changes the returned set does not
     * affect later calls. The v:version segment is stored literally and is not filled in here.
     */
    @Override
    public Set<String> addInterceptPathPrefix() {
        Set<String> urlSet = new HashSet<>();
        urlSet.add("/luckycat/activity");
        urlSet.add("/luckycat/crossover/v:version/");
        urlSet.add("/aweme/ughun/");
        urlSet.add("/aweme/ug/flower/");
        urlSet.add("/aweme/ug/task/");
        urlSet.add("/tiger/activity/");
        return urlSet;
    }


    @Override
    public String getHost() {
        return null;
    }

    @Override
    public String addCommonParams(String url, boolean isForceSign) {
        return LuckyDogSDKConfigManager.getInstance().addCommonParams(url, isForceSign);
    }

    @Override
    public String getOldTokenConfigStr() {
        TokenConfigBean oldTokenConfigBean = LuckyDogServerStorage.getDeviceModel();
        // If nothing is stored, this returns an empty string rather than null, so callers always
        // get a non-null value.
        return oldTokenConfigBean != null ? new Gson().toJson(oldTokenConfigBean) : "";
    }

    @Override
    public Set<String> addBlockPathPrefix() {
        return null;
    }
}
