// Stand-in for the settings framework's RequestService: fetches the settings document, blocking.
package com.bytedance.news.common.settings.api;

public interface RequestService {
    Response request();
}
