/*
 * A generic single-method callback that receives one event of the chosen type.
 */
package com.bytedance.ug.sdk.luckydog.base.callback;

public interface Callback<EVENT> {
    void onCall(EVENT event);
}
