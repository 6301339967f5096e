/*
 * Config plugin whose stub hook is empty, so calling it adds no config stubs.
 */
package com.ss.android.ugc.aweme.luckydog.abmock;

import com.bytedance.ies.abmock.datacenter.plugin.BaseConfigPlugin;

public class ConfigPluginImpl extends BaseConfigPlugin {
    @Override
    public void addConfigStub() {
    }
}
