/*
 * Converts PopupModel to and from JSON with Gson for the settings framework, falling back to an
 * empty PopupModel or "{}" on empty input or failure.
 */
package com.bytedance.ug.sdk.luckydog.base.settings;

import android.text.TextUtils;

import com.bytedance.news.common.settings.api.annotation.ITypeConverter;
import com.bytedance.ug.sdk.luckydog.base.window.model.PopupModel;
import com.google.gson.Gson;

public class PopupModelConverter implements ITypeConverter<PopupModel> {
    @Override
    public PopupModel to(String s) {
        // An empty string or a Gson failure falls through to a new default PopupModel.
        if (!TextUtils.isEmpty(s)) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(s, PopupModel.class);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            
        }
        return new PopupModel();
    }

    @Override
    public String from(PopupModel popupModel) {
        // A null model or a Gson exception gives "{}".
        if (popupModel != null) {
            try {
                Gson gson = new Gson();
                return gson.toJson(popupModel);
            } catch (Exception t) {
                t.printStackTrace();
            }
            
        }
        return "{}";
    }
}
