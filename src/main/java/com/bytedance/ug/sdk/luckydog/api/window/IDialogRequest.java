package com.bytedance.ug.sdk.luckydog.api.window;

import com.bytedance.ug.sdk.luckydog.api.callback.IDialogCallback;

/**
 * A dialog the SDK hands to the host's queue. The host calls show when it is the dialog's turn.
 */
public interface IDialogRequest {
    /**
     * The request reports back through callback; show itself returns nothing.
     */
    void show(IDialogCallback callback);
}
