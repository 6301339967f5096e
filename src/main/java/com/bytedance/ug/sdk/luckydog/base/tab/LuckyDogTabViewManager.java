/*
 * Picks which bottom tab entry to display, if any, from the server-configured tab list, and drives
 * its icon, Lottie animation and tip bubble on a schedule. Refreshes come from init, settings
 * updates, time-jump events, flower-service rain changes and main-thread timer messages, and are
 * queued through the SDK's execute call. Each refresh reads the stored model, corrects rain times,
 * picks the current or next tab, and then either removes the view or fetches the icon. Timers
 * repost MSG_UPDATE_TAB at each start or end boundary so the display flips on time. The showing
 * and pending tab ids are shared across threads, so late icon downloads and foreground resumes act
 * only on the right tab.
 */
package com.bytedance.ug.sdk.luckydog.base.tab;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.news.common.settings.SettingsUpdateListener;
import com.bytedance.news.common.settings.api.SettingsData;
import com.bytedance.ug.sdk.luckycat.service.flower.IFlowerService;
import com.bytedance.ug.sdk.luckycat.service.flower.model.RedRainInfo;
import com.bytedance.ug.sdk.luckydog.api.util.LuckyDogTabViewUtil;
import com.bytedance.ug.sdk.luckydog.api.view.LuckyDogTabViewGroup;
import com.bytedance.ug.sdk.luckydog.base.callback.Callback;
import com.bytedance.ug.sdk.luckydog.base.callback.CallbackCenter;
import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogEventHelper;
import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager;
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogLocalStorage;
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogServerStorage;
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogSettingsManager;
import com.bytedance.ug.sdk.luckydog.base.settings.TabInfoModel;
import com.bytedance.ug.sdk.luckydog.base.time.TimeJumpEvent;
import com.bytedance.ug.sdk.luckydog.base.time.TimeManager;
import com.bytedance.ug.sdk.luckydog.base.utils.FileUtils;
import com.bytedance.ug.sdk.luckydog.base.utils.ImagePreloadManager;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;
import com.bytedance.ug.sdk.luckydog.base.utils.ResLoadManager;
import com.bytedance.ug.sdk.service.UgServiceListener;
import com.bytedance.ug.sdk.service.UgServiceMgr;
import com.bytedance.ug.sdk.tools.lifecycle.LifecycleSDK;
import com.bytedance.ug.sdk.tools.lifecycle.callback.EmptyLifecycleCallback;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The single shared instance receives app foreground and background callbacks, settings-update
 * notifications and main-looper handler messages, and all three feed the same refresh path.
 */
public class LuckyDogTabViewManager extends EmptyLifecycleCallback implements WeakHandler.IHandler, SettingsUpdateListener {

    private static final String TAG = "LuckyDogTabViewManager";
    /**
     * Handler message codes: re-run the tab refresh, show the Lottie and tip for the TabInfo
     * carried in msg.obj, and dismiss both.
     */
    private static final int MSG_UPDATE_TAB = 0;
    private static final int MSG_SHOW_LOTTIE_TIPS = 1;
    private static final int MSG_DISMISS_LOTTIE_TIPS = 2;
    /**
     * Pads each boundary delay by one second, so the refresh it triggers reads a time already past
     * the start or end it was scheduled for.
     */
    private static final long DELAY_TIME_OFFSET_MS = 1000L;

    /**
     * The tab id scheduled to appear later, and on the next line the tab id now displayed;
     * tryUpdateTabData resets both to 0 before choosing, and 0 means none. They are read from the
     * icon callback and from onEnterForeground on other threads, hence volatile.
     */
    private volatile long mWillShowTabId;
    private volatile long mShowingTabId;
    /**
     * Set by the first settings-driven refresh and never cleared here; until then icons are shown
     * without their Lottie and tips.
     */
    private boolean mHasUpdateSettings;
    /**
     * Set when the app goes to background; onEnterForeground reschedules timers only when it was
     * set.
     */
    private boolean mIsBackground;
    /**
     * Guards init against repeat calls and keeps tryUpdateTabView inert before init.
     */
    private volatile boolean mIsInit;
    /**
     * The displayed tab view, created lazily once an icon loads and set back to null when no tab
     * applies.
     */
    private LuckyDogTabViewLayout mTabView;
    /**
     * Gson JSON of the tab list last seen by checkChange, compared against to detect changed
     * settings.
     */
    private String mTabInfoListStr;
    /**
     * Red rain data from the flower service, replaced wholesale on each rain change and used to
     * correct rain start and end times.
     */
    private List<RedRainInfo> mRainInfoList = new ArrayList<>();
    /**
     * Makes tryGetFlowerRainInfo look up the service only once; the next flag makes
     * initFlowerRainList subscribe only once, after a non-null service is obtained.
     */
    private volatile boolean mInitFlowerRainInfo;
    private volatile boolean mInitFlowerService;

    /**
     * Weak handler on the main looper that dispatches to handleMsg, so all timers and Lottie or
     * tip view calls run on the main thread.
     */
    private final Handler mHandler = new WeakHandler(Looper.getMainLooper(), this);

    /**
     * Registered only when the flower service was absent at lookup; it fires once the service
     * becomes available.
     */
    private final UgServiceListener<IFlowerService> mUgServiceListener = new UgServiceListener<IFlowerService>() {
        @Override
        public void serviceChange(Class<IFlowerService> cls, IFlowerService obj) {
            LuckyDogLogger.i(TAG, "ugServiceListener is called");
            initFlowerRainList(obj);
            // 更新底tab
            if (mRainInfoList != null && !mRainInfoList.isEmpty()) {
                // Rain times can now be corrected, so redo the refresh; with an empty list nothing
                // would change.
                updateTabOnWorkerThread(false);
            }
        }
    };

    private LuckyDogTabViewManager() {
    }

    private static class Singleton {
        /**
         * Holder idiom: the instance is created on the first getInstance call, and class
         * initialisation makes that creation thread-safe.
         */
        private static final LuckyDogTabViewManager INSTANCE = new LuckyDogTabViewManager();
    }

    public static LuckyDogTabViewManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Synchronized together with the mIsInit flag so that concurrent callers register listeners
     * only once. The host opt-out check runs first, so a forbidden tab view never sets mIsInit and
     * tryUpdateTabView stays inert.
     */
    public synchronized void init() {
        if (LuckyDogSDKConfigManager.getInstance().isForbidTabView()) {
            LuckyDogLogger.i(TAG, "init(); 宿主设置禁用底tab");
            return;
        }
        if (mIsInit) {
            return;
        }
        mIsInit = true;
        LuckyDogLogger.i(TAG, "init() is called");
        // A jump in the SDK clock invalidates the scheduled delays, so the schedule is recomputed
        // from scratch.
        CallbackCenter.register(new Callback<TimeJumpEvent>() {
            @Override
            public void onCall(TimeJumpEvent event) {
                LuckyDogLogger.i(TAG, "TimeJumpEvent() event.intervalDiff = " + event.intervalDiff);
                updateTabOnWorkerThread(false);
            }
        });
        // The initial refresh is not treated as a settings update, so it shows only the icon,
        // without Lottie or tips.
        updateTabOnWorkerThread(false);
        // Later settings changes arrive through onSettingsUpdate, and app lifecycle changes
        // through onEnterForeground and onEnterBackground.
        LuckyDogSettingsManager.registerListener(this, false);
        LifecycleSDK.registerAppLifecycleCallback(this);
    }

    /**
     * Queues a refresh on the SDK executor. Triggers that are not settings updates always refresh.
     * Settings updates refresh only when the serialized list changed or some entry carries tip
     * content or a Lottie URL. Because of short-circuit evaluation, checkChange runs and updates
     * its cached JSON only for settings updates.
     */
    private void updateTabOnWorkerThread(boolean isFromUpdateSettings) {
        LuckyDogSDKConfigManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Reads the stored model fresh each time, so the decision uses the latest server
                // settings.
                TabInfoModel tabInfoModel = LuckyDogServerStorage.getTabInfoModel();
                if (!isFromUpdateSettings || checkChange(tabInfoModel) || hasTipsInfo(tabInfoModel)
                        || hasLottieInfo(tabInfoModel)) {
                    LuckyDogLogger.i(TAG, "tryUpdateTabData(), isFromUpdateSettings: " + isFromUpdateSettings);
                    tryUpdateTabData(tabInfoModel, isFromUpdateSettings);
                }
            }
        });
    }

    /**
     * Synchronized so refreshes never interleave their id resets, rain corrections and view
     * updates.
     */
    private synchronized void tryUpdateTabData(TabInfoModel tabInfoModel, boolean isFromUpdateSettings) {
        LuckyDogLogger.i(TAG, "tryUpdateTabData() is called;");
        // Clears both ids first, so the id check discards any icon download still in flight for an
        // earlier decision.
        mWillShowTabId = 0L;
        mShowingTabId = 0L;
        if (isFromUpdateSettings) {
            mHasUpdateSettings = true;
        }

        // Must run before selection, because it may rewrite rain start and end times in place on
        // the model's entries.
        handleRainConf(tabInfoModel.getTabInfoList());
        // Returns the tab showing now, else the nearest upcoming one, else null.
        TabInfoModel.TabInfo currentTabInfo = getCurrentTabInfo(tabInfoModel);
        if (currentTabInfo == null) {
            tryUpdateTabView(null);
            LuckyDogLogger.i(TAG, "tryUpdateTabData(); tabInfo == null");
            return;
        }
        long currentTimeMillis = TimeManager.inst().getCurrentTimeStamp();
        // 在展示时间之前，延时展示
        if (currentTimeMillis < currentTabInfo.getStartTimeMs()) {
            // Example: start 10000 and now 4000 give 10000 - 4000 + 1000 = 7000 ms; the timer
            // re-enters this method, which then finds the tab inside its window.
            long tabShowDelayTime = currentTabInfo.getStartTimeMs() - currentTimeMillis + DELAY_TIME_OFFSET_MS;
            LuckyDogLogger.i(TAG, "tryUpdateTabData(); 延时" + tabShowDelayTime + "ms展示");
            // Recorded so onEnterForeground can reschedule this start; the current view is removed
            // until then.
            mWillShowTabId = currentTabInfo.getTabId();
            // 延时展示
            postDelayUpdateTab(tabShowDelayTime);
            // 先移除当前底tab
            tryUpdateTabView(null);
        } else if (currentTabInfo.getStartTimeMs() <= currentTimeMillis
                && currentTimeMillis < currentTabInfo.getEndTimeMs()) {
            // 在展示时间内，展示tab后，延时删除
            mShowingTabId = currentTabInfo.getTabId();
            // 立即展示tab
            tryUpdateTabView(currentTabInfo);
            // Example: end 60000 and now 50000 give 11000 ms; that refresh then finds this tab
            // expired and removes it or moves on to the next one.
            long tabDismissDelayTime = currentTabInfo.getEndTimeMs() - currentTimeMillis + DELAY_TIME_OFFSET_MS;
            LuckyDogLogger.i(TAG, "tryUpdateTabData(); 在展示时间，延时" + tabDismissDelayTime + "ms结束");
            postDelayUpdateTab(tabDismissDelayTime);
        } else {
            // Reached when the chosen tab's end has already passed by the time the clock is read
            // again here.
            LuckyDogLogger.i(TAG, "tryUpdateTabData(); 过了时间了，回调空");
            tryUpdateTabView(null);
        }
    }

    /**
     * Drops any pending refresh before posting, so at most one MSG_UPDATE_TAB timer is outstanding
     * and the latest schedule wins.
     */
    private void postDelayUpdateTab(long delay) {
        mHandler.removeMessages(MSG_UPDATE_TAB);
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TAB, delay);
    }

    /**
     * Rain tabs go through the rain window checks; other tabs queue their Lottie and tips
     * immediately.
     */
    private void tryShowLottieAndTips(TabInfoModel.TabInfo tabInfo) {
        if (tabInfo == null) {
            LuckyDogLogger.i(TAG, "tabInfo is null");
            return;
        }

        if (isRainTab(tabInfo.getRainConf())) {
            checkRainTab(tabInfo);
        } else {
            showLottieAndTips(tabInfo, 0L);
        }
    }

    /**
     * Schedules or dismisses the rain Lottie and tips from the rain window. Rain times still
     * awaiting correction are not used, so whatever is shown is dismissed instead.
     */
    private void checkRainTab(TabInfoModel.TabInfo tabInfo) {
        LuckyDogLogger.i(TAG, "checkRainTab() called, rainId = " + tabInfo.getRainConf().getRainId());
        if (tabInfo.getRainConf().isNeedTimeCorrection()) {
            LuckyDogLogger.i(TAG, "rain need time correction or has compete");
            mHandler.sendEmptyMessage(MSG_DISMISS_LOTTIE_TIPS);
            return;
        }
        // 清空待展示的消息
        mHandler.removeMessages(MSG_SHOW_LOTTIE_TIPS);
        // Pending show messages were removed just above, so repeated checks replace delayed shows
        // instead of stacking them.
        long currentTime = TimeManager.inst().getCurrentTimeStamp();
        // Display starts preheatDuration seconds before the rain. Example: rain start 100000,
        // preheat 30 and now 50000 give 100000 - 30000 - 50000 = 20000 ms.
        long showDelayMs = tabInfo.getRainConf().getRainStartTimeMs() - tabInfo.getRainConf().getPreheatDuration() * 1000L - currentTime;
        if (showDelayMs > 0) {
            LuckyDogLogger.i(TAG, "delay to show rain tab, time interval = " + showDelayMs);
            mHandler.sendEmptyMessage(MSG_DISMISS_LOTTIE_TIPS);
            // Hides whatever is showing now and shows this tab's content when preheat begins.
            showLottieAndTips(tabInfo, showDelayMs);
        } else if (currentTime < tabInfo.getRainConf().getRainEndTimeMs()) {
            // Inside the preheat or rain window, so it shows at once.
            LuckyDogLogger.i(TAG, "ready to show rain lottie and tips");
            showLottieAndTips(tabInfo, 0L);
        } else {
            LuckyDogLogger.i(TAG, "rain is over");
            mHandler.sendEmptyMessage(MSG_DISMISS_LOTTIE_TIPS);
        }
    }

    /**
     * Posts the tab itself as msg.obj for handleMsg; even a delay of 0 runs later, on the main
     * thread.
     */
    private void showLottieAndTips(TabInfoModel.TabInfo tabInfo, long delayTime) {
        Message msg = Message.obtain();
        msg.what = MSG_SHOW_LOTTIE_TIPS;
        msg.obj = tabInfo;
        mHandler.sendMessageDelayed(msg, delayTime);
    }

    /**
     * Runs on the main thread from handleMsg; without a Lottie URL, any animation already shown is
     * dismissed.
     */
    private void showLottieView(TabInfoModel.TabInfo tabInfo) {
        LuckyDogLogger.i(TAG, "showLottieView() called");
        if (tabInfo == null || tabInfo.getLottieConf() == null
                || TextUtils.isEmpty(tabInfo.getLottieConf().getLottieUrl())) {
            LuckyDogLogger.i(TAG, "tabInfo lottie is null");
            if (mTabView != null) {
                mTabView.dismissLottieView(false);
            }
            return;
        }

        // The rain Lottie is sent on every call, with the main and preheat animations resolved to
        // local paths that are null when not available locally.
        if (isRainTab(tabInfo.getRainConf())) {
            // 红包雨动画
            String rainLottieLocalPath = getLottieLocalPath(tabInfo.getLottieConf().getLottieUrl());
            String preheatLottieLocalPath = getLottieLocalPath(tabInfo.getRainConf().getPreheatLottieUrl());
            LuckyDogLogger.i(TAG, "rainLottieLocalPath : " + rainLottieLocalPath + ", preheatLottieLocalPath : " + preheatLottieLocalPath);

            if (mTabView != null) {
                mTabView.showRainLottie(parseRainLottieBean(tabInfo, rainLottieLocalPath, preheatLottieLocalPath));
            }
        } else {
            // Skips ordinary tabs whose Lottie LuckyDogLocalStorage reports as already shown.
            if (LuckyDogLocalStorage.hasShownLottie(tabInfo.getTabId())) {
                LuckyDogLogger.i(TAG, "lottie tabId has shown");
                return;
            }

            String lottieLocalPath = getLottieLocalPath(tabInfo.getLottieConf().getLottieUrl());
            LuckyDogLogger.i(TAG, "lottieLocalPath : " + lottieLocalPath);

            if (mTabView != null) {
                mTabView.playLottie(parseLottieBean(tabInfo, lottieLocalPath));
            }
        }
    }

    /**
     * Maps a Lottie URL to a local Gecko resource path and returns it only when the images
     * directory next to the JSON exists; any missing piece yields null.
     */
    private String getLottieLocalPath(String lottieUrl) {
        if (TextUtils.isEmpty(lottieUrl)) {
            return null;
        }
        String lottieLocalPath = ResLoadManager.getGeckoResPath(lottieUrl);
        LuckyDogLogger.i(TAG, "lottieLocalPath is " + lottieLocalPath);

        if (TextUtils.isEmpty(lottieLocalPath)) {
            return null;
        }
        String lottieImageDirectoryPath = getLottieImagesDir(lottieLocalPath);
        if (FileUtils.INSTANCE.isFileExists(lottieImageDirectoryPath)) {
            return lottieLocalPath;
        }
        return null;
    }

    /**
     * @param jsonFilePath = path/lottie.json
     * @return path/images/
     * 失败返回null
     */
    public String getLottieImagesDir(String jsonFilePath) {
        // Example: "res/anim/lottie.json" has its last slash at index 8, giving
        // "res/anim/images/". Paths that do not end in .json, have no slash, or whose last slash
        // is at index 0 return null.
        if (!TextUtils.isEmpty(jsonFilePath) && jsonFilePath.endsWith(".json")) {
            int index = jsonFilePath.lastIndexOf("/");
            if (index > 0) {
                return jsonFilePath.substring(0, index) + "/images/";
            }
        }
        return null;
    }

    private void showTips(TabInfoModel.TabInfo tabInfo) {
        LuckyDogLogger.i(TAG, "showTips() called");
        // Rain tips may have empty content, because their countdown texts come from the rain
        // config. Ordinary tips need both a background and content; otherwise any tip already
        // shown is hidden.
        if (tabInfo == null || tabInfo.getTipConf() == null || TextUtils.isEmpty(tabInfo.getTipConf().getBackgroundUrl())
                || (!isRainTab(tabInfo.getRainConf()) && TextUtils.isEmpty(tabInfo.getTipConf().getContent()))) {
            LuckyDogLogger.i(TAG, "tips background or content is null");
            // 隐藏已展示的提示
            if (mTabView != null) {
                mTabView.dismissTips();
            }
            return;
        }

        // 下载背景图片
        ImagePreloadManager.getInstance().fetchImage(tabInfo.getTipConf().getBackgroundUrl(), true, new ImagePreloadManager.Callback() {
            @Override
            public void onSuccess(final String filePath) {
                LuckyDogLogger.i(TAG, "download tip background success");
                // Rain tabs get the countdown tip bean and others the plain one; both carry the
                // decoded background, which BitmapFactory returns as null if the file cannot be
                // decoded.
                if (mTabView != null) {
                    if (isRainTab(tabInfo.getRainConf())) {
                        mTabView.showRainTips(parseRainTipsBean(tabInfo, BitmapFactory.decodeFile(filePath)));
                    } else {
                        mTabView.showTips(parseTipsBean(tabInfo, BitmapFactory.decodeFile(filePath)));
                    }
                }
            }

            @Override
            public void onError() {
                LuckyDogLogger.i(TAG, "download tip background error");
                // Only a failure event is reported; no tip is shown, and any earlier tip is left
                // as it is.
                LuckyDogEventHelper.sendTipsShowEvent(tabInfo.getTabId(), "fail");
            }
        });
    }

    /**
     * A tab counts as a rain tab only when it has a rain config whose id is positive.
     */
    private boolean isRainTab(TabInfoModel.TabInfo.RainConf rainConf) {
        return rainConf != null && rainConf.getRainId() > 0;
    }

    /**
     * 根据拉出来的配置判断数据是否有变化
     *
     * @param newTabInfoModel 最新拉出来的tab配置信息
     * @return 数据有变化返回true
     */
    private boolean checkChange(TabInfoModel newTabInfoModel) {
        // If serialization fails, result stays null and is handled like an empty list.
        String result = null;
        try {
            result = new Gson().toJson(newTabInfoModel.getTabInfoList());
        } catch (Exception e) {
            LuckyDogLogger.e(TAG, "checkChange(), " + e.getMessage());
        }
        if (TextUtils.isEmpty(result) || "[]".equals(result)) {
            // Empty new data counts as a change only if the cached list was non-empty, and the
            // empty result is then cached. Example: cached "[{...}]" and new "[]" return true, and
            // a second "[]" returns false.
            boolean res = !TextUtils.isEmpty(mTabInfoListStr) && !"[]".equals(mTabInfoListStr);
            if (res) {
                mTabInfoListStr = result;
            }
            LuckyDogLogger.i(TAG, "checkChange() " + "新数据为空" + "，res = " + res);
            return res;
        }

        // Any textual difference in the JSON, reordering included, counts as a change and becomes
        // the new cache.
        if (!result.equals(mTabInfoListStr)) {
            mTabInfoListStr = result;
            LuckyDogLogger.i(TAG, "checkChange() 有新数据更新，返回true");
            return true;
        }
        LuckyDogLogger.i(TAG, "checkChange() 相等返回false");
        return false;
    }

    /**
     * True if any entry has non-empty tip text, which makes every settings update trigger a
     * refresh.
     */
    private boolean hasTipsInfo(TabInfoModel tabInfoModel) {
        List<TabInfoModel.TabInfo> tabInfoList = tabInfoModel.getTabInfoList();
        if (tabInfoList != null) {
            for (TabInfoModel.TabInfo tabInfo : tabInfoList) {
                if (tabInfo == null || tabInfo.getTipConf() == null) {
                    continue;
                }
                if (!TextUtils.isEmpty(tabInfo.getTipConf().getContent())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True if any entry has a non-empty Lottie URL, with the same effect on settings updates as
     * tip text.
     */
    private boolean hasLottieInfo(TabInfoModel tabInfoModel) {
        List<TabInfoModel.TabInfo> tabInfoList = tabInfoModel.getTabInfoList();
        if (tabInfoList != null) {
            for (TabInfoModel.TabInfo tabInfo : tabInfoList) {
                if (tabInfo == null || tabInfo.getLottieConf() == null) {
                    continue;
                }
                if (!TextUtils.isEmpty(tabInfo.getLottieConf().getLottieUrl())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onSettingsUpdate(SettingsData settings) {
        LuckyDogLogger.i(TAG, "onSettingsUpdate()，检查更新底Tab");
        // Marks this refresh as settings-driven, which enables Lottie and tips on later icon
        // loads.
        updateTabOnWorkerThread(true);
    }

    /**
     * Example with now 5000: entries [start 8000], [start 6000] and [start 1000, end 4000] pick
     * the second, which is 1000 ms away. An entry with start <= 5000 < end would be returned at
     * once. Ties keep the earlier index, and expired entries are skipped.
     */
    private synchronized TabInfoModel.TabInfo getCurrentTabInfo(TabInfoModel tabInfoModel) {
        if (tabInfoModel == null || tabInfoModel.getTabInfoList() == null
                || tabInfoModel.getTabInfoList().size() <= 0) {
            return null;
        }

        List<TabInfoModel.TabInfo> tabInfoList = tabInfoModel.getTabInfoList();
        if (tabInfoList != null && tabInfoList.size() > 0) {
            int targetIndex = -1;
            long timeInterval = Long.MAX_VALUE;
            for (int i = 0; i < tabInfoList.size(); i++) {
                TabInfoModel.TabInfo tabInfo = tabInfoList.get(i);
                if (tabInfo == null) {
                    continue;
                }
                // The clock is read once per entry, so entries in one pass can be compared against
                // slightly different times.
                long currentTimeMillis = TimeManager.inst().getCurrentTimeStamp();
                // 正在展示的，直接返回
                if (tabInfo.getStartTimeMs() <= currentTimeMillis
                        && currentTimeMillis < tabInfo.getEndTimeMs()) {
                    return tabInfo;
                // 将要展示的，找到最近的
                } else if (currentTimeMillis < tabInfo.getStartTimeMs()) {
                    if (timeInterval > tabInfo.getStartTimeMs() - currentTimeMillis) {
                        timeInterval = tabInfo.getStartTimeMs() - currentTimeMillis;
                        targetIndex = i;
                    }
                }
            }

            if (targetIndex >= 0) {
                return tabInfoList.get(targetIndex);
            }
        }
        return null;
    }

    /**
     * Corrects rain times in place on the list's own RainConf objects, using flower-service data
     * matched by id string. A blocked entry (block == 1) still ends the search but leaves the rain
     * needing correction.
     */
    private List<TabInfoModel.TabInfo> handleRainConf(List<TabInfoModel.TabInfo> tabInfoList) {
        if (tabInfoList != null && tabInfoList.size() > 0) {
            for (TabInfoModel.TabInfo tabInfo : tabInfoList) {
                if (tabInfo == null) {
                    continue;
                }
                TabInfoModel.TabInfo.RainConf rainConf = tabInfo.getRainConf();
                if (!isRainTab(rainConf)) {
                    continue;
                }
                if (rainConf.isNeedTimeCorrection()) {
                    LuckyDogLogger.i(TAG, "handleRainConf(), rainId = " + rainConf.getRainId() + ", need time correction");
                    // Starts the flower-service subscription the first time it is needed; until
                    // data arrives, the rain stays uncorrected.
                    tryGetFlowerRainInfo();
                    if (mRainInfoList != null && !mRainInfoList.isEmpty()) {
                        for (RedRainInfo redRainInfo : mRainInfoList) {
                            if (String.valueOf(rainConf.getRainId()).equals(redRainInfo.getId())) {
                                if (redRainInfo.getBlock() != 1) {
                                    rainConf.setRainStartTimeMs(redRainInfo.getStartTime());
                                    rainConf.setRainEndTimeMs(redRainInfo.getEndTime());
                                    rainConf.setNeedTimeCorrection(false);
                                }
                                LuckyDogLogger.i(TAG, "handleRainConf(), complete time correction");
                                break;
                            }
                        }
                    }
                }

            }
        }
        return tabInfoList;
    }

    /**
     * Runs once. If the service is not yet available, it waits through mUgServiceListener, and
     * initFlowerRainList returns at once for the null service.
     */
    private void tryGetFlowerRainInfo() {
        if (!mInitFlowerRainInfo) {
            mInitFlowerRainInfo = true;
            LuckyDogLogger.i(TAG, "tryGetFlowerRainInfo(), mInitFlowerRainInfo = false");
            IFlowerService iService = UgServiceMgr.get(IFlowerService.class);
            if (iService == null) {
                LuckyDogLogger.i(TAG, "tryGetFlowerRainInfo(), UgServiceMgr.addListener(IFlowerService.class)");
                UgServiceMgr.addListener(IFlowerService.class, mUgServiceListener);
            }
            initFlowerRainList(iService);
        }
    }

    /**
     * Subscribes once to a non-null service: it stops waiting for the service, registers for rain
     * changes that replace the list and queue a refresh, then loads the current list.
     */
    private synchronized void initFlowerRainList(IFlowerService iService) {
        if (mInitFlowerService) {
            return;
        }
        if (iService == null) {
            return;
        }
        mInitFlowerService = true;
        // The service is now in hand, so the availability listener is no longer needed.
        UgServiceMgr.removeListener(mUgServiceListener);
        iService.addRedRainChangeListener(() -> {
            mRainInfoList = iService.getAllRedRainList();
            LuckyDogLogger.i(TAG, "initFlowerRainList(), RedRainChangeListener, mRainInfoList = " + mRainInfoList.toString());
            // 更新底tab
            updateTabOnWorkerThread(false);
            return null;
        });
        // Loads the initial list right away, so the refresh in progress can correct times without
        // waiting for a change event.
        mRainInfoList = iService.getAllRedRainList();
        LuckyDogLogger.i(TAG, "initFlowerRainList(), mRainInfoList = " + mRainInfoList.toString());
    }

    /**
     * Removes the view or starts an icon download for the tab. It is synchronized and is
     * re-entered from tryUpdateTabData under the same lock.
     */
    private synchronized void tryUpdateTabView(final TabInfoModel.TabInfo tabInfo) {
        if (!mIsInit) {
            return;
        }
        LuckyDogLogger.i(TAG, "doUpdateTabView() is called");
        if (tabInfo == null || tabInfo.getTabConf() == null || TextUtils.isEmpty(tabInfo.getTabConf().getIconUrl())) {
            // Also runs when only a cached tab is showing without a live view, so that tab is
            // dismissed and reported too.
            if (mTabView != null || LuckyDogTabViewUtil.getInstance().isShowCacheTab()) {
                mTabView = null;
                LuckyDogLogger.i(TAG, "doUpdateTabView() 移出底tab");
                LuckyDogTabStatusManager.getInstance().updateTabView(null);
                LuckyDogEventHelper.sendTabDismissEvent(tabInfo == null ? 0L : tabInfo.getTabId(), TimeManager.inst().getCurrentTimeStamp());
            }
            // Clears the cached tab data on every removal path, even when nothing was shown.
            LuckyDogTabViewUtil.getInstance().cacheTabData("", "", 0L, "");
            return;
        }
        // Reports the intent to show before the icon download; the download's outcome is reported
        // separately.
        LuckyDogEventHelper.onTabPrepareShowEvent(tabInfo.getTabId());
        ImagePreloadManager.getInstance().fetchImage(tabInfo.getTabConf().getIconUrl(), true, new ImagePreloadManager.Callback() {
            @Override
            public void onSuccess(String filePath) {
                // Decoding happens before the lock is taken, so file I/O does not block refreshes.
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                // Under the manager's lock, so an update that changes the ids cannot run between the
                // check below and setting the view.
                synchronized (LuckyDogTabViewManager.this) {
                    if (bitmap != null) {
                        // 当前没有正在展示的tab，或正在展示的不是这个tab时不再设置
                        if (mShowingTabId == 0 || mShowingTabId != tabInfo.getTabId()) {
                            // Drops a download that finished after a refresh reset or changed the
                            // showing id, for example when the tab expired in the meantime.
                            return;
                        }
                        LuckyDogLogger.i(TAG, "doUpdateTabView() 设置底tab图片");
                        try {
                            String tabName = tabInfo.getTabConf().getIconContent();
                            // The view is created on the first successful icon and registered with
                            // the status manager; when the icon content name changes, it is
                            // renamed and registered again.
                            if (mTabView == null) {
                                mTabView = new LuckyDogTabViewLayout(LuckyDogSDKConfigManager.getInstance().getAppContext());
                                mTabView.setTabName(tabName);
                                LuckyDogTabStatusManager.getInstance().updateTabView(mTabView);
                                LuckyDogLogger.i(TAG, "doUpdateTabView() 添加底tab");
                            } else if (!mTabView.getTabName().equals(tabName)) {
                                // tabName发生变化，需要重新设置，更新
                                mTabView.setTabName(tabName);
                                LuckyDogTabStatusManager.getInstance().updateTabView(mTabView);
                                LuckyDogLogger.i(TAG, "doUpdateTabView() tabName change");
                            }
                            if (mTabView != null) {
                                mTabView.setImageBitmap(filePath, bitmap, tabInfo.getTabConf().getIconSize());
                                // Caches the icon path, name, end time and size, the counterpart
                                // of the empty values written on removal.
                                LuckyDogTabViewUtil.getInstance().cacheTabData(filePath, tabName, tabInfo.getEndTimeMs(), tabInfo.getTabConf().getIconSize());
                                LuckyDogEventHelper.onTabShowEvent(tabInfo.getTabId());
                                // update settings时才显示lottie动画和气泡
                                if (mHasUpdateSettings) {
                                    // Lottie and tips follow only after some settings update has
                                    // run a refresh.
                                    tryShowLottieAndTips(tabInfo);
                                }
                            }
                        } catch (Exception e) {
                            // Any failure while building or updating the view is logged and
                            // swallowed, which can leave the icon unset.
                            LuckyDogLogger.e(TAG, "update tabview crash: " + e.toString());
                        }
                    } else {
                        // A null bitmap means the downloaded file could not be decoded.
                        LuckyDogEventHelper.onTabFailEvent(tabInfo.getTabId(), "bitmap decode failed: " + filePath);
                    }
                }
            }

            @Override
            public void onError() {
                LuckyDogEventHelper.onTabFailEvent(tabInfo.getTabId(), "fetch icon failed: " + tabInfo.getTabConf().getIconUrl());
                LuckyDogLogger.e(TAG, "doUpdateTabView() 图片加载失败，url = " + tabInfo.getTabConf().getIconUrl());
            }
        });
    }

    /**
     * Returns null when no tab view is displayed.
     */
    public LuckyDogTabViewGroup getTabView() {
        return mTabView;
    }

    /**
     * Copies the tip settings and the downloaded background into the bean; returns null when there
     * is no tip config.
     */
    private TabTipsBean parseTipsBean(TabInfoModel.TabInfo tabInfo, Bitmap bitmap) {
        if (tabInfo == null || tabInfo.getTipConf() == null) {
            return null;
        }
        TabTipsBean tabTipsBean = new TabTipsBean();
        tabTipsBean.setTipsId(tabInfo.getTabId());
        tabTipsBean.setContent(tabInfo.getTipConf().getContent());
        tabTipsBean.setContentColor(tabInfo.getTipConf().getContentColor());
        tabTipsBean.setContentSize(tabInfo.getTipConf().getContentSize());
        tabTipsBean.setBackgroundBitMap(bitmap);
        tabTipsBean.setShowDurationMs(tabInfo.getTipConf().getShowDurationMs());
        tabTipsBean.setDisappearTapped(tabInfo.getTipConf().isDisappearTapped());
        tabTipsBean.setFrame(tabInfo.getTipConf().getFrame());
        return tabTipsBean;
    }

    private TabLottieBean parseLottieBean(TabInfoModel.TabInfo tabInfo, String filePath) {
        if (tabInfo == null || tabInfo.getLottieConf() == null) {
            return null;
        }
        TabLottieBean tabLottieBean = new TabLottieBean();
        tabLottieBean.setTabId(tabInfo.getTabId());
        tabLottieBean.setLottiePath(filePath);
        tabLottieBean.setIsRepeat(tabInfo.getLottieConf().isRepeat());
        tabLottieBean.setClickDisappear(tabInfo.getLottieConf().isClickDisappear());
        return tabLottieBean;
    }

    /**
     * Fixes the show duration at 0 and turns tap-to-dismiss off, then derives the reminder times
     * from the rain window.
     */
    private TabRainTipsBean parseRainTipsBean(TabInfoModel.TabInfo tabInfo, Bitmap bitmap) {
        if (tabInfo == null || tabInfo.getTipConf() == null) {
            return null;
        }
        TabRainTipsBean tabTipsBean = new TabRainTipsBean();
        tabTipsBean.setTipsId(tabInfo.getTabId());
        tabTipsBean.setContent(tabInfo.getTipConf().getContent());
        tabTipsBean.setContentColor(tabInfo.getTipConf().getContentColor());
        tabTipsBean.setContentSize(tabInfo.getTipConf().getContentSize());
        tabTipsBean.setBackgroundBitMap(bitmap);
        tabTipsBean.setShowDurationMs(0L);
        tabTipsBean.setDisappearTapped(false);
        tabTipsBean.setFrame(tabInfo.getTipConf().getFrame());
        tabTipsBean.setStartTimeStampMs(tabInfo.getRainConf().getRainStartTimeMs());
        tabTipsBean.setEndTimeStampMs(tabInfo.getRainConf().getRainEndTimeMs());
        // Reminder times are set only for positive countdowns. Example: rain end 600000 with
        // endCountdownMin 5 gives 600000 - 5 * 60 * 1000 = 300000, and endCountdownSecond 10 gives
        // 590000.
        if (tabInfo.getRainConf().getStartCountdownSecond() > 0) {
            tabTipsBean.setStartSecRemindTimeStampMs(tabTipsBean.getStartTimeStampMs() - tabInfo.getRainConf().getStartCountdownSecond() * 1000L);
        }
        if (tabInfo.getRainConf().getEndCountdownMin() > 0) {
            tabTipsBean.setEndMinRemindTimeStampMs(tabTipsBean.getEndTimeStampMs() - tabInfo.getRainConf().getEndCountdownMin() * 60 * 1000L);
        }
        if (tabInfo.getRainConf().getEndCountdownSecond() > 0) {
            tabTipsBean.setEndSecRemindTimeStampMs(tabTipsBean.getEndTimeStampMs() - tabInfo.getRainConf().getEndCountdownSecond() * 1000L);
        }
        tabTipsBean.setPreheatTips(tabInfo.getRainConf().getPreheatTipContent());
        tabTipsBean.setStartSecRemindTips(tabInfo.getRainConf().getStartCountdownTip());
        tabTipsBean.setEndMinRemindTips(tabInfo.getRainConf().getEndCountdownMinTip());
        tabTipsBean.setEndSecRemindTips(tabInfo.getRainConf().getEndCountdownSecondTip());
        return tabTipsBean;
    }

    /**
     * The third argument receives the preheat animation's local path, stored through
     * setPreheatLottieUrl; rain animations always repeat and never disappear on click.
     */
    private TabRainLottieBean parseRainLottieBean(TabInfoModel.TabInfo tabInfo, String rainFilePath, String preheatLottieUrl) {
        if (tabInfo == null || tabInfo.getRainConf() == null) {
            return null;
        }
        TabRainLottieBean tabRainLottieBean = new TabRainLottieBean();
        tabRainLottieBean.setStartTimeStampMs(tabInfo.getRainConf().getRainStartTimeMs());
        tabRainLottieBean.setEndTimeStampMs(tabInfo.getRainConf().getRainEndTimeMs());
        tabRainLottieBean.setPreheatLottieUrl(preheatLottieUrl);
        tabRainLottieBean.setTabId(tabInfo.getTabId());
        tabRainLottieBean.setLottiePath(rainFilePath);
        tabRainLottieBean.setIsRepeat(true);
        tabRainLottieBean.setClickDisappear(false);
        return tabRainLottieBean;
    }

    /**
     * Main-thread dispatcher for the three message codes; the refresh itself is sent back to the
     * executor.
     */
    @Override
    public void handleMsg(Message msg) {
        if (msg == null) {
            return;
        }
        if (msg.what == MSG_UPDATE_TAB) {
            LuckyDogLogger.i(TAG, "handleMsg MSG_UPDATE_TAB");
            updateTabOnWorkerThread(false);
        } else if (msg.what == MSG_SHOW_LOTTIE_TIPS) {
            LuckyDogLogger.i(TAG, "handleMsg MSG_TAB_RAIN");
            // Both read the tab carried in msg.obj, the Lottie first and then the tips.
            showLottieView((TabInfoModel.TabInfo) msg.obj);
            showTips((TabInfoModel.TabInfo) msg.obj);
        } else if (msg.what == MSG_DISMISS_LOTTIE_TIPS) {
            LuckyDogLogger.i(TAG, "handleMsg MSG_DISMISS_LOTTIE_TIPS");
            if (mTabView != null) {
                mTabView.dismissLottieAndTips();
            }
        }
    }

    /**
     * Acts only on a return from background, and only while a tab is showing or pending; it then
     * rebuilds the boundary timer from the stored model on the executor.
     */
    @Override
    public void onEnterForeground(Activity lastResumedActivity) {
        LuckyDogLogger.i(TAG, "onEnterForeground()，检测底tab更新");
        // 进入前台要更新tab状态
        if (mIsBackground) {
            mIsBackground = false;
            if (mShowingTabId > 0 || mWillShowTabId > 0) {
                LuckyDogSDKConfigManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        List<TabInfoModel.TabInfo> tabInfoList = LuckyDogServerStorage.getTabInfoModel().getTabInfoList();
                        if (tabInfoList != null) {
                            long currentTimeMillis = TimeManager.inst().getCurrentTimeStamp();
                            for (TabInfoModel.TabInfo tabInfo : tabInfoList) {
                                if (tabInfo == null) {
                                    continue;
                                }
                                // If the showing tab is still inside its window, re-arm the end
                                // timer and re-run the rain check; if it is past its end, refresh
                                // now.
                                if (mShowingTabId == tabInfo.getTabId()) {
                                    if (currentTimeMillis < tabInfo.getEndTimeMs()) {
                                        postDelayUpdateTab(tabInfo.getEndTimeMs() - currentTimeMillis + DELAY_TIME_OFFSET_MS);
                                        if (isRainTab(tabInfo.getRainConf())) {
                                            checkRainTab(tabInfo);
                                        }
                                    } else {
                                        postDelayUpdateTab(0);
                                    }
                                    return;
                                } else if (mWillShowTabId == tabInfo.getTabId()) {
                                    // For the pending tab, re-arm the start timer, or refresh now
                                    // if its start has passed.
                                    if (currentTimeMillis < tabInfo.getStartTimeMs()) {
                                        postDelayUpdateTab(tabInfo.getStartTimeMs() - currentTimeMillis + DELAY_TIME_OFFSET_MS);
                                    } else {
                                        postDelayUpdateTab(0);
                                    }
                                    return;
                                }
                            }
                        }
                        // Reached when the list is null or neither id is found in it, so refresh
                        // immediately.
                        postDelayUpdateTab(0);
                    }
                });
            }
        }
    }

    @Override
    public void onEnterBackground(Activity lastResumedActivity) {
        LuckyDogLogger.i(TAG, "onEnterBackground() is called");
        // Only records the state; no pending timer is cancelled here.
        mIsBackground = true;
    }
}
