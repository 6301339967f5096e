/*
 * Answers the web bridge call "luckycatDialogQueueIsEmpty" by reporting whether the dialog queue
 * held by DialogActivityManager is empty, as {"is_empty": boolean} with result code 1.
 */
package com.bytedance.ug.sdk.luckydog.window.container.bridge;

import com.bytedance.sdk.bridge.annotation.BridgeContext;
import com.bytedance.sdk.bridge.annotation.BridgeMethod;
import com.bytedance.sdk.bridge.model.IBridgeContext;
import com.bytedance.ug.sdk.luckydog.base.container.bridge.LuckyDogBridgeUtilsKt;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;
import com.bytedance.ug.sdk.luckydog.window.dialog.DialogActivityManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LuckyDogDialogQueueIsEmptyModule {
    private static final String JS_FUN = "luckycatDialogQueueIsEmpty";
    private static final String TAG = "LuckyDogDialogQueueIsEmptyModule";

    @BridgeMethod(JS_FUN)
    void dialogQueueIsEmpty(@BridgeContext IBridgeContext context) {
        // A null context means there is nowhere to send the reply, so the call is dropped with no
        // callback.
        if (context == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("is_empty", DialogActivityManager.isDialogQueueEmpty());
        } catch (JSONException e) {
            LuckyDogLogger.e(TAG, e.getLocalizedMessage(), e);
        }
        // The reply is sent even if the put above failed; the object is then empty.
        context.callback(LuckyDogBridgeUtilsKt.getResult(1, jsonObject, "success"));
    }
}
