// Stand-in for the host framework's IPluginBinder: a plug-in binds its service implementations here.
package com.ss.android.ugc.aweme.framework.services.plugin;

public interface IPluginBinder {
    void bindPluginSpi();
}
