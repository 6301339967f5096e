/*
 * Splits each gesture between two hooks. onInterceptTouchEvent watches events on their way to
 * children and claims the gesture once a mainly vertical move passes the slop. After that,
 * onTouchEvent turns moves into deltas and the release into fling or end callbacks. Both hooks
 * share the down point, the last point, the drag flag and a lazily obtained VelocityTracker, which
 * onDown resets and UP or CANCEL recycle.
 */
package com.bytedance.ug.sdk.luckydog.window.notification;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Root of the in-app notification banner. It takes over vertical drags from its children and
 * reports them: onScroll with the move since the last event (positive dy = upward), onFling(true)
 * for a fast upward release, otherwise onScrollOver when the drag ends. Taps stay with the
 * children. Raw screen coordinates are used because the banner itself is moved while dragging.
 */
public class PushWindowScrollView extends FrameLayout {

    public interface OnScrollListener {
        void onScroll(float dx, float dy);

        void onFling(boolean isFling);

        void onScrollOver();
    }

    /**
     * May be null. Drag state is still tracked; only the callbacks are skipped.
     */
    private OnScrollListener mOnScrollListener;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;
    private boolean mIsDragging;

    public PushWindowScrollView(Context context) {
        this(context, null);
    }

    public PushWindowScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PushWindowScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                trackMovement(ev);
                if (!mIsDragging) {
                    float dx = Math.abs(ev.getRawX() - mDownX);
                    float dy = Math.abs(ev.getRawY() - mDownY);
                    // Only a mainly vertical move past the touch slop becomes a drag.
                    if (dy > mTouchSlop && dy > dx) {
                        mIsDragging = true;
                        // Restarting the last point makes the first onScroll count only motion
                        // after the drag began. With a down at y=500 and a slop of 24 px, a drag
                        // starting at y=470 measures its first delta from 470.
                        mLastX = ev.getRawX();
                        mLastY = ev.getRawY();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsDragging = false;
                recycleVelocityTracker();
                break;
            default:
                break;
        }
        // Returning true takes the gesture: the child receives ACTION_CANCEL and the following
        // events go to onTouchEvent.
        return mIsDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the down event.
                onDown(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                trackMovement(ev);
                float rawX = ev.getRawX();
                float rawY = ev.getRawY();
                // No dy > dx test is made here. So when no child took the gesture, a diagonal move
                // starts a drag once its vertical part passes the slop.
                if (!mIsDragging && Math.abs(rawY - mDownY) > mTouchSlop) {
                    mIsDragging = true;
                }
                if (mIsDragging && mOnScrollListener != null) {
                    // Last minus current, so a finger moving up from y=400 to y=390 gives dy=10.
                    // The last point also advances before a drag starts, so the first delta covers
                    // only the latest move.
                    mOnScrollListener.onScroll(mLastX - rawX, mLastY - rawY);
                }
                mLastX = rawX;
                mLastY = rawY;
                return true;
            case MotionEvent.ACTION_UP:
                trackMovement(ev);
                if (mIsDragging && mOnScrollListener != null) {
                    boolean isFling = false;
                    if (mVelocityTracker != null) {
                        // 1000 gives pixels per second, the units of the scaled fling limits, and
                        // the result is capped at the maximum.
                        mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                        // Negative velocity is upward on screen.
                        isFling = mVelocityTracker.getYVelocity() < -mMinFlingVelocity;
                    }
                    // Every dragged release reports onFling, and only a non-fling is followed by
                    // onScrollOver. With a minimum of 50, a Y velocity of -800 (upward) is a
                    // fling, while +800 (downward) never is.
                    mOnScrollListener.onFling(isFling);
                    if (!isFling) {
                        mOnScrollListener.onScrollOver();
                    }
                }
                mIsDragging = false;
                recycleVelocityTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancel never counts as a fling; it only ends the drag.
                if (mIsDragging && mOnScrollListener != null) {
                    mOnScrollListener.onScrollOver();
                }
                mIsDragging = false;
                recycleVelocityTracker();
                return true;
            default:
                // Consuming every action keeps the rest of the gesture coming to this view.
                return true;
        }
    }

    private void onDown(MotionEvent ev) {
        mDownX = mLastX = ev.getRawX();
        mDownY = mLastY = ev.getRawY();
        mIsDragging = false;
        // A tracker left from an earlier gesture is dropped, so the velocity reflects this gesture
        // only.
        recycleVelocityTracker();
        trackMovement(ev);
    }

    private void trackMovement(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        // The view moves with the finger, so the tracker is fed screen coordinates.
        MotionEvent screenEvent = MotionEvent.obtain(ev);
        screenEvent.setLocation(ev.getRawX(), ev.getRawY());
        mVelocityTracker.addMovement(screenEvent);
        // The copy can be recycled at once because the tracker keeps its own samples, not the
        // event.
        screenEvent.recycle();
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
