// Stand-in for the host's Lynx popup service: the life of one shown popup.
package com.bytedance.ug.sdk.luckycat.service;

public interface ILynxPopupCallback {
    void onStartLoad();

    void onLoadSucceed();

    void onLoadFailed(int errorCode, String errorMessage);

    void onShow();

    void onHide();

    void onClose(int type);
}
