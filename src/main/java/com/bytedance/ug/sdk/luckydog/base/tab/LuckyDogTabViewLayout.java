/*
 * Shows a Lottie animation over the tab icon and a text tip bubble beside it, and runs a timed
 * rain event by posting messages to a main-looper handler. showRainLottie and showRainTips compare
 * the TimeManager clock with the bean timestamps, pick a phase and post a message. handleMsg then
 * updates the view for that phase and reposts the next step, and MSG_END_RAIN_PERIOD dismisses
 * both the lottie and the tip. While the window is hidden, one lottie bean and one tip bean are
 * held and replayed when it becomes visible. initView looks up the views, so it has to run before
 * any other call.
 */
package com.bytedance.ug.sdk.luckydog.base.tab;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.LottieListener;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.ug.sdk.luckydog.api.view.LuckyDogTabViewGroup;
import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogEventHelper;
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogLocalStorage;
import com.bytedance.ug.sdk.luckydog.base.time.TimeManager;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;
import com.ss.android.ugc.aweme.luckydog.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Implements WeakHandler.IHandler so that mHandler delivers the rain messages to handleMsg.
 */
class LuckyDogTabViewLayout extends LuckyDogTabViewGroup implements WeakHandler.IHandler {
    private static final String TAG = "LuckyDogTabViewLayout";
    /**
     * Codes for mHandler. The rain lottie path posts 1002 and 1005, and the rain tips path posts
     * the reminder codes and 1005, so each entry point can remove only its own queued steps before
     * scheduling new ones.
     */
    private static final int MSG_RAIN_PREHEAT_PERIOD  = 1000; // 降雨前预热period
    private static final int MSG_START_SEC_REMIND_PERIOD = 1001; //降雨前秒级提醒的period
    private static final int MSG_START_RAIN_PERIOD = 1002; // 降雨中period
    private static final int MSG_END_MIN_REMIND_PERIOD = 1003; //降雨结束前分钟级提醒的period
    private static final int MSG_END_SEC_REMIND_PERIOD = 1004; // 降雨结束前秒级提醒的period
    private static final int MSG_END_RAIN_PERIOD = 1005; // 降雨结束

    private TextView mTvTips;
    private LottieAnimationView mLottieView;

    public LuckyDogTabViewLayout(Context context) {
        super(context);
    }
    /**
     * At most one bean of each kind waits while the window is hidden. A later call replaces it,
     * and the dismiss methods clear it.
     */
    private TabLottieBean mPendingLottieBean;
    private TabTipsBean mPendingTipsBean;
    
    /**
     * The rain messages and the tip timeout both run on the main looper, so they touch the views
     * on the UI thread.
     */
    private Handler mHandler = new WeakHandler(Looper.getMainLooper(), this);

    /**
     * Starts true, so calls made before the first visibility callback show at once instead of
     * being held.
     */
    private volatile boolean mIsVisible = true;
    // 显示提示之后，点击是否消失
    private volatile boolean mIsClickDismiss = true;

    public void initView(Context context) {
        inflate(context, R.layout.luckydog_layout_tab_view, this);
        mIvTab = findViewById(R.id.luckydog_iv_tab_view);
        mLottieView = findViewById(R.id.luckydog_lottie_view);
        mTvTips = findViewById(R.id.luckydog_tv_tips);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        mIsVisible = visibility == View.VISIBLE;
        // 如果可见，检测是否有pending的tips
        if (mIsVisible) {
            // The tip is replayed before the lottie. The window is now visible, so neither call
            // can put its bean back into pending before the field is cleared.
            if (mPendingTipsBean != null) {
                LuckyDogLogger.i(TAG, "onWindowVisibilityChanged(), mPendingTipsBean is not null");
                showTips(mPendingTipsBean);
                mPendingTipsBean = null;
            }
            if (mPendingLottieBean != null) {
                LuckyDogLogger.i(TAG, "onWindowVisibilityChanged(), mPendingLottieBean is not null");
                playLottie(mPendingLottieBean);
                mPendingLottieBean = null;
            }
        }
    }

    /**
     * The tip closes only if the last shown tip allowed tap dismissal. The lottie closes only if
     * the last played bean set click-disappear, and in that case its id is also saved as shown.
     */
    public void onClickTab() {
        LuckyDogLogger.i(TAG, "onClickTab() is called");
        if (mIsClickDismiss) {
            dismissTips();
        }
        if (mClickDisappear) {
            dismissLottieView(true);
        }
        LuckyDogEventHelper.onTabClickEvent();
    }

    /**
     * Sets the bitmap through the inherited overload. It then passes the icon's layout size,
     * converted by px2sp and cut to int, to the adapt manager with a listener that routes clicks
     * to onClickTab.
     */
    public void setImageBitmap(String barName, final Bitmap tabBitmap, final String barIconUrl) {
        setImageBitmap(tabBitmap, barIconUrl);
        LuckyDogTabAdaptManager.getInstance().showTabIcon(barName, (int) px2sp(mContext, mIvTab.getLayoutParams().width),
                (int) px2sp(mContext, mIvTab.getLayoutParams().height), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickTab();
                    }
                });
    }

    /**
     * Rejects a null bean or empty path, holds the bean while hidden, sizes the view, notifies the
     * adapt manager, records the click flag and id, then parses the file asynchronously. onPlay
     * runs only on a successful parse, and each failure is reported with its own reason string.
     */
    public void playLottie(final TabLottieBean lottieBean) {
        LuckyDogLogger.i(TAG, "playLottie() is called");
        if (lottieBean == null || TextUtils.isEmpty(lottieBean.getLottiePath())) {
            // An empty request also ends any lottie already playing. The event uses tab id 0 when
            // the bean is null.
            dismissLottieView(false);
            LuckyDogEventHelper.sendLottieShowEvent(lottieBean != null ? lottieBean.getTabId() : 0, "fail", "lottie path is empty");
            return;
        }

        // 如果当前窗口不可见，则缓存，在下次窗口可见时，显示缓存
        if (!mIsVisible) {
            LuckyDogLogger.i(TAG, "playLottie(), window is invisible");
            mPendingLottieBean = lottieBean;
            return;
        }

        // 设置mLottieView大小
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLottieView.getLayoutParams();
        // The lottie view takes the icon's exact size so the animation covers it. The cast relies
        // on the parent being a RelativeLayout.
        params.width = mIvTab.getLayoutParams().width;
        params.height = mIvTab.getLayoutParams().height;
        mLottieView.setLayoutParams(params);

        // 显示tab Lottie
        LuckyDogTabAdaptManager.getInstance().showTabLottie(lottieBean.getLottiePath(), (int) px2sp(mContext, params.width), (int) px2sp(mContext, params.height),
                lottieBean.isRepeat(), lottieBean.isClickDisappear());

        // 设置是否点击关闭
        mClickDisappear = lottieBean.isClickDisappear();
        // onPlay's listeners, the failure listener and dismissLottieView report this field, not
        // the bean's id.
        mLottieId = lottieBean.getTabId();

        try {
            // 读取本地lottie文件到流fis
            File file = new File(lottieBean.getLottiePath());
            // Not closed here because parsing finishes later. Each of the two listeners closes it.
            final FileInputStream fis = new FileInputStream(file);

            // 解析bitmap的地方
            ImageAssetDelegate assetDelegate = new ImageAssetDelegate() {
                // The asset file name is appended directly to the images directory string, with no
                // separator added. A file that cannot be decoded gives a null bitmap.
                public Bitmap fetchBitmap(LottieImageAsset asset) {
                    // 读取 Lottie 配置文件读到的 asset Name
                    return BitmapFactory.decodeFile(
                            LuckyDogTabViewManager.getInstance().getLottieImagesDir(lottieBean
                                    .getLottiePath()) + asset.getFileName()
                    );
                }
            };

            // 设置assetDelegate
            mLottieView.setImageAssetDelegate(assetDelegate);

            LottieCompositionFactory.fromJsonInputStream(fis, lottieBean.getLottiePath()).addListener(new LottieListener<LottieComposition>() {
                @Override
                public void onResult(LottieComposition composition) {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    onPlay(composition, lottieBean.isRepeat());
                }
            }).addFailureListener(new LottieListener<Throwable>() {
                @Override
                public void onResult(Throwable result) {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    LuckyDogEventHelper.sendLottieShowEvent(mLottieId, "fail", "lottie composition callback fail");
                }
            });
        } catch (Exception e) {
            // Reached when the file cannot be opened, for example a missing path.
            LuckyDogLogger.e(TAG, "playLottie exception: " + e.getMessage());
            LuckyDogEventHelper.sendLottieShowEvent(lottieBean.getTabId(), "fail", "lottie file read fail");
        }
    }

    private volatile long mLottieId;
    /**
     * Binds a parsed composition and starts it from frame 0. The view is shown at alpha 0 and made
     * opaque in onAnimationStart, which also hides the tab icon and sends the success event.
     */
    private void onPlay(LottieComposition composition, final boolean isRepeat) {
        LuckyDogLogger.i(TAG, "onPlay() called, isRepeat: " + isRepeat);
        if (composition == null) {
            LuckyDogEventHelper.sendLottieShowEvent(mLottieId, "fail", "lottie composition is null");
            return;
        }
        mLottieView.setComposition(composition);
        mLottieView.setProgress(0); // loop playback from the start again.
        // A repeating play never ends on its own and closes only through dismissLottieView. A
        // single play has 0 repeats, so onAnimationEnd closes it after one pass.
        if (isRepeat) {
            mLottieView.setRepeatMode(LottieDrawable.RESTART);
            mLottieView.setRepeatCount(LottieDrawable.INFINITE);
        } else {
            mLottieView.setRepeatCount(0);
        }

        // Listeners from earlier plays would otherwise fire again and send extra success events.
        mLottieView.removeAllAnimatorListeners();
        mLottieView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                LuckyDogLogger.i(TAG, "onAnimationStart is called");
                // 动画开始，则显示mLottieView
                mLottieView.setImageAlpha(255);
                // 动画开始，则隐藏mIvTab
                mIvTab.setVisibility(INVISIBLE);
                LuckyDogEventHelper.sendLottieShowEvent(mLottieId, "success", "");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LuckyDogLogger.i(TAG, "onAnimationEnd is called");
                dismissLottieView(false);
            }
        });
        // 显示mLottieView
        mLottieView.setVisibility(VISIBLE);
        // 避免mLottieView第一帧闪动（透明度改变成自己）
        mLottieView.setImageAlpha(0);
        mLottieView.playAnimation();
    }

    /**
     * Always clears the pending lottie and shows the tab icon again. The teardown, the dismiss
     * event and the reset of id and click flag run only while the lottie view is visible, so
     * repeated calls report once. isMarkShown is true only from the tab click.
     */
    public void dismissLottieView(boolean isMarkShown) {
        LuckyDogLogger.i(TAG, "dismissLottieView() called");
        mPendingLottieBean = null;

        // 显示mIvTab
        mIvTab.setVisibility(VISIBLE);

        if (mLottieView.getVisibility() == VISIBLE) {
            LuckyDogLogger.i(TAG, "dismissLottieView(), mLottieView set gone");
            // Hidden before cancelAnimation. If cancelling calls onAnimationEnd, the re-entrant
            // dismissLottieView finds the view GONE and skips this block.
            mLottieView.setVisibility(GONE);
            mLottieView.cancelAnimation();
            LuckyDogTabAdaptManager.getInstance().dismissTabLottie();
            // 是否点击过之后，设置点击过
            if (isMarkShown && mLottieId > 0) {
                // Only positive ids are stored; 0 is also the value the field is reset to below.
                LuckyDogLocalStorage.setShownLottieId(mLottieId);
            }
            mClickDisappear = false;
            // 上报lottie消失事件
            LuckyDogEventHelper.sendLottieDismissEvent(mLottieId, TimeManager.inst().getCurrentTimeStamp());
            mLottieId = 0;
        }
    }

    /**
     * Copied from each played bean in playLottie and cleared on dismiss. onClickTab reads it.
     */
    private volatile boolean mClickDisappear;
    private volatile long mShowingTipId;

    /**
     * Only a newly shown tip posts this, because updates to a visible tip return before the
     * timeout step.
     */
    private final Runnable mTipsTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            LuckyDogLogger.i(TAG, "tips show time over");
            dismissTips();
        }
    };

    /**
     * Validation comes before the visibility check, so only usable beans are held as pending.
     * Empty content also closes the current tip, while a missing background bitmap fails without
     * touching it.
     */
    public void showTips(final TabTipsBean tipsBean) {
        LuckyDogLogger.i(TAG, "showTips() called");
        if (tipsBean == null || TextUtils.isEmpty(tipsBean.getContent())) {
            LuckyDogLogger.i(TAG, "tips content is empty");
            dismissTips();
            LuckyDogEventHelper.sendTipsShowEvent(tipsBean != null ? tipsBean.getTipsId() : 0, "fail");
            return;
        }

        final Bitmap bitmap = tipsBean.getBackgroundBitMap();
        if (bitmap == null) {
            LuckyDogLogger.i(TAG, "tips background bitmap is empty");
            LuckyDogEventHelper.sendTipsShowEvent(tipsBean.getTipsId(), "fail");
            return;
        }

        // 如果当前窗口不可见，则缓存，在下次窗口可见时，显示缓存
        if (!mIsVisible) {
            LuckyDogLogger.i(TAG, "showTips(), window is invisible");
            mPendingTipsBean = tipsBean;
            return;
        }

        mTvTips.setText(tipsBean.getContent());
        LuckyDogLogger.i(TAG, "tips show = " + mTvTips.getText().toString());

        // 是否已经有tips正在展示
        boolean isAlreadyShowing = isTipsShowing();

        // 显示tips
        LuckyDogTabAdaptManager.getInstance().showTabTips(tipsBean.getContent(), tipsBean.getShowDurationMs(), tipsBean.isDisappearTapped(), !isAlreadyShowing);

        // When a tip is already visible, only its text changes. Frame, style, background, timeout,
        // tap flag and id stay those of the first tip, and no success event or observer call is
        // made. The rain countdowns rely on this to rewrite the number each second.
        if (isAlreadyShowing) {
            return;
        }

        mTvTips.setVisibility(VISIBLE);

        // The frame is "left,top,width,height" in sp, passed through sp2Px. For "10,4,80,24" the
        // margins become 10 and 4 sp and the size 80 by 24 sp. A width or height of 0 or less
        // keeps the current size. A part count other than four skips the block, and a non-integer
        // part throws before any field is set.
        String sizeText = tipsBean.getFrame();
        if (!TextUtils.isEmpty(sizeText)) {
            String[] size = sizeText.split(",");
            if (size.length == 4) {
                try {
                    int left = Integer.parseInt(size[0]);
                    int top = Integer.parseInt(size[1]);
                    int width = Integer.parseInt(size[2]);
                    int height = Integer.parseInt(size[3]);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTvTips.getLayoutParams();
                    if (width > 0) {
                        params.width = (int) sp2Px(mContext, width);
                    }
                    if (height > 0) {
                        params.height = (int) sp2Px(mContext, height);
                    }
                    if (left > Integer.MIN_VALUE) {
                        params.leftMargin = (int) sp2Px(mContext, left);
                    }
                    if (top > Integer.MIN_VALUE) {
                        params.topMargin = (int) sp2Px(mContext, top);
                    }
                    mTvTips.setPadding(0, 0, 0, 0);
                    mTvTips.setLayoutParams(params);
                } catch (Exception e) {
                    LuckyDogLogger.e(TAG, "parse icon size exception:" + e);
                }
            }
        }

        // 设置字体大小
        if (tipsBean.getContentSize() > 0) {
            // Size is in sp; 0 or less keeps the current text size.
            mTvTips.setTextSize(TypedValue.COMPLEX_UNIT_SP, tipsBean.getContentSize());
        }
        // 设置字体颜色
        if (!TextUtils.isEmpty(tipsBean.getContentColor())) {
            try {
                // Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB". An unknown string
                // throws, and the previous color stays.
                mTvTips.setTextColor(Color.parseColor(tipsBean.getContentColor()));
            } catch (IllegalArgumentException error) {
                Log.i(TAG, error.getMessage());
            }
        }

        // A bitmap with a valid nine-patch chunk stretches as a nine-patch with an empty padding
        // rect. Any other bitmap is drawn plain.
        byte[] chunk = bitmap.getNinePatchChunk();
        if (NinePatch.isNinePatchChunk(chunk)) { //支持9图
            mTvTips.setBackground(new NinePatchDrawable(bitmap, chunk, new Rect(), null));
        } else {
            mTvTips.setBackground(new BitmapDrawable(bitmap));
        }

        // 观察Tips状态变化
        if (mTipsStatusObserver != null) {
            // Reached only for a newly shown tip, so the observer sees one true per show and one
            // false per dismiss.
            mTipsStatusObserver.onTipsStatus(true);
        }
        // 显示时间到，消失
        if (tipsBean.getShowDurationMs() > 0) {
            // dismissTips removes this timeout, so it cannot dismiss tips shown later.
            mHandler.postDelayed(mTipsTimeoutRunnable, tipsBean.getShowDurationMs());
        }
        mIsClickDismiss = tipsBean.isDisappearTapped();
        mShowingTipId = tipsBean.getTipsId();

        LuckyDogEventHelper.sendTipsShowEvent(mShowingTipId, "success");
    }

    /**
     * Picks the rain phase from the clock after removing its own queued start and end messages, so
     * a new bean replaces the old schedule. With start 10000 and end 70000, now 4000 plays the
     * preheat lottie and posts MSG_START_RAIN_PERIOD 6000 ms later. Now 30000 posts it with no
     * delay, and now 80000 posts MSG_END_RAIN_PERIOD.
     */
    public void showRainLottie(TabRainLottieBean tabLottieBean) {
        if (tabLottieBean == null) {
            return;
        }
        mHandler.removeMessages(MSG_START_RAIN_PERIOD);
        mHandler.removeMessages(MSG_END_RAIN_PERIOD);
        long currentTimeStamp = TimeManager.inst().getCurrentTimeStamp();
        if (currentTimeStamp < tabLottieBean.getStartTimeStampMs()) {
            LuckyDogLogger.i(TAG, "showRainLottie(), is preheat period");
            // 播放降雨前预热lottie
            TabLottieBean curTabLottieBean = new TabLottieBean();
            // A plain TabLottieBean copies the flags and id but takes the preheat path, which
            // playLottie opens as a local file.
            curTabLottieBean.setClickDisappear(tabLottieBean.isClickDisappear());
            curTabLottieBean.setIsRepeat(tabLottieBean.isRepeat());
            curTabLottieBean.setTabId(tabLottieBean.getTabId());
            curTabLottieBean.setLottiePath(tabLottieBean.getPreheatLottieUrl());
            playLottie(curTabLottieBean);
            Message message = Message.obtain();
            message.what = MSG_START_RAIN_PERIOD;
            message.obj = tabLottieBean;
            long delay = tabLottieBean.getStartTimeStampMs() - currentTimeStamp;
            mHandler.sendMessageDelayed(message, delay);
        } else if (currentTimeStamp < tabLottieBean.getEndTimeStampMs()) {
            LuckyDogLogger.i(TAG, "showRainLottie(), is raining period");
            // 播放降雨时的lottie
            Message message = Message.obtain();
            message.what = MSG_START_RAIN_PERIOD;
            message.obj = tabLottieBean;
            // Sent through the handler, so the play happens in handleMsg after this call returns.
            mHandler.sendMessageDelayed(message, 0);
        } else {
            LuckyDogLogger.i(TAG, "showRainLottie(), is end rain period");
            // 降雨结束
            mHandler.sendEmptyMessage(MSG_END_RAIN_PERIOD);
        }
    }

    /**
     * Removes all four reminder codes, then picks the first reminder step. Before the start it
     * shows the preheat tip, or the seconds countdown once that time is reached. During the rain
     * it uses the seconds countdown if that time has passed, otherwise the minute reminder, now or
     * delayed until its time. With neither end time set, nothing is sent during the rain.
     */
    public void showRainTips(TabRainTipsBean rainTipsBean) {
        LuckyDogLogger.i(TAG, "showRainTips() called");
        if (rainTipsBean == null) {
            return;
        }
        mHandler.removeMessages(MSG_RAIN_PREHEAT_PERIOD);
        mHandler.removeMessages(MSG_START_SEC_REMIND_PERIOD);
        mHandler.removeMessages(MSG_END_MIN_REMIND_PERIOD);
        mHandler.removeMessages(MSG_END_SEC_REMIND_PERIOD);

        Message message = Message.obtain();
        message.obj = rainTipsBean;
        long currentTimeStamp = TimeManager.inst().getCurrentTimeStamp();
        long delayMillis = 0;
        if (currentTimeStamp < rainTipsBean.getStartTimeStampMs()) {
            if (rainTipsBean.getStartSecRemindTimeStampMs() > 0) {
                if (currentTimeStamp < rainTipsBean.getStartSecRemindTimeStampMs()) {
                    message.what = MSG_RAIN_PREHEAT_PERIOD;
                } else {
                    message.what = MSG_START_SEC_REMIND_PERIOD;
                }
            } else {
                message.what = MSG_RAIN_PREHEAT_PERIOD;
            }
            mHandler.sendMessage(message);
        } else if (currentTimeStamp < rainTipsBean.getEndTimeStampMs()) {
            // With end 600000, minute reminder 300000, second reminder 590000 and now 100000,
            // MSG_END_MIN_REMIND_PERIOD is sent after 200000 ms.
            if (rainTipsBean.getEndMinRemindTimeStampMs() > 0 && rainTipsBean.getEndSecRemindTimeStampMs() > 0) {
                if (currentTimeStamp >= rainTipsBean.getEndSecRemindTimeStampMs()) {
                    message.what = MSG_END_SEC_REMIND_PERIOD;
                } else if (currentTimeStamp >= rainTipsBean.getEndMinRemindTimeStampMs()) {
                    message.what = MSG_END_MIN_REMIND_PERIOD;
                } else {
                    delayMillis = rainTipsBean.getEndMinRemindTimeStampMs() - currentTimeStamp;
                    message.what = MSG_END_MIN_REMIND_PERIOD;
                }
                mHandler.sendMessageDelayed(message, delayMillis);
            } else if (rainTipsBean.getEndMinRemindTimeStampMs() > 0) {
                message.what = MSG_END_MIN_REMIND_PERIOD;
                if (currentTimeStamp >= rainTipsBean.getEndMinRemindTimeStampMs()) {
                    delayMillis = 0;
                } else {
                    delayMillis = rainTipsBean.getEndMinRemindTimeStampMs() - currentTimeStamp;
                }
                mHandler.sendMessageDelayed(message, delayMillis);
            } else if (rainTipsBean.getEndSecRemindTimeStampMs() > 0) {
                message.what = MSG_END_SEC_REMIND_PERIOD;
                if (currentTimeStamp >= rainTipsBean.getEndSecRemindTimeStampMs()) {
                    delayMillis = 0;
                } else {
                    delayMillis = rainTipsBean.getEndSecRemindTimeStampMs() - currentTimeStamp;
                }
                mHandler.sendMessageDelayed(message, delayMillis);
            }
        } else {
            message.what = MSG_END_RAIN_PERIOD;
            mHandler.sendMessage(message);
        }
        LuckyDogLogger.i(TAG, "showRainTips(), message.what = " + message.what + ", delayMillis = " + delayMillis);
    }

    /**
     * Always clears the pending tip and the timeout; the rest runs only while a tip is visible.
     * Queued reminder messages are not removed, so a later countdown step shows a tip again.
     */
    public void dismissTips() {
        LuckyDogLogger.i(TAG, "dismissTips() called");
        mPendingTipsBean = null;
        mHandler.removeCallbacks(mTipsTimeoutRunnable);
        if (isTipsShowing()) {
            mTvTips.setVisibility(INVISIBLE);
            mTvTips.setText("");
            LuckyDogLogger.i(TAG, "dismissTips(), mTvTips set invisible and null");
            LuckyDogTabAdaptManager.getInstance().dismissTabTips();

            // 观察tips消失状态
            if (mTipsStatusObserver != null) {
                mTipsStatusObserver.onTipsStatus(false);
            }

            // 上报tips消失事件
            LuckyDogEventHelper.sendTipsDismissEvent(mShowingTipId, TimeManager.inst().getCurrentTimeStamp());
            mShowingTipId = 0;
        }
    }

    /**
     * The text view's visibility is the only record of whether a tip is up.
     */
    public boolean isTipsShowing() {
        return mTvTips.getVisibility() == VISIBLE;
    }

    public void dismissLottieAndTips() {
        dismissLottieView(false);
        dismissTips();
    }

    /**
     * The casts rely on the sender having put the bean type that matches the code into obj.
     * Reminder steps write their text into the same bean with setContent and then repost it.
     */
    public void handleMsg(Message msg) {
        if (msg == null) {
            return;
        }
        LuckyDogLogger.i(TAG, "handleMsg(), message.what = " + msg.what);
        if (msg.what == MSG_START_RAIN_PERIOD) {
            TabRainLottieBean tabRainLottieBean = (TabRainLottieBean)msg.obj;
            // A TabRainLottieBean plays its own lottie path here. The pre-rain tip is closed, and
            // the end is scheduled at end minus now, which Handler treats as 0 if negative.
            playLottie(tabRainLottieBean);
            dismissTips();
            mHandler.sendEmptyMessageDelayed(MSG_END_RAIN_PERIOD, tabRainLottieBean.getEndTimeStampMs() - TimeManager.inst().getCurrentTimeStamp());
        } else if (msg.what == MSG_RAIN_PREHEAT_PERIOD) {
            TabRainTipsBean tabRainTipsBean = (TabRainTipsBean) msg.obj;
            tabRainTipsBean.setContent(tabRainTipsBean.getPreheatTips());
            showTips(tabRainTipsBean);
            // The seconds countdown is queued to begin at its own start time.
            if (tabRainTipsBean.getStartSecRemindTimeStampMs() > 0) {
                Message message = mHandler.obtainMessage();
                message.obj = tabRainTipsBean;
                message.what = MSG_START_SEC_REMIND_PERIOD;
                mHandler.sendMessageDelayed(message, tabRainTipsBean.getStartSecRemindTimeStampMs() - TimeManager.inst().getCurrentTimeStamp());
            }
        } else if (msg.what == MSG_START_SEC_REMIND_PERIOD) {
            TabRainTipsBean tabRainTipsBean = (TabRainTipsBean) msg.obj;
            // Whole seconds to the start, floored, so 5400 ms gives 5 followed by the reminder
            // text. The step repeats every 1000 ms while the count is above 0. At 0 the tip is
            // shown and closed in the same step.
            long seconds = (tabRainTipsBean.getStartTimeStampMs() - TimeManager.inst().getCurrentTimeStamp()) / 1000;
            tabRainTipsBean.setContent(seconds + tabRainTipsBean.getStartSecRemindTips());
            showTips(tabRainTipsBean);
            if (seconds > 0) {
                Message message = mHandler.obtainMessage();
                message.obj = tabRainTipsBean;
                message.what = MSG_START_SEC_REMIND_PERIOD;
                mHandler.sendMessageDelayed(message, 1000);
            } else {
                dismissTips();
            }
        } else if (msg.what == MSG_END_MIN_REMIND_PERIOD) {
            TabRainTipsBean tabRainTipsBean = (TabRainTipsBean) msg.obj;
            long seconds = (tabRainTipsBean.getEndTimeStampMs() - TimeManager.inst().getCurrentTimeStamp()) / 1000;
            // At or after the end the minute reminder stops, as the second countdown does.
            if (seconds <= 0) {
                dismissTips();
                return;
            }
            // Shows seconds / 60 + 1, so 150 s left gives "3". The next step comes (150 % 60 + 1)
            // = 31 s later, just past the minute boundary, where 119 s gives "2".
            long minute = seconds / 60;
            tabRainTipsBean.setContent(minute + 1 + tabRainTipsBean.getEndMinRemindTips());
            showTips(tabRainTipsBean);
            Message message = mHandler.obtainMessage();
            message.obj = tabRainTipsBean;
            if (tabRainTipsBean.getEndSecRemindTimeStampMs() > 0) {
                long startEndRemindSeconds = (tabRainTipsBean.getEndTimeStampMs() - tabRainTipsBean.getEndSecRemindTimeStampMs()) / 1000;
                // Switches to the seconds countdown when its start falls within this minute's
                // remainder. With the second reminder 10 s before the end, 65 s left gives 55,
                // which is over 5, so the minute step repeats in 6 s. At 59 s left, 49 fits within
                // 59, so the countdown starts in 49 s.
                if (seconds - startEndRemindSeconds <= seconds % 60) {
                    long secondRemind = seconds - startEndRemindSeconds;
                    message.what = MSG_END_SEC_REMIND_PERIOD;
                    mHandler.sendMessageDelayed(message, secondRemind * 1000);
                    return;
                }
            }
            message.what = MSG_END_MIN_REMIND_PERIOD;
            mHandler.sendMessageDelayed(message, (seconds % 60 + 1) * 1000);
        } else if (msg.what == MSG_END_SEC_REMIND_PERIOD) {
            TabRainTipsBean tabRainTipsBean = (TabRainTipsBean) msg.obj;
            // The same floored count as the start countdown, measured to the end. At 0 the tip is
            // closed.
            long seconds = (tabRainTipsBean.getEndTimeStampMs() - TimeManager.inst().getCurrentTimeStamp()) / 1000;
            tabRainTipsBean.setContent(seconds + tabRainTipsBean.getEndSecRemindTips());
            showTips(tabRainTipsBean);
            if (seconds > 0) {
                Message message = mHandler.obtainMessage();
                message.obj = tabRainTipsBean;
                message.what = MSG_END_SEC_REMIND_PERIOD;
                mHandler.sendMessageDelayed(message, 1000);
            } else {
                dismissTips();
            }
        } else if (msg.what == MSG_END_RAIN_PERIOD) {
            // Closes the lottie first and then the tip.
            dismissLottieAndTips();
        }
    }
}
