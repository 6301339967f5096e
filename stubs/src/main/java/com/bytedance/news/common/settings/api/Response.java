// Stand-in for the settings framework's Response: the outcome of one settings request.
package com.bytedance.news.common.settings.api;

public class Response {
    public boolean success;
    public SettingsData settingsData;
}
