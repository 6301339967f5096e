// Stand-in for the settings framework's ILocalSettings: marker for locally written settings.
package com.bytedance.news.common.settings.api.annotation;

public interface ILocalSettings {
}
