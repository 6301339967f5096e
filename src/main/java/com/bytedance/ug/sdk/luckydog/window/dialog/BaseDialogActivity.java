/*
 * Base for dialogs shown as full-screen activities. onCreate counts the new instance in static
 * shared state, tells DialogActivityManager a dialog is up, inflates the root layout and then the
 * subclass content into layout_content, and runs the hooks initViews, initData and initActions in
 * that order. finish and onDestroy each lower the shared count, guarded by a per-instance flag so
 * it happens once, and ask the manager to show the next queued dialog once none remain. Subclasses
 * choose whether a touch outside the content or the back key closes the dialog.
 */
package com.bytedance.ug.sdk.luckydog.window.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.ug.sdk.luckydog.api.view.NoViewActivity;
import com.bytedance.ug.sdk.luckydog.base.event.LuckyDogEvent;
import com.bytedance.ug.sdk.luckydog.base.log.LuckyDogALog;
import com.ss.android.ugc.aweme.luckydog.R;

import java.lang.ref.WeakReference;

public abstract class BaseDialogActivity extends FragmentActivity implements NoViewActivity {

    private static final String TAG = "BaseDialogActivity";

    /**
     * Number of instances created and not yet finished or destroyed, shared by all subclasses;
     * isDialogShowing is true while it is above zero.
     */
    private static int sShowingCount;
    /**
     * Held weakly so a finished activity can still be garbage collected; set only after a
     * successful onCreate.
     */
    private static WeakReference<BaseDialogActivity> sShowingDialog;
    private boolean mCloseOnTouchOutside;
    protected FrameLayout mLayoutContent;
    private boolean mCanCloseByBackKey = true;
    /**
     * Makes sure each instance lowers sShowingCount once, whichever of finish or onDestroy runs
     * first.
     */
    private boolean hasDecreasedShowingCount = false;
    protected int enterAnim = 0; // 默认没有进场动画
    protected int exitAnim = 0; // 默认没有出场动画

    protected int getActivityRootLayout() {
        return R.layout.dialog_activity_base;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        long start = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        // Counted before setContentView so that the failure path's finish call, which lowers the
        // count, keeps it balanced.
        sShowingCount++;
        DialogActivityManager.onDialogShow();
        try {
            setContentView(getActivityRootLayout());
        } catch (RuntimeException e) {
            LuckyDogALog.e(TAG, e.getMessage());
            String clsName = getClass() != null ? getClass().getName() : "unknown";
            LuckyDogEvent.sendDialogCrashEvent(clsName, e.getMessage());

            // 弹窗运行时出错
            DialogActivityManager.sPreparingDialog = false;
            // finish lowers the count again and may trigger the next dialog; returning skips all
            // view setup because the root layout failed.
            finish();
            return;
        }

        Window window = getWindow();
        if (window != null) {
            initWindow(window);
        }

        // With the default of 0 no transition animation is played.
        overridePendingTransition(enterAnim, enterAnim);

        mLayoutContent = findViewById(R.id.layout_content);
        final int contentView = getContentView();
        long inflateStart = System.currentTimeMillis();
        // A subclass that returns 0 or less gets an empty layout_content.
        if (contentView > 0) {
            LayoutInflater.from(this).inflate(contentView, mLayoutContent);
        }
        long inflateEnd = System.currentTimeMillis();
        long inflateCostTime = inflateEnd - inflateStart;
        // The hooks rely on mLayoutContent and the inflated content already existing, so they must
        // run after inflation.
        initViews();
        initData();
        initActions();
        // 弹窗初始化数据后，认为弹窗已经显示
        DialogActivityManager.sPreparingDialog = false;
        sShowingDialog = new WeakReference<>(this);
        long end = System.currentTimeMillis();
        long costTime = end - start;
        LuckyDogALog.i(TAG, "onCreateCostTime= " + costTime + ", inflateCostTime= " + inflateCostTime);
    }

    /**
     * Makes the window fill the screen: below KitKat it hides the status bar, on KitKat the status
     * bar is translucent, and from Lollipop on the layout is drawn behind a transparent status
     * bar.
     */
    protected void initWindow(Window window) {
        window.setLayout(  // NOPMD
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void finish() {
        // finish can be called more than once; the isFinishing check makes only the first call
        // lower the count and clear the showing reference.
        if (!isFinishing()) {
            sShowingCount--;
            hasDecreasedShowingCount = true;
            sShowingDialog = null;
        }
        super.finish();
        overridePendingTransition(enterAnim, exitAnim);
        // The manager hears about the dismissal on every finish call, and the next dialog is tried
        // only when no other instance is still counted.
        DialogActivityManager.onDialogDismiss();
        if (!isDialogShowing()) {
            DialogActivityManager.tryShowDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers an activity that is destroyed without finish having run, so the count and the
        // queue still move on.
        if (!hasDecreasedShowingCount) {
            sShowingCount--;
            hasDecreasedShowingCount = true;
            DialogActivityManager.onDialogDismiss();
            if (!isDialogShowing()) {
                DialogActivityManager.tryShowDialog();
            }
        }
    }

    public static boolean isDialogShowing() {
        return sShowingCount > 0;
    }

    public static BaseDialogActivity getShowingDialog() {
        // Returns null when nothing is counted, when the reference was cleared by finish, or when
        // the activity has been collected.
        return isDialogShowing() && sShowingDialog != null ? sShowingDialog.get() : null;
    }

    protected void setCloseOnTouchOutside(boolean closeOnTouchOutside) {
        mCloseOnTouchOutside = closeOnTouchOutside;
    }

    /**
     * 触发该方法的条件：返回键或手势返回
     */
    protected void setCanCloseByBackKey(boolean canCloseByBackKey) {
        this.mCanCloseByBackKey = canCloseByBackKey;
    }

    private void onTouchOutside() {
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Closes only when the subclass enabled it, and then for a down event outside the content
        // or for an ACTION_OUTSIDE event.
        boolean shouldClose = mCloseOnTouchOutside
                && ((event.getAction() == MotionEvent.ACTION_DOWN && isOutOfBounds(this, event))
                || (event.getAction() == MotionEvent.ACTION_OUTSIDE));
        if (shouldClose && getWindow() != null && getWindow().peekDecorView() != null) {
            onTouchOutside();
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Treats a point as outside when it lies more than the window touch slop beyond the content's
     * edges. For example, with a slop of 16 and content left at 100, x = 80 is outside because 80
     * < 84, while x = 90 is still inside.
     */
    private boolean isOutOfBounds(Context context, MotionEvent event) {
        LuckyDogALog.i(TAG, "mLayoutContent left:" + mLayoutContent.getLeft()
                + ", right: " + mLayoutContent.getRight()
                + ", top: " + mLayoutContent.getTop()
                + ", bottom: " + mLayoutContent.getBottom());
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        LuckyDogALog.i(TAG, "x: " + x + ", y: " + y);
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        return (x < -slop) || (y < -slop)
                || (x < mLayoutContent.getLeft() - slop)
                || (x > mLayoutContent.getRight() + slop)
                || (y < mLayoutContent.getTop() - slop)
                || (y > mLayoutContent.getBottom() + slop);
    }

    @Override
    public void onBackPressed() {
        // When disabled, back presses and back gestures are swallowed and the dialog stays open.
        if (mCanCloseByBackKey) {
            super.onBackPressed();
        }
    }

    /**
     * Layout resource inflated into layout_content; 0 or a negative value means no content.
     */
    protected abstract int getContentView();

    protected abstract void initViews();

    protected abstract void initData();

    /**
     * Optional last hook, run after initData.
     */
    protected void initActions() {
        // do nothing
    }
}
