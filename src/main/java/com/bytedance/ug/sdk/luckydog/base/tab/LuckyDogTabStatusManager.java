/*
 * Receives tab view updates and passes them on, on the main thread, to every registered observer.
 * It also remembers whether one such dispatch has already run, so an observer added afterwards is
 * at once handed the current tab view. When an update carries a null tab view, the tab area's
 * icon, animation and text are hidden straight away, on the calling thread.
 */
package com.bytedance.ug.sdk.luckydog.base.tab;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.ug.sdk.luckydog.api.callback.ILuckyDogTabStatusObserver;
import com.bytedance.ug.sdk.luckydog.api.view.LuckyDogTabViewGroup;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 管理TabStatusObserver
 */
public class LuckyDogTabStatusManager implements ILuckyDogTabStatusObserver {

    private static final String TAG = "LuckyDogTabStatusManager";

    /**
     * Copy-on-write lets the main thread iterate while other threads add or clear under the lock,
     * without a concurrent modification error.
     */
    private final CopyOnWriteArrayList<ILuckyDogTabStatusObserver> mStatusObserverList;

    private final Handler mHandler;

    /**
     * Written only on the main thread, after the first dispatch; volatile so that
     * addTabStatusObserver on any thread sees it.
     */
    private volatile boolean mHadFirstCallback = false;

    private LuckyDogTabStatusManager() {
        mStatusObserverList = new CopyOnWriteArrayList<>();
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static LuckyDogTabStatusManager getInstance() {
        return Singleton.INSTANCE;
    }

    private static final class Singleton {
        private static final LuckyDogTabStatusManager INSTANCE = new LuckyDogTabStatusManager();
    }

    public synchronized void addTabStatusObserver(final ILuckyDogTabStatusObserver observer) {
        LuckyDogLogger.i(TAG, "addTabStatusObserver() called with: observer = [" + observer + "]");

        if (observer == null) {
            return;
        }

        // Duplicates are detected with equals, so adding the same observer twice is ignored.
        if (mStatusObserverList.contains(observer)) {
            LuckyDogLogger.i(TAG, "addTabStatusObserver() 已包含observer");
            return;
        }

        mStatusObserverList.add(observer);

        if (mHadFirstCallback) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    LuckyDogLogger.i(TAG, "addTabStatusObserver run() called");
                    // The replay fetches the current tab view from LuckyDogTabViewManager when it
                    // runs, not the value given to the last updateTabView.
                    LuckyDogTabViewGroup tabView = LuckyDogTabViewManager.getInstance().getTabView();
                    observer.updateTabView(tabView);
                }
            });
        }
    }

    public synchronized void removeAllTabStatusObserver() {
        LuckyDogLogger.i(TAG, "removeAllTabStatusObserver() called");
        mStatusObserverList.clear();
    }

    @Override
    public synchronized void updateTabView(final LuckyDogTabViewGroup tabViewGroup) {
        LuckyDogLogger.i(TAG, "updateTabView() on call;");

        // Always posted, even when called on the main thread, so observers are notified
        // asynchronously; the loop sees the list as it stands when the task runs.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ILuckyDogTabStatusObserver observer : mStatusObserverList) {
                    if (observer != null) {
                        observer.updateTabView(tabViewGroup);
                    }
                }

                mHadFirstCallback = true;
            }
        });

        // Runs at once on the caller's thread, so the tab content is hidden before the posted
        // observer notification runs.
        if (tabViewGroup == null) {
            // 底部Tab返回状态标志为null时，隐藏Tab区域的image、lottie、text
            LuckyDogTabAdaptManager.getInstance().dismissTab();
        }

    }
}
