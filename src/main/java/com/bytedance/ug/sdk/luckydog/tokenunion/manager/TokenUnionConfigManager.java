/*
 * Holds the token module's configuration as one process-wide singleton, including the dependency
 * callbacks, flags and two sets of path prefixes: a block list and an intercept (white) list.
 * `init` stores the config once and then calls `doInit`, on the executor supplied by the
 * dependency when called from the main thread. `doInit` loads both lists from shared preferences
 * and overrides them with any values in the pending settings. `onAppSettingsUpdate` later
 * refreshes them through the same compare, persist and parse steps. Callers read each list as the
 * union of dependency-supplied prefixes and server-sent prefixes; most other methods forward to
 * the dependency with fixed fallbacks when none is set.
 */
package com.bytedance.ug.sdk.luckydog.tokenunion.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.bytedance.ug.sdk.luckydog.tokenunion.api.ITagHeaderDepend;
import com.bytedance.ug.sdk.luckydog.tokenunion.api.ITokenUnionDepend;
import com.bytedance.ug.sdk.luckydog.tokenunion.helper.TokenUnionCompatibleHelper;
import com.bytedance.ug.sdk.luckydog.tokenunion.helper.TokenUnionSharePrefHelper;
import com.bytedance.ug.sdk.luckydog.tokenunion.model.TokenUnionConfig;
import com.bytedance.ug.sdk.luckydog.tokenunion.utils.TokenDataUtils;
import com.bytedance.ug.sdk.luckydog.tokenunion.utils.TokenUnionLogger;
import com.bytedance.ug.sdk.luckydog.tokenunion.utils.TokenUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 管理配置文件
 */
public class TokenUnionConfigManager {

    private static final String TAG = "TokenUnionConfigManager";

    private static final String ALOG_TAG = "Alog_";

    /**
     * Preference key for the raw JSON array string of block prefixes; `doInit` and
     * `tryUpdateBlockPathPrefix` write it so that the latest server value survives restarts.
     */
    private static final String KEY_BLOCK_PATH_PREFIX_LIST = "block_path_prefix_list";

    /**
     * Preference key for the raw JSON array string of intercept (white) prefixes, kept in step
     * with `mInterceptPathStr`.
     */
    private static final String KEY_PATH_PREFIX_LIST = "path_prefix_list";

    /**
     * Null until `init` receives a config, so every forwarding method below checks it and falls
     * back to "", null, false or a no-op.
     */
    private ITokenUnionDepend mTokenDepend; // 依赖方的回调

    private ITagHeaderDepend mTagHeaderDepend; // 获取请求头的Tag

    /**
     * Set once and never cleared, so later `init` calls are ignored and the list getters return
     * empty sets until it is true.
     */
    private boolean mIsInit;

    private boolean mIsBoe;

    private boolean mIsDebug;

    private OldCommonParams mOldActCommonParams;

    /**
     * Parsed form of `mInterceptPathStr`; it is replaced wholesale rather than mutated, and
     * volatile lets readers on other threads see the new set without locking.
     */
    private volatile Set<String> mServerInterceptPathList = new HashSet<>();

    /**
     * Last applied raw string, compared against incoming settings so that unchanged data skips the
     * preference write and the reparse.
     */
    private volatile String mInterceptPathStr;

    private volatile Set<String> mServerBlockPathList = new HashSet<>();

    private volatile String mBlockPathStr;

    /**
     * Private constructor; the only instance is the one held by `Singleton`.
     */
    private TokenUnionConfigManager() {
    }

    /**
     * The holder-class idiom creates the instance lazily and thread-safely on the first call.
     */
    public static TokenUnionConfigManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * 初始化Token模块配置
     *
     * @param context 上下文
     * @param config  配置
     */
    public void init(final Context context, final TokenUnionConfig config,
                     final JSONObject pendingAppSetting) {

        // Only the first call with a non-null config takes effect; a null config leaves the
        // manager uninitialised, so a later call can still initialise it.
        if (mIsInit) {
            return;
        }
        if (config != null) {
            // Set before the lists are loaded, so until `doInit` finishes the getters see the
            // dependency prefixes plus the initial empty server sets.
            mIsInit = true;
            mTokenDepend = config.getTokenDepend();
            mTagHeaderDepend = config.getTagHeaderDepend();
            mIsBoe = config.isBoe();
            mIsDebug = config.isDebug();
            mOldActCommonParams = config.getOldActCommonParams();
            if (mIsDebug) {
                TokenUnionLogger.setLogLevel(Log.DEBUG);
            }
            // 初始化新老账号对齐模块内容
            TokenUnionCompatibleHelper.getInstance().init(context, config.getOldActCommonParams());

            // Loading reads preferences and parses JSON, so on the main thread it is handed to
            // `execute`; with no dependency set, `execute` does not run it.
            if (TokenUtils.isMainThread()) {
                execute(new Runnable() {
                    @Override
                    public void run() {
                        doInit(pendingAppSetting);
                    }
                });
            } else {
                doInit(pendingAppSetting);
            }
        }
    }

    /**
     * Synchronized with the update methods so that an early settings update cannot interleave with
     * loading the persisted lists.
     */
    private synchronized void doInit(final JSONObject pendingAppSetting) {
        // 初始化持久化的拦截列表和放行列表
        mBlockPathStr = TokenUnionSharePrefHelper.getInstance().getPref(KEY_BLOCK_PATH_PREFIX_LIST, "");
        // `true` selects the block list from the pending settings; a non-empty value that differs
        // from the stored one replaces it and is persisted.
        String blockPathPrefixListStr = TokenDataUtils.getInterceptPathListStr(pendingAppSetting, true);

        if(!TextUtils.isEmpty(blockPathPrefixListStr) && !blockPathPrefixListStr.equals(mBlockPathStr)) {
            TokenUnionLogger.i(TAG, "init() 处理block pendingAppSetting取到数据，覆盖sp，update");
            mBlockPathStr = blockPathPrefixListStr;
            TokenUnionSharePrefHelper.getInstance().setPref(KEY_BLOCK_PATH_PREFIX_LIST, mBlockPathStr);
        }

        // Parsed even when the value came unchanged from preferences, so the in-memory set always
        // matches `mBlockPathStr` after init.
        mServerBlockPathList = extractPathPrefixData(mBlockPathStr);

        // Same sequence as the block list, using `false` to select the intercept list and its own
        // preference key.
        mInterceptPathStr = TokenUnionSharePrefHelper.getInstance().getPref(KEY_PATH_PREFIX_LIST, "");
        String pathPrefixListStr = TokenDataUtils.getInterceptPathListStr(pendingAppSetting, false);
        if (!TextUtils.isEmpty(pathPrefixListStr) && !pathPrefixListStr.equals(mInterceptPathStr)) {
            TokenUnionLogger.i(TAG, "init() 处理白名单 pendingAppSetting取到数据，覆盖sp，update");
            mInterceptPathStr = pathPrefixListStr;
            TokenUnionSharePrefHelper.getInstance().setPref(KEY_PATH_PREFIX_LIST, mInterceptPathStr);
        }
        mServerInterceptPathList = extractPathPrefixData(mInterceptPathStr);
    }

    /**
     * Setting配置下发刷新事件
     */
    public void onAppSettingsUpdate(final JSONObject appSetting) {
        // Updates before `init` are dropped rather than queued; `doInit` picks up its own pending
        // settings instead.
        if (!mIsInit) {
            TokenUnionLogger.i(TAG, "onAppSettingsUpdate() 没有初始化，return");
            return;
        }

        TokenUnionLogger.i(TAG, "onAppSettingsUpdate() on call;");
        if (TokenUtils.isMainThread()) {
            execute(new Runnable() {
                @Override
                public void run() {
                    tryUpdatePathList(appSetting);
                }
            });
        } else {
            tryUpdatePathList(appSetting);
        }

    }

    /**
     * Turns a JSON array string into a set of non-empty element strings; for example,
     * ["/a","","/a","/b"] gives {"/a","/b"}.
     */
    private Set<String> extractPathPrefixData(String pathStr) {
        Set<String> pathSet = new HashSet<>();
        // Null or empty input gives an empty set, which clears the server list for that kind.
        if (TextUtils.isEmpty(pathStr)) {
            return  pathSet;
        }

        try {
            // Malformed JSON throws here, before any element is added, so the catch below leaves
            // the returned set empty.
            JSONArray jsonArr = new JSONArray(pathStr);
            if(jsonArr.length() <= 0) {
                return pathSet;
            }

            for(int i = 0; i < jsonArr.length(); i++) {
                // `toString` lets non-string elements through too, so a number 5 becomes the
                // prefix "5".
                String prefix = jsonArr.get(i).toString();
                if(!TextUtils.isEmpty(prefix)) {
                    pathSet.add(prefix);
                }
            }

        } catch (JSONException e) {
            TokenUnionLogger.i(TAG, e.getLocalizedMessage());
        }

        return pathSet;
    }

    /**
     * 根据当前配置文件，判断是否需要更新缓存数据
     *
     * @param appSetting 配置
     */
    private synchronized void tryUpdatePathList(final JSONObject appSetting) {
        // Null settings change nothing; both lists keep their current values.
        if (appSetting == null) {
            return;
        }
        // The block list is checked before the white list; each update is independent, so one list
        // can change while the other stays the same.
        String strBlock = TokenDataUtils.getInterceptPathListStr(appSetting, true);
        tryUpdateBlockPathPrefix(strBlock);
        String strWhite = TokenDataUtils.getInterceptPathListStr(appSetting, false);
        tryUpdateWhitePathPrefix(strWhite);
    }

    /**
     * An empty incoming value never clears the list; only a non-empty value that differs from the
     * current string replaces it.
     */
    private synchronized void tryUpdateWhitePathPrefix(String pathPrefix) {
        if (TextUtils.isEmpty(pathPrefix)) {
            return;
        }

        if (pathPrefix.equals(mInterceptPathStr)) {
            TokenUnionLogger.i(TAG, "tryUpdatePathPrefix() 数据没有发生变化，return");
            return;
        }
        TokenUnionLogger.i(TAG, "tryUpdatePathPrefix() 数据发生变化，进行更新; newStr = " + pathPrefix);
        // The raw string is updated before it is persisted and parsed, so that later comparisons
        // use the new value.
        mInterceptPathStr = pathPrefix;

        // 保存到sp
        TokenUnionSharePrefHelper.getInstance().setPref(KEY_PATH_PREFIX_LIST, mInterceptPathStr);

        // 更新拦截列表
        mServerInterceptPathList = extractPathPrefixData(mInterceptPathStr);
    }

    /**
     * Mirrors `tryUpdateWhitePathPrefix` for the block list and its preference key.
     */
    private synchronized void tryUpdateBlockPathPrefix(String pathPrefix) {
        if (TextUtils.isEmpty(pathPrefix)) {
            return;
        }

        if (pathPrefix.equals(mBlockPathStr)) {
            TokenUnionLogger.i(TAG, "tryUpdateBlockPathPrefix() 数据没有发生变化，return");
            return;
        }
        TokenUnionLogger.i(TAG, "tryUpdateBlockPathPrefix() 数据发生变化，进行更新; newStr = " + pathPrefix);
        mBlockPathStr = pathPrefix;

        // 保存到sp
        TokenUnionSharePrefHelper.getInstance().setPref(KEY_BLOCK_PATH_PREFIX_LIST, mBlockPathStr);

        // 更新拦截列表
        mServerBlockPathList = extractPathPrefixData(mBlockPathStr);
    }

    public boolean isBoe() {
        return mIsBoe;
    }

    public boolean isDebug() {
        return mIsDebug;
    }

    public void onTokenSuccess(boolean isAppLogin) {
        TokenUnionStatusManager.getInstance().handleTokenSuccess(isAppLogin);
    }

    public void onCommonPramsFirstSuccess() {
        TokenUnionStatusManager.getInstance().handleCommonPramsFirstSuccess();
    }

    public void onUpdateCommonPrams() {
        TokenUnionStatusManager.getInstance().handleUpdateCommonPrams();
    }

    /**
     * Returns "" rather than null when no dependency is set.
     */
    public String getDeviceId() {
        if (mTokenDepend != null) {
            return mTokenDepend.getDeviceId();
        }
        return "";
    }

    /**
     * 获取老的配置Json字符串
     *
     * @return 老的配置信息，json字符串格式
     */
    public String getOldTokenConfigStr() {
        if (mTokenDepend != null) {
            return mTokenDepend.getOldTokenConfigStr();
        }
        return "";
    }

    /**
     * 获取请求Header的Tag
     */
    public Pair<String, String> getRequestTagHeader(boolean needRefresh) {
        // Returns null when no tag-header dependency is set, so callers must handle a missing
        // header.
        if (mTagHeaderDepend != null) {
            return mTagHeaderDepend.getRequestTagHeader(needRefresh);
        }
        return null;
    }

    /**
     * 获取请求Header的Tag
     */
    public Pair<String, String> getRequestTagHeader(boolean needRefresh, boolean scan) {
        if (mTagHeaderDepend != null) {
            return mTagHeaderDepend.getRequestTagHeader(needRefresh, scan);
        }
        return null;
    }

    /**
     * 获取老后端必选参数对象
     *
     * @return 老后端必选参数对象
     */
    public OldCommonParams getOldActCommonParams() {
        // Returns the stored object itself, so changes to its public fields are visible to every
        // holder.
        return mOldActCommonParams;
    }
    /**
     * Builds a new set on each call, so callers may modify it freely; duplicates from the two
     * sources collapse into one entry.
     */
    public Set<String> getWhiteInterceptPathList() {
        Set<String> pathPrefixSet = new HashSet<>();
        if (!mIsInit) {
            return pathPrefixSet;
        }

        // 1 依赖方提供的拦截列表
        Set<String> dependSet = new HashSet<>();
        if (mTokenDepend != null) {
            // The dependency may return null, which the next check treats as no prefixes.
            dependSet = mTokenDepend.addInterceptPathPrefix();
        }
        if (dependSet != null) {
            pathPrefixSet.addAll(dependSet);
        }

        // 2 后台服务端动态下发
        if (mServerInterceptPathList != null) {
            // Server prefixes are added after the dependency ones; since it is a set, order does
            // not matter.
            pathPrefixSet.addAll(mServerInterceptPathList);
        }

        return pathPrefixSet;
    }

    /**
     * Same union as the white list, but uses the dependency's block prefixes and the server block
     * set.
     */
    public Set<String> getBlockInterceptPathList() {
        Set<String> pathPrefixSet = new HashSet<>();
        if (!mIsInit) {
            return pathPrefixSet;
        }

        // 1 依赖方提供的拦截列表
        Set<String> dependSet = new HashSet<>();
        if (mTokenDepend != null) {
            dependSet = mTokenDepend.addBlockPathPrefix();
        }
        if (dependSet != null) {
            pathPrefixSet.addAll(dependSet);
        }

        // 2 后台服务端动态下发
        if (mServerBlockPathList != null) {
            pathPrefixSet.addAll(mServerBlockPathList);
        }

        return pathPrefixSet;
    }

    /**
     * Token模块统计事件
     *
     * @param event      统计名
     * @param jsonParams 事件参数
     */
    public void onAppLogEvent(String event, JSONObject jsonParams) {
        if (mTokenDepend != null) {
            mTokenDepend.onAppLogEvent(event, jsonParams);
        }
    }

    /**
     * 执行 runnable
     *
     * @param runnable runnable
     */
    public void execute(Runnable runnable) {
        // With no dependency set, the runnable is silently not run.
        if (mTokenDepend != null) {
            mTokenDepend.execute(runnable);
        }
    }

    /**
     * 执行 Alog log 日志
     */
    public void onALogEvent(int logLevel, String tag, String msg) {
        if (mTokenDepend != null) {
            // Prefixes the tag, so the tag "Token" is sent as "Alog_Token".
            mTokenDepend.onALogEvent(logLevel, ALOG_TAG + tag, msg);
        }
    }

    /**
     * 解析口令
     */
    public List<String> getClipBoardText() {
        if (mTokenDepend != null) {
            return mTokenDepend.getClipBoardText();
        }
        return null;
    }

    /**
     * 设置粘贴板内容
     *
     * @return isSuccess
     */
    public boolean setClipBoardText(CharSequence labelContent, CharSequence content, boolean showToast) {
        if (mTokenDepend != null) {
            return mTokenDepend.setClipBoardText(labelContent, content, showToast);
        }
        return false;
    }

    /**
     * 获取Host信息
     *
     * @return host
     */
    public String getHost() {
        // A null or empty host from the dependency falls back to the built-in default host.
        if (mTokenDepend != null) {
            String host = mTokenDepend.getHost();
            if (!TextUtils.isEmpty(host)) {
                return host;
            }
        }
        return "https://token-host.example";
    }

    public boolean isInit() {
        return mIsInit;
    }

    /**
     * 给url添加公参
     */
    public String addCommonParams(String url, boolean needToken) {
        // A null or empty url, or a missing dependency, returns the url unchanged.
        return mTokenDepend != null && !TextUtils.isEmpty(url) ? mTokenDepend.addCommonParams(url, needToken) : url;
    }

    /**
     * Holder class loaded only on the first `getInstance` call; the JVM's class initialisation
     * gives one instance without explicit locking.
     */
    private static final class Singleton {
        private static final TokenUnionConfigManager INSTANCE = new TokenUnionConfigManager();
    }

    /**
     * 老后端的参数信息封装
     */
    public static class OldCommonParams {

        public String actBase;

        public String actData;

        public String activityInfoStr;

        public String validKey;

        /**
         * 是否已经登录
         */
        public boolean isAppLogin;

        /**
         * Every setter writes into one shared instance, and `build` returns that same object each
         * time, so setting values after `build` changes objects that were already returned.
         */
        public static class Builder {

            private OldCommonParams oldCommonParams;

            public Builder() {
                oldCommonParams = new OldCommonParams();
            }

            public Builder setActBase(String actBase) {
                oldCommonParams.actBase = actBase;
                return this;
            }

            public Builder setActData(String actData) {
                oldCommonParams.actData = actData;
                return this;
            }

            public Builder setActivityInfoStr(String activityInfoStr) {
                oldCommonParams.activityInfoStr = activityInfoStr;
                return this;
            }

            public Builder setValidKey(String validKey) {
                oldCommonParams.validKey = validKey;
                return this;
            }

            public Builder setAppLogin(boolean appLogin) {
                oldCommonParams.isAppLogin = appLogin;
                return this;
            }

            public OldCommonParams build() {
                return oldCommonParams;
            }
        }
    }
}
