/*
 * Serves as an invisible relay: on launch it reads a ResultReceiver and a preferences key from the
 * Intent, looks the key up through TokenUtils, encodes any value with SimpleCipher, sends the
 * Bundle back with RESULT_OK and finishes at once. Any touch also closes it.
 */
package com.bytedance.ug.sdk.luckydog.dataunion.api;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.MotionEvent;

/**
 * @description 数据联盟相关接口跳转的透明 Activity：读取本地联盟数据，经 ResultReceiver 回传后立即结束自身
 */
public class DataUnionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ResultReceiver receiver = getIntent().getParcelableExtra(DataUnionConstants.KEY_RESULT_RECEIVER);
            String unionValueKey = getIntent().getStringExtra(DataUnionConstants.KEY_UNION_VALUE_KEY);
            if (receiver != null) {
                Bundle result = new Bundle();
                String value = TokenUtils.getUnionValue(getApplicationContext(), unionValueKey);
                if (!TextUtils.isEmpty(value)) {
                    byte[] bytes = SimpleCipher.encrypt(value);
                    // The Base64 output is ASCII, so turning the bytes into a String keeps the
                    // encoded text intact.
                    String resultValue = new String(bytes);
                    result.putString(DataUnionConstants.KEY_UNION_VALUE_KEY, resultValue);
                }
                // Sent even when no value was found, so the caller always gets a reply, with an
                // empty Bundle in that case.
                receiver.send(Activity.RESULT_OK, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after both success and a caught exception, so the Activity never stays open.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // 去除进入动画
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 点击透明区域，finish 当前 Activity
        if (!isFinishing()) {
            // The isFinishing() check keeps a burst of touch events from calling finish() more
            // than once.
            finish();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 点击透明区域，finish 当前 Activity
        if (!isFinishing()) {
            finish();
        }
        return super.onTouchEvent(event);
    }
}
