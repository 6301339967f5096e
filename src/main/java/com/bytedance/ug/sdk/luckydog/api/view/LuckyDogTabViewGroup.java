package com.bytedance.ug.sdk.luckydog.api.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * The tab entrance view handed to the host through ILuckyDogTabStatusObserver. The host adds it to
 * its tab bar, calls onClickTab when the tab is clicked, and may watch the tips bubble.
 */
public abstract class LuckyDogTabViewGroup extends RelativeLayout {

    protected Context mContext;
    protected ImageView mIvTab;
    protected ITipsStatusObserver mTipsStatusObserver;

    private String mTabName;

    public interface ITipsStatusObserver {
        void onTipsStatus(boolean showing);
    }

    public LuckyDogTabViewGroup(Context context) {
        super(context);
        mContext = context;
        // initView runs before the subclass's field initialisers, so a value it assigns to an
        // initialised subclass field is overwritten afterwards.
        initView(context);
    }

    /**
     * Called from the constructor; it must inflate the content and set mIvTab.
     */
    protected abstract void initView(Context context);

    public abstract void onClickTab();

    public abstract void dismissLottieAndTips();

    /**
     * Shows the icon. iconSize is "width,height" in sp; when it is empty or not valid, the icon
     * keeps its current size.
     */
    public void setImageBitmap(Bitmap bitmap, String iconSize) {
        if (!TextUtils.isEmpty(iconSize)) {
            // "24, 24" gives 24x24 sp. "24", "24,0" and "a,b" leave the size unchanged. "24,24,"
            // still counts as two parts, because split drops trailing empty strings.
            String[] size = iconSize.split(",");
            if (size.length == 2) {
                try {
                    int width = Integer.parseInt(size[0].trim());
                    int height = Integer.parseInt(size[1].trim());
                    if (width > 0 && height > 0) {
                        ViewGroup.LayoutParams params = mIvTab.getLayoutParams();
                        // sp follows the user's font scale. For example, with a scaledDensity of
                        // 3, 24 sp becomes 72 px.
                        params.width = (int) sp2Px(mContext, width);
                        params.height = (int) sp2Px(mContext, height);
                        mIvTab.setLayoutParams(params);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        // The bitmap is set even when the size string is rejected.
        mIvTab.setImageBitmap(bitmap);
    }

    public void setTabName(String tabName) {
        mTabName = tabName;
    }

    public String getTabName() {
        return mTabName;
    }

    public void setTipsStatusObserver(ITipsStatusObserver observer) {
        mTipsStatusObserver = observer;
    }

    /**
     * The inverse of sp2Px: with a scaledDensity of 3, 72 px becomes 24 sp.
     */
    protected float px2sp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    protected float sp2Px(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
