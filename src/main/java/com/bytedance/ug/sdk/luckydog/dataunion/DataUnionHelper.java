/*
 * Resolves a shared value for a key by trying local settings, then the account and file stores,
 * then the clipboard and a content provider in parallel, and reports the result to callbacks.
 * getUnionValue answers at once when the value is cached or the key has already finished;
 * otherwise it registers the callback and runs doGetUnionValue on the config manager's executor,
 * once per running key. Every path ends in onDataUnion, which notifies all registered observers
 * and moves the key from the running set to the finished set. setUnionValue writes local settings
 * first and then copies non-empty values to the account and file stores.
 */
package com.bytedance.ug.sdk.luckydog.dataunion;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckydog.dataunion.api.SimpleCipher;
import com.bytedance.ug.sdk.luckydog.dataunion.callback.IDataUnionCallback;
import com.bytedance.ug.sdk.luckydog.dataunion.callback.IGetClipboardCallback;
import com.bytedance.ug.sdk.luckydog.dataunion.manager.DataUnionConfigManager;
import com.bytedance.ug.sdk.luckydog.dataunion.manager.DataUnionManager;
import com.bytedance.ug.sdk.luckydog.dataunion.model.DataUnionStrategy;
import com.bytedance.ug.sdk.luckydog.dataunion.utils.DataUnionAccountUtils;
import com.bytedance.ug.sdk.luckydog.dataunion.utils.DataUnionClipboardUtils;
import com.bytedance.ug.sdk.luckydog.dataunion.utils.DataUnionEventUtils;
import com.bytedance.ug.sdk.luckydog.dataunion.utils.DataUnionFileUtils;
import com.bytedance.ug.sdk.luckydog.dataunion.utils.DataUnionLogger;
import com.bytedance.ug.sdk.luckydog.dataunion.utils.DataUnionProviderUtils;
import com.bytedance.ug.sdk.luckydog.dataunion.utils.DataUnionSettings;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 统一管理入口
 */
public class DataUnionHelper implements IDataUnionCallback {

    private static final String TAG = "DataUnionHelper";
    /**
     * Longest wait, in milliseconds, for the clipboard and provider lookups before settings are
     * re-read.
     */
    private static final long TIMEOUT_TOKEN = 5000L;

    /**
     * Keys whose lookup has completed; later requests for them are answered from settings even
     * when the stored value is empty.
     */
    private volatile Set<String> mFinishedKeySet = new CopyOnWriteArraySet<>();
    /**
     * Keys with a lookup in progress, used so concurrent requests for one key start a single
     * background lookup.
     */
    private volatile Set<String> mRunningKeySet = new CopyOnWriteArraySet<>();

    /**
     * Callbacks are held weakly, so a collected callback is simply skipped; each live observer
     * receives the result for every key, not just the key it asked for.
     */
    private volatile CopyOnWriteArraySet<WeakReference<IDataUnionCallback>> mDataValueObservers = new CopyOnWriteArraySet<>();

    /**
     * The holder class is initialised on first call, giving one lazily created instance.
     */
    public static DataUnionHelper getInstance() {
        return DataUnionHelper.Singleton.INSTANCE;
    }

    private DataUnionHelper() {

    }

    public void getUnionValue(final String key, IDataUnionCallback callback) {
        DataUnionLogger.i(TAG, "getUnionValue() on call; key = " + key + "; finishSet: " + setToStr(mFinishedKeySet) + "; runningSet : " + setToStr(mRunningKeySet));
        if (TextUtils.isEmpty(key) || callback == null) {
            return;
        }
        String value = DataUnionSettings.getInstance(DataUnionManager.getInstance().getContext()).getUnionValue(key);
        // A finished key returns here even if value is empty, so a failed lookup is not retried
        // until the key leaves the finished set.
        if (!TextUtils.isEmpty(value) || mFinishedKeySet.contains(key)) {
            callback.onDataUnion(key, value);
            DataUnionLogger.i(TAG, "getUnionValue() value is not null or is Finish return ; value = " + value);
            return;
        }
        //延迟调用
        WeakReference<IDataUnionCallback> callbackWeakReference = new WeakReference<>(callback);
        mDataValueObservers.add(callbackWeakReference);
        // Set.add returns false when the key is already running: the callback is registered but no
        // second lookup starts, and the running lookup's onDataUnion will reach it.
        if (!mRunningKeySet.add(key)) {
            return;
        }
        DataUnionConfigManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                doGetUnionValue(key);
            }
        });
    }


    @Override
    public synchronized void onDataUnion(final String key, final String value) {
        DataUnionLogger.i(TAG, "onDataUnion() on call; key = " + key + "; value = " + value);
        if (TextUtils.isEmpty(key)) {
            return;
        }

        for (WeakReference<IDataUnionCallback> observer : mDataValueObservers) {
            if (observer == null) {
                continue;
            }
            IDataUnionCallback callback = observer.get();
            if (callback != null) {
                callback.onDataUnion(key, value);
            }
        }

        // Moving the key to the finished set after notifying means later getUnionValue calls take
        // the fast path instead of registering again.
        mRunningKeySet.remove(key);
        mFinishedKeySet.add(key);
    }

    /**
     * Sources are tried in a fixed order and the first non-empty value wins: settings, account,
     * then file, and only then clipboard and provider together.
     */
    private synchronized void doGetUnionValue(final String key) {
        DataUnionLogger.i(TAG, "doGetUnionValue() key = " + key);
        String value = null;
        Context context = DataUnionManager.getInstance().getContext();
        if (context == null || TextUtils.isEmpty(key)) {
            onDataUnion(key, value);
            return;
        }

        value = DataUnionSettings.getInstance(context).getUnionValue(key);
        if (!TextUtils.isEmpty(value)) {
            DataUnionLogger.i(TAG, "doGetUnionValue() DataUnionSettings sp 获取成功： value = " + value);
            onDataUnion(key, value);
            return;
        }
        Set<DataUnionStrategy> strategies = DataUnionConfigManager.getInstance().getStrategy();
        //1. 获取账号.
        if (strategies.contains(DataUnionStrategy.UNION_ACCOUNT)) {
            value = DataUnionAccountUtils.getUnionValue(context, key);
        }
        if (!TextUtils.isEmpty(value)) {
            DataUnionLogger.i(TAG, "doGetUnionValue() DataUnionAccountUtils 获取成功： value = " + value);
            onDataUnion(key, value);
            // The account value is also written back through setUnionValue, so it reaches settings
            // and the file store as well.
            setUnionValue(key, value);
            return;
        }

        //2. 获取文件.
        value = null;
        if (strategies.contains(DataUnionStrategy.UNION_FILE)) {
            value = DataUnionFileUtils.getUnionValue(context, key);
        }
        if (!TextUtils.isEmpty(value)) {
            DataUnionLogger.i(TAG, "doGetUnionValue() DataUnionFileUtils 获取成功： value = " + value);
            DataUnionEventUtils.onDataUnionEvent(key, value, "file", DataUnionStrategy.UNION_FILE);
            onDataUnion(key, value);
            setUnionValue(key, value);
            return;
        }

        // Counts the asynchronous sources; with neither enabled, the empty result is reported at
        // once rather than waiting on a zero-sized latch.
        int executeSize = 0;
        if (strategies.contains(DataUnionStrategy.UNION_CLIPBOARD)) {
            executeSize++;
        }
        if (strategies.contains(DataUnionStrategy.UNION_PROVIDER)) {
            executeSize++;
        }
        if (executeSize <= 0) {
            onDataUnion(key, value);
            return;
        }

        // Each callback counts down once on an empty result and twice on a hit. With both sources
        // enabled (count 2), one hit alone releases the wait without waiting for the other source.
        final CountDownLatch latch = new CountDownLatch(executeSize);

        //3. 获取剪切板
        if (strategies.contains(DataUnionStrategy.UNION_CLIPBOARD)) {
            IGetClipboardCallback callback = new IGetClipboardCallback() {
                @Override
                public void onCallback(List<String> tokens) {
                    DataUnionLogger.i(TAG, "doGetUnionValue() IGetClipboardCallback on Callback();");
                    String value = DataUnionClipboardUtils.extractUnionValue(tokens, key);
                    DataUnionLogger.i(TAG, "doGetUnionValue() DataUnionClipboardUtils 获取成功： value = " + value);
                    if (!TextUtils.isEmpty(value)) {
                        DataUnionEventUtils.onDataUnionEvent(key, value, "clipboard", DataUnionStrategy.UNION_CLIPBOARD);
                        // setUnionValue stores into settings before anything else, so the re-read
                        // after the wait sees this value.
                        setUnionValue(key, value);
                        latch.countDown();
                    }
                    latch.countDown();
                }
            };
            DataUnionConfigManager.getInstance().getClipboardText(callback);
        }
        //4. 获取Provider.
        if (strategies.contains(DataUnionStrategy.UNION_PROVIDER)) {
            IDataUnionCallback callback = new IDataUnionCallback() {
                @Override
                public void onDataUnion(String key, String value) {
                    DataUnionLogger.i(TAG, "doGetUnionValue() DataUnionProviderUtils 获取回调; onCallback 结束; value = " + value);
                    if (!TextUtils.isEmpty(value)) {
                        setUnionValue(key, value);
                        latch.countDown();
                    }
                    latch.countDown();
                }
            };
            // Whether the activity strategy is enabled is passed through to the provider lookup.
            DataUnionProviderUtils.getUnionValue(context, strategies.contains(DataUnionStrategy.UNION_ACTIVITY), key, callback);
        }


        try {
            DataUnionLogger.i(TAG, "latch.await() 开始");
            long startTime = System.currentTimeMillis();
            latch.await(TIMEOUT_TOKEN, TimeUnit.MILLISECONDS);
            DataUnionLogger.i(TAG, "doGetUnionValue() latch.await finish; 开始回调 耗时：" + (System.currentTimeMillis() - startTime));
            // The result is read back from settings rather than taken from a callback, so
            // whichever source stored a value last is the one reported.
            value = DataUnionSettings.getInstance(context).getUnionValue(key);
            onDataUnion(key, value);
        } catch (Throwable t) {
            DataUnionLogger.e(TAG, "doGetUnionValue() error: " + t.getLocalizedMessage());
        }
    }

    public void setUnionValue(final String key, final String value) {
        DataUnionLogger.i(TAG, "setUnionValue() value = " + value);

        Context context = DataUnionManager.getInstance().getContext();
        if (context == null) {
            return;
        }

        // Settings are written for any value, including empty ones; only the copy to the other
        // stores is skipped for empty values.
        DataUnionSettings.getInstance(context).setUnionValue(key, value);

        // Account and file writes are moved off the main thread onto the executor; on a background
        // thread they run inline.
        if (isMainThread()) {
            DataUnionConfigManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    doSetUnionValue(key, value);
                }
            });
        } else {
            doSetUnionValue(key, value);
        }
    }

    /**
     * Only the account and file stores are written; clipboard and provider are read-only sources
     * here.
     */
    private synchronized void doSetUnionValue(final String key, final String value) {
        DataUnionLogger.i(TAG, "doSetUnionValue() key = " + key + "; value = " + value);

        if (TextUtils.isEmpty(value)) {
            return;
        }
        Context context = DataUnionManager.getInstance().getContext();
        if (context == null) {
            return;
        }

        Set<DataUnionStrategy> strategies = DataUnionConfigManager.getInstance().getStrategy();
        if (strategies.contains(DataUnionStrategy.UNION_ACCOUNT)) {
            DataUnionAccountUtils.setUnionValue(context, key, value);
            DataUnionLogger.i(TAG, "doSetUnionValue() DataUnionAccountUtils; value = " + value);
        }
        if (strategies.contains(DataUnionStrategy.UNION_FILE)) {
            DataUnionFileUtils.setUnionValue(context, key, value);
            DataUnionLogger.i(TAG, "doSetUnionValue() DataUnionFileUtils; value = " + value);
        }
    }

    public void setTokenToClipboard(String key) {
        DataUnionLogger.i(TAG, "setTokenToClipboard()");
        Context context = DataUnionManager.getInstance().getContext();
        if (context != null) {
            String value = DataUnionSettings.getInstance(context).getUnionValue(key);
            if (TextUtils.isEmpty(value)) {
                DataUnionLogger.i(TAG, "setTokenToClipboard() value = null; return");
                return;
            }
            // The stored value is encrypted and wrapped between two copies of the upper-cased key:
            // for key "abc" and cipher text C, the appended text is "ABC" + C + "ABC".
            key = key.toUpperCase();
            value = key + new String(SimpleCipher.encrypt(value)) + key;
            DataUnionConfigManager.getInstance().appendClipboardText(value);
        }
    }

    /**
     * Joins non-empty entries for logging with a trailing separator: {"a", "b"} gives "a, b, ", in
     * the set's iteration order.
     */
    private String setToStr(Set<String> set) {
        StringBuilder stringBuilder = new StringBuilder();
        if (set == null || set.size() <= 0) {
            return stringBuilder.toString();
        }
        for (String value : set) {
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            stringBuilder.append(value).append(", ");
        }
        return stringBuilder.toString();
    }

    private boolean isMainThread() {
        // On a thread with no looper, myLooper() returns null, so the result is false.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    private static class Singleton {
        private static final DataUnionHelper INSTANCE = new DataUnionHelper();
    }


}
