/*
 * Serves the "luckycatDialogAction" bridge call for H5 dialogs. A "check" type answers at once
 * with the key of a queued H5 dialog from DialogActivityManager. Every other type, including
 * unknown ones, goes to H5DialogRequestManager, and the caller always gets a success reply with no
 * data.
 */
package com.bytedance.ug.sdk.luckydog.window.container.bridge;

import com.bytedance.sdk.bridge.annotation.BridgeContext;
import com.bytedance.sdk.bridge.annotation.BridgeMethod;
import com.bytedance.sdk.bridge.annotation.BridgeParam;
import com.bytedance.sdk.bridge.model.IBridgeContext;
import com.bytedance.ug.sdk.luckydog.base.container.bridge.LuckyDogBridgeUtilsKt;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;
import com.bytedance.ug.sdk.luckydog.window.dialog.DialogActivityManager;
import com.bytedance.ug.sdk.luckydog.window.dialog.H5DialogRequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LuckyDogShowH5DialogActionModule {

    private static final String TAG = "LuckyDogShowH5DialogActionModule";

    public static final String JS_FUN = "luckycatDialogAction";

    /**
     * Missing parameters arrive as empty strings, so an absent type falls through to the else
     * branch.
     */
    @BridgeMethod(JS_FUN)
    void showH5DialogAction(@BridgeParam(value = "type", defaultString = "") String type,
                            @BridgeParam(value = "key", defaultString = "") String key,
                            @BridgeParam(value = "priority", defaultString = "") String priority,
                            @BridgeContext IBridgeContext bridgeContext) {
        if (bridgeContext == null) {
            return;
        }
        if (H5DialogRequestManager.CHECK.equals(type)) {
            final String h5DialogKeyIfContains = DialogActivityManager.getH5DialogKeyIfContains();
            JSONObject jsonObject = new JSONObject();
            try {
                // With org.json, putting a null value removes the mapping, so a null key leaves
                // the reply as an empty object.
                jsonObject.put("key", h5DialogKeyIfContains);
            } catch (JSONException e) {
                LuckyDogLogger.e(TAG, e.getLocalizedMessage(), e);
            }
            bridgeContext.callback(LuckyDogBridgeUtilsKt.getResult(1, jsonObject));
            LuckyDogLogger.i(TAG, "type= " + H5DialogRequestManager.CHECK + ", h5DialogKey= " + h5DialogKeyIfContains);
        } else {
            // The handler returns nothing, so the success reply below does not show whether the
            // action changed anything.
            H5DialogRequestManager.getInstance().handleH5DialogAction(type, priority, key);
            bridgeContext.callback(LuckyDogBridgeUtilsKt.getResult(1, null, "success"));
        }
    }
    
}
