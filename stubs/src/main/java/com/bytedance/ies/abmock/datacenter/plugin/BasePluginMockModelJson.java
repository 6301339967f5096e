// Stand-in for the host experiment center's BasePluginMockModelJson: base of a plug-in's mock model.
package com.bytedance.ies.abmock.datacenter.plugin;

public class BasePluginMockModelJson {
}
