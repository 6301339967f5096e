package com.bytedance.ug.sdk.luckydog.base.settings;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of "cooling_path_list": requests whose path starts with path are held back until
 * coldTime ms have passed since the last request on that path. Read as fields.
 */
public class ColdPathInfo {

    @SerializedName("path")
    public String path;

    /**
     * In ms. Gson leaves it 0 when cold_time is absent, and leaves path null in the same way.
     */
    @SerializedName("cold_time")
    public long coldTime;
}
