/*
 * Shows one popup as a dialog activity built from intent extras. initData reads the bundle, ends
 * the activity if the bundle is missing or the popup id was already shown, and marks the id as
 * shown. It then fills title, subtitle, button, close icon, background, image and reward before it
 * sends the show event and starts the show animation. initViews must run before initData, because
 * initData writes into the views that initViews looks up. initActions wires the close and confirm
 * clicks, and each click reports how many whole seconds have passed since mShowTime.
 */
package com.bytedance.ug.sdk.luckydog.window.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.ug.sdk.luckydog.base.utils.ImagePreloadManager;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;
import com.bytedance.ug.sdk.luckydog.base.utils.ResLoadManager;
import com.bytedance.ug.sdk.luckydog.window.manager.WindowEventHelper;
import com.bytedance.ug.sdk.luckydog.window.manager.WindowLocalStorage;
import com.bytedance.ug.sdk.luckydog.window.utils.AnimUtils;
import com.bytedance.ug.sdk.luckydog.window.utils.AppUtils;
import com.bytedance.ug.sdk.luckydog.window.view.LineGradientButton;
import com.bytedance.ug.sdk.luckydog.window.widget.DebouncingOnClickListener;
import com.ss.android.ugc.aweme.luckydog.R;

import java.util.ArrayList;

public class LuckyDogFlexibleDialog extends BaseDialogActivity {

    private static final String TAG = "LuckyDogFlexibleActivity";
    /**
     * Intent extra keys: the code that builds the launch intent must use these names, because
     * initData and its helpers read most values only through them.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_SUB_TITLE = "sub_title";
    public static final String KEY_HIDE_CLOSE = "hide_close";
    public static final String KEY_CLOSE_COLOR = "close_color";
    public static final String KEY_BUTTON_TXT = "button_text";
    public static final String KEY_BUTTON_BG_URL = "button_bg_url";
    public static final String KEY_BUTTON_BG_COLOR = "button_bg_color";
    public static final String KEY_BG_COLOR = "bg_color";
    public static final String KEY_PIC_URL = "pic_url";
    public static final String KEY_REWARD_AMOUNT = "reward_amount";
    public static final String KEY_REWARD_UNIT = "reward_unit";
    public static final String KEY_SCHEMA = "schema";
    public static final String KEY_CALLBACK_URL = "callback_url";
    public static final String KEY_POPUP = "popup_key";
    public static final String KEY_EXTRA = "extra";
    public static final String KEY_REWARD = "reward";
    public static final String KEY_AMOUNT_TEXT = "amount_text";
    public static final String KEY_UNIT_TEXT = "unit_text";

    private RelativeLayout mRlRoot;
    private TextView mTvTitle;
    private TextView mTvSubTitle;
    private ImageView mIvClose;
    private ImageView mIvImage;
    private LinearLayout mLlReward;
    private TextView mTvNumber;
    private TextView mTvUnit;
    private RelativeLayout mRlConfirm;
    private LineGradientButton mLgbConfirm;
    private ImageView mIvConfirm;
    private TextView mTvConfirm;

    /**
     * Values kept from initData for the click handlers in initActions and for event reporting.
     */
    private long mPopupId;
    private String mTitle;
    private String mSchema;
    private String mCallbackUrl;
    private String mBtnTxt;
    private String mPopupKey;

    /**
     * Wall-clock time at which the show event is sent; clicks subtract it and divide by 1000, so a
     * show at 10,000 ms and a click at 13,500 ms report 3 seconds.
     */
    private long mShowTime;

    @Override
    protected int getContentView() {
        return R.layout.dialog_luckydog_flexible;
    }

    @Override
    protected void initViews() {
        mRlRoot = findViewById(R.id.rl_root);
        mTvTitle = findViewById(R.id.tv_title);
        mTvSubTitle = findViewById(R.id.tv_subtitle);
        mIvClose = findViewById(R.id.iv_close);
        mIvImage = findViewById(R.id.luckydog_iv_image);
        mLlReward = findViewById(R.id.ll_reward);
        mTvNumber = findViewById(R.id.tv_number);
        mTvUnit = findViewById(R.id.tv_unit);
        mRlConfirm = findViewById(R.id.rl_confirm);
        mLgbConfirm = findViewById(R.id.lgb_confirm);
        mIvConfirm = findViewById(R.id.iv_confirm);
        mTvConfirm = findViewById(R.id.tv_confirm);

        AppUtils.setTextViewBoldText(mTvTitle);
        AppUtils.setTextViewBoldText(mTvUnit);
        AppUtils.setTextViewBoldText(mTvConfirm);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        // Without extras there is nothing to show, so the activity ends before any view is
        // touched.
        if (bundle == null) {
            LuckyDogLogger.e(TAG, "bundle == null");
            finish();
            return;
        }
        // Bundle.getLong gives 0 when popup_id is absent, and 0 then goes through the shown check
        // like any other id.
        mPopupId = bundle.getLong("popup_id");
        //已经弹过一次，不在弹出
        if (WindowLocalStorage.hasShownPopup(mPopupId)) {
            LuckyDogLogger.i(TAG, "popupId= " + mPopupId + " has shown");
            finish();
            return;
        }
        // The id is marked shown before any view is filled, so a second launch for the same id
        // ends at the check above even while this one is still open.
        WindowLocalStorage.setShownPopupId(mPopupId);
        mTitle = bundle.getString(KEY_TITLE);
        // An empty title keeps the text the layout gives mTvTitle; title, subtitle and button text
        // are all parsed as HTML.
        if (!TextUtils.isEmpty(mTitle)) {
            mTvTitle.setText(Html.fromHtml(mTitle));
        }

        mPopupKey = bundle.getString(KEY_POPUP);
        // The subtitle view is shown only when the text is non-empty, and otherwise it is removed
        // from layout.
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
        //设置按钮背景颜色
        setButtonBg(bundle);

        // The close icon is hidden only when hide_close is true; a missing key defaults to false,
        // so the icon shows.
        boolean hideClose = bundle.getBoolean(KEY_HIDE_CLOSE, false);
        if (hideClose) {
            UIUtils.setViewVisibility(mIvClose, View.GONE);
        } else {
            UIUtils.setViewVisibility(mIvClose, View.VISIBLE);
            String closeColor = bundle.getString(KEY_CLOSE_COLOR);
            if (!TextUtils.isEmpty(closeColor)) {
                // Color.parseColor throws on a malformed string; as in setButtonBg, it is logged
                // and the close button keeps its default color.
                try {
                    mIvClose.setColorFilter(Color.parseColor(closeColor));
                } catch (Exception e) {
                    LuckyDogLogger.e(TAG, "closeColor exception:" + e);
                }
            }
        }

        String bgColor = bundle.getString(KEY_BG_COLOR);
        if (!TextUtils.isEmpty(bgColor)) {
            // The parsed color replaces the fill of the root's existing background drawable; a
            // malformed value is logged and the layout's color stays.
            GradientDrawable drawable = (GradientDrawable) mRlRoot.getBackground();
            try {
                drawable.setColor(Color.parseColor(bgColor));
            } catch (Exception e) {
                LuckyDogLogger.e(TAG, "bgColor exception:" + e);
            }
        }
        setBigImageAndReward(bundle);

        // Schema and callback URL are only stored here and are used when the confirm button is
        // clicked.
        mSchema = bundle.getString(KEY_SCHEMA);
        mCallbackUrl = bundle.getString(KEY_CALLBACK_URL);
        WindowEventHelper.sendPopupShowEvent(mPopupId, mTitle, mPopupKey);
        mShowTime = System.currentTimeMillis();
        // mLayoutContent is inherited from BaseDialogActivity and is the view that both the show
        // and dismiss animations act on.
        AnimUtils.commonDialogShowAnim(mLayoutContent);
    }

    /**
     * Image and reward depend on the picture: it is loaded only from a file whose Uri
     * ImagePreloadManager returns for the URL, with no network fetch in this method. With no URL,
     * no Uri or a file that cannot be decoded, the image and the reward row are both hidden, even
     * when a reward amount is given.
     */
    private void setBigImageAndReward(Bundle bundle) {
        String picUrl = bundle.getString(KEY_PIC_URL);

        Bitmap bm = null;
        if (!TextUtils.isEmpty(picUrl)) {
            Uri imageUri = ImagePreloadManager.getInstance().tryGetConvertedUri(picUrl);
            if (imageUri != null) {
                bm = BitmapFactory.decodeFile(imageUri.getPath());
            }
        }

        if (bm == null || bm.isRecycled()) {
            UIUtils.setViewVisibility(mIvImage, View.GONE);
            UIUtils.setViewVisibility(mLlReward, View.GONE);
        } else {
            UIUtils.setViewVisibility(mIvImage, View.VISIBLE);
            mIvImage.setImageBitmap(bm);
            //显示奖励
            String numberTxt = bundle.getString(KEY_REWARD_AMOUNT);
            // With a picture, the reward row shows only for a non-empty amount; an empty unit
            // leaves the layout's default unit text.
            if (!TextUtils.isEmpty(numberTxt)) {
                UIUtils.setViewVisibility(mLlReward, View.VISIBLE);
                mTvNumber.setText(numberTxt);
                String unitTxt = bundle.getString(KEY_REWARD_UNIT);
                if (!TextUtils.isEmpty(unitTxt)) {
                    mTvUnit.setText(unitTxt);
                }
            } else {
                UIUtils.setViewVisibility(mLlReward, View.GONE);
            }
        }
    }

    /**
     * Solid or gradient color comes first, and the image URL below can add an ImageView layer on
     * top. When colors are given and all parse, the LineGradientButton is hidden. Otherwise it is
     * shown as the default.
     */
    private void setButtonBg(Bundle bundle) {
        //先设置纯色背景
        ArrayList<String> bgList = bundle.getStringArrayList(KEY_BUTTON_BG_COLOR);
        // A null or empty list leaves the gradient button visible as the default.
        if (bgList != null && !bgList.isEmpty()) {
            UIUtils.setViewVisibility(mLgbConfirm, View.GONE);
            try {
                int[] colors;
                // Two or more colors form a top-to-bottom gradient in list order; a single color
                // is copied into both stops, so ["c"] becomes {c, c} and draws as a solid fill.
                if (bgList.size() > 1) {
                    colors = new int[bgList.size()];
                    for (int i = 0; i < bgList.size(); i++) {
                        colors[i] = Color.parseColor(bgList.get(i));
                    }
                } else {
                    colors = new int[2];
                    colors[0] = Color.parseColor(bgList.get(0));
                    colors[1] = colors[0];
                }

                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                // The 22 dp corner radius is converted to pixels for the current screen density.
                gradientDrawable.setCornerRadius(UIUtils.dip2Px(this, 22f));
                gradientDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
                gradientDrawable.setColors(colors);
                mRlConfirm.setBackground(gradientDrawable);
            } catch (Exception e) {
                // Any color that fails to parse lands here before setBackground runs, so
                // mRlConfirm keeps its old background and the gradient button is shown again.
                LuckyDogLogger.e(TAG, "setButtonBg exception:" + e);
                UIUtils.setViewVisibility(mLgbConfirm, View.VISIBLE);
            }
        } else {
            UIUtils.setViewVisibility(mLgbConfirm, View.VISIBLE);
        }
        // The image layer is decided apart from the colors, so a non-empty image URL shows
        // mIvConfirm whatever happened above.
        String btnBgUrl = bundle.getString(KEY_BUTTON_BG_URL);
        if (!TextUtils.isEmpty(btnBgUrl)) {
            UIUtils.setViewVisibility(mIvConfirm, View.VISIBLE);
            //统一使用Image来处理
            Bitmap bitmap = ResLoadManager.getBitmapByGeckoUrl(btnBgUrl);
            // A bitmap that ResLoadManager already returns for the Gecko URL is set at once;
            // otherwise showImageWhenUrlLoaded is left to fill the visible view from the URL.
            if (bitmap != null) {
                mIvConfirm.setImageBitmap(bitmap);
            } else {
                //加载远程图片
                ResLoadManager.showImageWhenUrlLoaded(mIvConfirm, btnBgUrl);
            }
        } else {
            UIUtils.setViewVisibility(mIvConfirm, View.GONE);
        }

    }

    @Override
    protected void initActions() {
        // super.initActions runs first, so the base class's wiring is in place before these
        // listeners are added.
        super.initActions();
        mIvClose.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Close animates the activity out and reports the click with the label "close" and
                // the seconds since mShowTime.
                AnimUtils.finishActivityWithAnim(LuckyDogFlexibleDialog.this, mLayoutContent);
                WindowEventHelper.sendPopupClickEvent(mPopupId, mTitle, "close", (int) ((System.currentTimeMillis() - mShowTime) / 1000), mPopupKey);
            }
        });
        mRlConfirm.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The event and the callback acknowledgement go out at click time, while opening
                // the schema and finishing wait for onAnimationEnd, so the target screen opens
                // only after the dialog has animated out.
                WindowEventHelper.sendPopupClickEvent(mPopupId, mTitle, mBtnTxt, (int) ((System.currentTimeMillis() - mShowTime) / 1000), mPopupKey);
                LuckyDogFlexibleDialogManager.ackSettingsPopupReq(mCallbackUrl);
                AnimUtils.commonDialogDismissAnim(mLayoutContent, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        LuckyDogFlexibleDialogManager.openSchema(mSchema);
                        finish();
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back uses the same animated finish as the close icon but sends no click event.
        AnimUtils.finishActivityWithAnim(this, mLayoutContent);
    }
}
