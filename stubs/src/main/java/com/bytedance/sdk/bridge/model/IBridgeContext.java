// Stand-in for the JS bridge library: one page call, with the hosting Activity and the way to answer it.
package com.bytedance.sdk.bridge.model;

import android.app.Activity;

public interface IBridgeContext {
    /** The Activity hosting the calling WebView, or null. */
    Activity getActivity();

    /** Sends the result back to the calling page. */
    void callback(BridgeResult result);
}
