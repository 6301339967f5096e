// Stand-in for the host's Lynx popup service: shows a Lynx schema as a popup; implemented by the host.
package com.bytedance.ug.sdk.luckycat.service;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;

public interface ILuckyCatLynxPopupService {
    boolean isPopupSchema(String schema);

    void showPopup(FragmentActivity activity, String schema, JSONObject initData, ILynxPopupCallback callback, boolean flag);
}
