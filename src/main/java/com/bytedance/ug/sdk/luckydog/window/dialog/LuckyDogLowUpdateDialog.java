/*
 * Shows an update prompt as a dialog activity. It fills the title, subtitle and button text from
 * the intent extras into the shared flexible layout, hides that layout's image and reward areas,
 * and reports a show event tagged "low_version". The confirm button reports an "update" click and
 * plays the dismiss animation, then opens the market page for this app's own package and finishes.
 * The close button and back press both report "close" and finish with an animation.
 */
package com.bytedance.ug.sdk.luckydog.window.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogUtils;
import com.bytedance.ug.sdk.luckydog.window.manager.WindowEventHelper;
import com.bytedance.ug.sdk.luckydog.window.utils.AnimUtils;
import com.bytedance.ug.sdk.luckydog.window.utils.AppUtils;
import com.bytedance.ug.sdk.luckydog.window.widget.DebouncingOnClickListener;
import com.ss.android.ugc.aweme.luckydog.R;

public class LuckyDogLowUpdateDialog extends BaseDialogActivity {

    private static final String TAG = "LuckyDogLowUpdateDialog";

    private RelativeLayout mRlConfirm;
    private TextView mTvConfirm;
    private TextView mTvTitle;
    private TextView mTvSubTitle;
    private ImageView mIvImage;
    private LinearLayout mLlReward;
    private ImageView mIvClose;

    private long mPopupId;
    private String mTitle;

    private String mBtnTxt;
    public static final String KEY_TITLE = "title";
    public static final String KEY_SUB_TITLE = "sub_title";
    public static final String KEY_BUTTON_TXT = "button_text";
    /**
     * Set when the show event is sent. Click events report whole seconds since then, so 2_500 ms
     * is sent as 2.
     */
    private long mShowTime;

    @Override
    protected int getContentView() {
        return R.layout.dialog_luckydog_flexible;
    }

    @Override
    protected void initViews() {

        mTvTitle = findViewById(R.id.tv_title);
        mTvSubTitle = findViewById(R.id.tv_subtitle);

        mIvClose = findViewById(R.id.iv_close);
        mIvImage = findViewById(R.id.luckydog_iv_image);

        mLlReward = findViewById(R.id.ll_reward);

        mRlConfirm = findViewById(R.id.rl_confirm);
        mTvConfirm = findViewById(R.id.tv_confirm);

        AppUtils.setTextViewBoldText(mTvTitle);
        AppUtils.setTextViewBoldText(mTvConfirm);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        // Without extras the activity finishes before any view is filled or the show event is
        // sent.
        if (bundle == null) {
            LuckyDogLogger.e(TAG, "bundle == null");
            finish();
            return;
        }
        mPopupId = bundle.getLong("popup_id");
        mTitle = bundle.getString(KEY_TITLE);
        if (!TextUtils.isEmpty(mTitle)) {
            // Text is parsed with Html.fromHtml, so it may carry markup. An empty title keeps
            // whatever text the layout defines.
            mTvTitle.setText(Html.fromHtml(mTitle));
        }

        String subTitle = bundle.getString(KEY_SUB_TITLE);
        if (!TextUtils.isEmpty(subTitle)) {
            UIUtils.setViewVisibility(mTvSubTitle, View.VISIBLE);
            mTvSubTitle.setText(Html.fromHtml(subTitle));
        } else {
            UIUtils.setViewVisibility(mTvSubTitle, View.GONE);
        }

        mBtnTxt = bundle.getString(KEY_BUTTON_TXT);
        if (!TextUtils.isEmpty(mBtnTxt)) {
            mTvConfirm.setText(Html.fromHtml(mBtnTxt));
        }

        // The image and reward rows belong to the shared flexible layout and are not used by this
        // prompt.
        UIUtils.setViewVisibility(mIvImage, View.GONE);
        UIUtils.setViewVisibility(mLlReward, View.GONE);

        WindowEventHelper.sendPopupShowEvent(mPopupId, "low_version", "low_version");
        mShowTime = System.currentTimeMillis();
        AnimUtils.commonDialogShowAnim(mLayoutContent);
    }

    @Override
    protected void initActions() {
        super.initActions();
        mIvClose.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // The close button goes through onBackPressed, so both ways of closing share one
                // close event and one exit animation.
                onBackPressed();
            }
        });

        mRlConfirm.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                WindowEventHelper.sendPopupClickEvent(mPopupId, "low_version", "update", (int) ((System.currentTimeMillis() - mShowTime)/1000), "low_version");

                // The market is opened and the activity finished only when the dismiss animation
                // ends, so the animation is not cut off.
                AnimUtils.commonDialogDismissAnim(mLayoutContent, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // getPackageName is this app's own package, so the market page is for
                        // updating the host app itself.
                        LuckyDogUtils.openAppMarket(LuckyDogLowUpdateDialog.this, getPackageName());
                        finish();
                    }
                });

            }
        });
    }

    @Override
    public void onBackPressed() {
        WindowEventHelper.sendPopupClickEvent(mPopupId, "low_version", "close", (int) ((System.currentTimeMillis() - mShowTime) / 1000), "low_version");

        AnimUtils.finishActivityWithAnim(this, mLayoutContent);
    }

}
