/*
 * Converts between the raw settings string and a wrapper that holds both that text and the list of
 * activity entries parsed from it. Reading keeps the original text, so writing back returns it
 * unchanged.
 */
package com.bytedance.ug.sdk.luckydog.base.settings;

import com.bytedance.news.common.settings.api.annotation.ITypeConverter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 活动Settings数据解析
 *
 */
public class ActivityDataConverter implements ITypeConverter<SettingsDataWrapper<List<ActivityDataSettings>>> {

    private final Gson gson = new Gson();

    @Override
    public SettingsDataWrapper<List<ActivityDataSettings>> to(String data) {
        SettingsDataWrapper<List<ActivityDataSettings>> resultWrapper = new SettingsDataWrapper<>();

        // The source is stored before parsing, so from() returns exactly the text that was
        // received, even if the parsed list is edited later.
        resultWrapper.setSource(data);

        // The text must be a JSON array of activity objects, and malformed JSON makes Gson throw
        // out of to(). The anonymous TypeToken subclass keeps the element type at runtime.
        List<ActivityDataSettings> resultList = gson.fromJson(data, (new TypeToken<ArrayList<ActivityDataSettings>>() {}).getType());
        resultWrapper.setData(resultList);

        return resultWrapper;
    }

    @Override
    public String from(SettingsDataWrapper<List<ActivityDataSettings>> activityData) {
        // Nothing is re-serialised here, so changes made to the wrapper's data list are not
        // reflected in the returned string.
        return activityData.getSource();
    }

}
