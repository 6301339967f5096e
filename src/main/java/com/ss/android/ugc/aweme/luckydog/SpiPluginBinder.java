/*
 * Implements the plugin binder with an empty bind method, so calling it binds nothing.
 */
package com.ss.android.ugc.aweme.luckydog;

import com.ss.android.ugc.aweme.framework.services.plugin.IPluginBinder;

public class SpiPluginBinder implements IPluginBinder {

    @Override
    public void bindPluginSpi() {
    }
}
