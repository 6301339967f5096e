package com.bytedance.ug.sdk.luckydog.api.callback;

/**
 * Result of a dialog request handed to the host or the SDK queue.
 */
public interface IDialogCallback {
    /**
     * HostDepends.Dialog hands in a callback whose three methods do nothing.
     */
    void onShow();

    void onDismiss();

    /**
     * The dialog was dropped without being shown.
     */
    void onDialogNotShow();
}
