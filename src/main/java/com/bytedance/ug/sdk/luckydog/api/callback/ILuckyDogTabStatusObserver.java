package com.bytedance.ug.sdk.luckydog.api.callback;

import com.bytedance.ug.sdk.luckydog.api.view.LuckyDogTabViewGroup;

/**
 * Receives the tab view on the main thread. A null view means the tab must be hidden.
 */
public interface ILuckyDogTabStatusObserver {
    /**
     * Implementations must treat null as hiding the tab, never dereference it.
     */
    void updateTabView(LuckyDogTabViewGroup tabViewGroup);
}
