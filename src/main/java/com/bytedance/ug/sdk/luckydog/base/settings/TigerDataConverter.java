/*
 * Converts between the stored settings string and a SettingsDataWrapper. to parses the JSON into a
 * TigerDataModel with Gson and also keeps the raw text. from returns that raw text, so the model
 * is never serialised back, and edits made to the parsed data are not written out.
 */
package com.bytedance.ug.sdk.luckydog.base.settings;

import com.bytedance.news.common.settings.api.annotation.ITypeConverter;
import com.google.gson.Gson;

public class TigerDataConverter implements ITypeConverter<SettingsDataWrapper<TigerDataModel>> {
    private final Gson gson = new Gson();

    @Override
    public SettingsDataWrapper<TigerDataModel> to(String value) {
        SettingsDataWrapper<TigerDataModel> settingsData = new SettingsDataWrapper<TigerDataModel>();
        settingsData.setSource(value);
        settingsData.setData(gson.fromJson(value, TigerDataModel.class));
        return settingsData;
    }

    @Override
    public String from(SettingsDataWrapper<TigerDataModel> value) {
        return value.getSource();
    }
}
