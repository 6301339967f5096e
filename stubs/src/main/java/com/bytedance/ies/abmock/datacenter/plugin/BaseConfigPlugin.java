// Stand-in for the host experiment center's BaseConfigPlugin: a plug-in adds its config stubs here.
package com.bytedance.ies.abmock.datacenter.plugin;

public abstract class BaseConfigPlugin {
    public abstract void addConfigStub();
}
