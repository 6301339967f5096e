/*
 * Holds process-wide settings copied from a DataUnionConfig and forwards clipboard, logging, event
 * and task calls to the external IDataUnionDepend, doing nothing while no dependency is set. On
 * Android 10 and above, only a focused app may read the clipboard, so reads there wait until
 * setHasFocus() is called. The pending callback is kept in a field and run once focus arrives.
 */
package com.bytedance.ug.sdk.luckydog.dataunion.manager;

import android.os.Build;
import android.util.Log;

import com.bytedance.ug.sdk.luckydog.dataunion.callback.IDataUnionDepend;
import com.bytedance.ug.sdk.luckydog.dataunion.callback.IGetClipboardCallback;
import com.bytedance.ug.sdk.luckydog.dataunion.model.DataUnionConfig;
import com.bytedance.ug.sdk.luckydog.dataunion.model.DataUnionStrategy;
import com.bytedance.ug.sdk.luckydog.dataunion.utils.DataUnionLogger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * @description 数据联盟配置管理类用于获取 Token 时相关的外部依赖配置 ( 剪切板来源 + 业务埋点)
 */
public class DataUnionConfigManager {

    private static final String TAG = "DataUnionConfigManager";

    private IDataUnionDepend mDepend;
    private IGetClipboardCallback mClipboardCallback;
    private Set<DataUnionStrategy> mStrategyList;
    private Set<String> mLeaguePackages;
    private boolean mHasFocus;
    private boolean mIsBoe;
    private boolean mIsDebug;

    private DataUnionConfigManager() {
    }

    /**
     * Holder class: the JVM creates INSTANCE lazily and thread-safely on the first getInstance()
     * call.
     */
    private static class Singleton {
        private static final DataUnionConfigManager INSTANCE = new DataUnionConfigManager();
    }

    public static DataUnionConfigManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * A null config leaves every field unchanged; debug mode raises the log level to VERBOSE, but
     * a later non-debug config does not lower it.
     */
    public void init(DataUnionConfig config) {
        if (config != null) {
            mDepend = config.getDepend();
            mLeaguePackages = config.getLeaguePackages();
            mStrategyList = config.getDataUnionStrategies();
            mIsBoe = config.isBoe();
            mIsDebug = config.isDebug();
            if (mIsDebug) {
                DataUnionLogger.setLogLevel(Log.VERBOSE);
            }
        }
    }

    public void onAppLogEvent(String tag, JSONObject jsonObject) {
        if (mDepend != null) {
            mDepend.onAppLogEvent(tag, jsonObject);
        }
    }

    public void setStrategyList(Set<DataUnionStrategy> strategyList) {
        mStrategyList = strategyList;
    }

    public Set<DataUnionStrategy> getStrategy() {
        // A fresh empty set is returned when none is configured, so additions to that result are
        // not kept.
        return mStrategyList == null ? new HashSet<>() : mStrategyList;
    }

    public Set<String> getLeaguePackages() {
        return mLeaguePackages == null ? new HashSet<>() : mLeaguePackages;
    }

    public void getClipboardText(IGetClipboardCallback clipboardCallback) {
        if (mDepend != null) {
            // Only one pending callback is held: a second call before focus replaces the first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !mHasFocus) {
                DataUnionLogger.i(TAG, "getClipboardText() version > 10, mHasFocus is false, waiting focus");
                mClipboardCallback = clipboardCallback;
            } else {
                List<String> clipboardContent = mDepend.getClipBoardText();
                if (clipboardCallback != null) {
                    clipboardCallback.onCallback(clipboardContent);
                }
            }
        }
    }

    /**
     * Runs at most once: after mHasFocus is true, later calls return immediately and
     * getClipboardText reads the clipboard directly.
     */
    public void setHasFocus() {
        if (mHasFocus) {
            return;
        }
        DataUnionLogger.i(TAG, "setHasFocus() on call, mDepend is null? " + (mDepend == null));
        mHasFocus = true;
        if (mClipboardCallback != null && mDepend != null) {
            List<String> clipboardContent = mDepend.getClipBoardText();
            DataUnionLogger.i(TAG, "setHasFocus(); 获取到剪切板，且callback开始回调；");
            mClipboardCallback.onCallback(clipboardContent);
            // Cleared so the deferred callback cannot fire twice.
            mClipboardCallback = null;
        }
    }

    public void appendClipboardText(String dataUnionValue) {
        if (mDepend != null) {
            // An empty description with isAppend true asks the dependency to add the value to
            // existing clipboard content.
            mDepend.setClipBoardText("", dataUnionValue, true);
        }
    }

    public boolean isDebug() {
        return mIsDebug;
    }

    public boolean isBoe() {
        return mIsBoe;
    }

    public void execute(Runnable command) {
        if (mDepend != null) {
            // Without a dependency the command is dropped rather than run on the caller's thread.
            mDepend.execute(command);
        }
    }

    public void onALogEvent(int logLevel, String tag, String message) {
        if (mDepend != null) {
            mDepend.onALogEvent(logLevel, tag, message);
        }
    }
}
