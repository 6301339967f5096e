/*
 * Records, in one process-wide instance, whether the token step and the first and later
 * common-parameter updates have finished, and passes each event on to the registered
 * ITokenInitListener objects. Producers call the handle methods as events happen. Consumers
 * register through addTokenInitListener, which first replays every event already recorded and then
 * keeps the listener for later ones. Token success and the first common-params success fire at
 * most once, while common-params updates and settings callbacks fire on every call.
 */
package com.bytedance.ug.sdk.luckydog.tokenunion.manager;

import com.bytedance.ug.sdk.luckydog.tokenunion.api.ITokenInitListener;
import com.bytedance.ug.sdk.luckydog.tokenunion.utils.TokenUnionLogger;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class TokenUnionStatusManager {
    private static final String TAG = "TokenUnionStatusManager";

    /**
     * Holder class: the JVM initializes it only on first access, so INSTANCE is created once, the
     * first time getInstance is called.
     */
    private static final class Singleton {
        private static final TokenUnionStatusManager INSTANCE = new TokenUnionStatusManager();
    }

    private TokenUnionStatusManager() {
    }

    public static TokenUnionStatusManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * 监听 Token 处理成功后的回调
     */
    private final CopyOnWriteArrayList<ITokenInitListener> mTokenInitListeners = new CopyOnWriteArrayList<>();

    /**
     * Token 获取状态
     */
    private volatile boolean mIsFinishToken;

    /**
     * Holds the isFirst value from the handleTokenSuccess call that took effect;
     * addTokenInitListener replays it to listeners that register late.
     */
    private volatile boolean mIsFinishTokenIsFirst;

    /**
     * 第一次获取通参完成
     */
    private volatile boolean mIsFinishParams;

    /**
     * 更新通参完成
     */
    private volatile boolean mIsUpdateParams;


    /**
     * Before registering, replays the recorded events in the order token, first common params,
     * update, so a listener added after those events still hears each of them. A listener that is
     * already in the list gets the replay again but is not added a second time. A null listener is
     * ignored.
     */
    public synchronized void addTokenInitListener(ITokenInitListener listener) {
        TokenUnionLogger.i(TAG, "addTokenInitListener() on call");
        if (listener == null) {
            TokenUnionLogger.e(TAG, "addTokenInitListener() listener is null; return 为空返回");
            return;
        }

        if (mIsFinishToken) {
            TokenUnionLogger.i(TAG, "addTokenInitListener() 回调onTokenSuccess(), listener.name = " + listener.getClass().getName());
            listener.onTokenSuccess(mIsFinishTokenIsFirst);
        }

        if (mIsFinishParams) {
            TokenUnionLogger.i(TAG, "addTokenInitListener() 回调onCommonPramsFirstSuccess(), listener.name = " + listener.getClass().getName());
            listener.onCommonPramsFirstSuccess();
        }

        if (mIsUpdateParams) {
            TokenUnionLogger.i(TAG, "addTokenInitListener() 回调onUpdateCommonPrams(), listener.name = " + listener.getClass().getName());
            listener.onUpdateCommonPrams();
        }

        TokenUnionLogger.i(TAG, "addTokenInitListener() 加入监听列表 listener.name = " + listener.getClass().getName());
        if (!mTokenInitListeners.contains(listener)) {
            mTokenInitListeners.add(listener);
        }
    }

    public synchronized void removeTokenInitListener(ITokenInitListener listener) {
        TokenUnionLogger.i(TAG, "removeTokenInitListener() on call;");
        if (listener == null) {
            return;
        }
        if (mTokenInitListeners.contains(listener)) {
            mTokenInitListeners.remove(listener);
        }
    }

    /**
     * Token 处理完成之后的回调
     */
    public synchronized void handleTokenSuccess(boolean isFirst) {
        TokenUnionLogger.i(TAG, "handleTokenSuccess() on call; mIsFinishToken = " + mIsFinishToken + " isFirst = " + isFirst);

        // Only the first call takes effect. After handleTokenSuccess(true), a later
        // handleTokenSuccess(false) returns here, and replays keep passing true.
        if (mIsFinishToken) {
            return;
        }

        mIsFinishToken = true;
        mIsFinishTokenIsFirst = isFirst;

        // CopyOnWriteArrayList iterates over a snapshot, so a callback that adds or removes
        // listeners does not disturb this loop.
        for (ITokenInitListener listener : mTokenInitListeners) {
            if (listener != null) {
                TokenUnionLogger.i(TAG, "handleTokenSuccess() onTokenSuccess回调 listener.name = " + listener.getClass().getName());
                listener.onTokenSuccess(isFirst);
            }
        }

    }

    /**
     * Synchronized like handleTokenSuccess, so the flag check and set and the listeners added by
     * addTokenInitListener cannot interleave.
     */
    public synchronized void handleCommonPramsFirstSuccess() {
        TokenUnionLogger.i(TAG, "handleCommonPramsFirstSuccess() on call; mIsFinishParams = " + mIsFinishParams);

        // The flag is set before notifying, so a listener that calls back into this method from
        // its callback returns here at once.
        if (mIsFinishParams) {
            return;
        }
        mIsFinishParams = true;

        for (ITokenInitListener listener : mTokenInitListeners) {
            if (listener != null) {
                TokenUnionLogger.i(TAG, "handleTokenSuccess() onTokenSuccess回调 listener.name = " + listener.getClass().getName());
                listener.onCommonPramsFirstSuccess();
            }
        }
    }

    /**
     * No flag is stored, so listeners registered after this call never receive it, and every call
     * notifies the current list.
     */
    public void handleSettingsStatusCallback(boolean isEnable, JSONObject extra) {
        TokenUnionLogger.i(TAG, "handleSettingsStatusCallback() on call; isEnable = " + isEnable + ", extra = " + extra);

        for (ITokenInitListener listener : mTokenInitListeners) {
            if (listener != null) {
                TokenUnionLogger.i(TAG, "handleSettingsStatusCallback() isEnable = " + isEnable + ", extra = " + extra);
                listener.onSettingsStatusCallback(isEnable, extra);
            }
        }
    }

    public void handleUpdateCommonPrams() {
        TokenUnionLogger.i(TAG, "handleUpdateCommonPrams() on call; mIsUpdateParams = " + mIsUpdateParams);
        // The flag is set on each call and never cleared, so a listener added later gets exactly
        // one onUpdateCommonPrams replay, however many updates happened.
        mIsUpdateParams = true;

        for (ITokenInitListener listener : mTokenInitListeners) {
            if (listener != null) {
                TokenUnionLogger.i(TAG, "handleUpdateCommonPrams() onUpdateCommonPrams回调 listener.name = " + listener.getClass().getName());
                listener.onUpdateCommonPrams();
            }
        }
    }

    public boolean isFinishToken() {
        return mIsFinishToken;
    }

    public boolean isFinishParams() {
        return mIsFinishParams;
    }

}
