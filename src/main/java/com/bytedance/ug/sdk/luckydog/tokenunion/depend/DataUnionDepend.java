/*
 * Adapts the data-union dependency interface to the token-union side. Each of its five methods is
 * forwarded unchanged to the TokenUnionConfigManager singleton. App log and ALog events, clipboard
 * reads and writes, and task execution requested by the data-union module therefore reach whatever
 * that manager was configured with.
 */
package com.bytedance.ug.sdk.luckydog.tokenunion.depend;

import com.bytedance.ug.sdk.luckydog.dataunion.callback.IDataUnionDepend;
import com.bytedance.ug.sdk.luckydog.tokenunion.manager.TokenUnionConfigManager;

import java.util.List;

import org.json.JSONObject;

public class DataUnionDepend implements IDataUnionDepend {

    @Override
    public void onAppLogEvent(String eventName, JSONObject jsonParam) {
        TokenUnionConfigManager.getInstance().onAppLogEvent(eventName, jsonParam);
    }

    @Override
    public void onALogEvent(int logLevel, String tag, String message) {
        TokenUnionConfigManager.getInstance().onALogEvent(logLevel, tag, message);
    }

    @Override
    public List<String> getClipBoardText() {
        return TokenUnionConfigManager.getInstance().getClipBoardText();
    }

    @Override
    public boolean setClipBoardText(CharSequence title, CharSequence content, boolean isIntercept) {
        return TokenUnionConfigManager.getInstance().setClipBoardText(title, content, isIntercept);
    }

    @Override
    public void execute(Runnable runnable) {
        // Runs nothing itself; which thread executes the runnable is decided by the manager.
        TokenUnionConfigManager.getInstance().execute(runnable);
    }
}
