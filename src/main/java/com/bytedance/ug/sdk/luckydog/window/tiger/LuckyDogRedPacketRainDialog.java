/*
 * Shows a native red packet rain invitation as a dialog activity: its views are bound, then filled
 * from the server-stored rain config and the manager's title texts, and the show is logged before
 * the entrance animation plays. Closing by the close icon or the back key animates the dialog out
 * and logs a close click. Confirming waits for the dismiss animation to end, then logs
 * participation and opens the configured schema before finishing. A static callback set from
 * outside is told on destroy and then cleared.
 */
package com.bytedance.ug.sdk.luckydog.window.tiger;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.ug.sdk.luckydog.api.callback.IDialogCallback;
import com.bytedance.ug.sdk.luckydog.api.view.NoViewActivity;
import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager;
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogLocalStorage;
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogServerStorage;
import com.bytedance.ug.sdk.luckydog.base.settings.RedPacketRainDialogConfigModel;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;
import com.bytedance.ug.sdk.luckydog.window.dialog.BaseDialogActivity;
import com.bytedance.ug.sdk.luckydog.window.dialog.LuckyDogFlexibleDialogManager;
import com.bytedance.ug.sdk.luckydog.window.manager.WindowEventHelper;
import com.bytedance.ug.sdk.luckydog.window.utils.AnimUtils;
import com.bytedance.ug.sdk.luckydog.window.widget.DebouncingOnClickListener;
import com.ss.android.ugc.aweme.luckydog.R;

public class LuckyDogRedPacketRainDialog extends BaseDialogActivity implements NoViewActivity {
    /**
     * Static, so it is shared by every instance; onDestroy calls onDismiss and then nulls it, so a
     * later dialog will not fire a stale callback.
     */
    public static IDialogCallback callback;
    private static final String TAG = "LuckyDogRedPacketRainDialog";
    private ImageView closeIv;
    private TextView titleTv;
    private TextView subTitleTv;
    private TextView buttonTv;
    private String schema;
    private RelativeLayout confirmArea;


    @Override
    public void initViews() {
        closeIv = findViewById(R.id.luckydog_red_packet_rain_close);
        titleTv = findViewById(R.id.luckydog_red_packet_rain_title);
        subTitleTv = findViewById(R.id.luckydog_red_packet_rain_subtitle);
        buttonTv = findViewById(R.id.luckydog_rpr_tv_confirm);
        confirmArea = findViewById(R.id.luckydog_red_packet_rain_confirm);
    }

    @Override
    public void initData() {
        LuckyDogLogger.i(TAG, "initData is called");
        RedPacketRainDialogConfigModel redPacketRainModel = LuckyDogServerStorage.getRedPacketRainDialogConfigModel(LuckyDogSDKConfigManager.getInstance().getAppId());
        // Without a server config the activity finishes at once, and schema, the texts and the
        // popup id are left untouched.
        if (redPacketRainModel == null) {
            LuckyDogLogger.i(TAG, "initData, redPacketRainModel is null");
            finish();
            return;
        }
        LuckyDogLogger.i(TAG, "initData, model = " + redPacketRainModel);
        // Each text is replaced only when non-empty, so an empty title, subtitle or confirm text
        // keeps the layout's default; Html.fromHtml lets the strings carry markup.
        if (!TextUtils.isEmpty(LuckyDogRedPacketRainDialogManager.INSTANCE.getTitle())) {
            titleTv.setText(Html.fromHtml(LuckyDogRedPacketRainDialogManager.INSTANCE.getTitle()));
        }
        if (!TextUtils.isEmpty(LuckyDogRedPacketRainDialogManager.INSTANCE.getSubTitle())) {
            subTitleTv.setText(Html.fromHtml(LuckyDogRedPacketRainDialogManager.INSTANCE.getSubTitle()));
        }
        if (!TextUtils.isEmpty(redPacketRainModel.getConfirmText())) {
            buttonTv.setText(Html.fromHtml(redPacketRainModel.getConfirmText()));
        }
        // Kept in a field because the confirm listener reads it later, after the dismiss
        // animation.
        schema = redPacketRainModel.getConfirmSchema();
        Intent intent = getIntent();
        // The popup id is added to the local set of shown rain ids; if the extras lack "popup_id",
        // the default 0 is stored instead.
        if (intent != null && null != intent.getExtras()) {
            LuckyDogLocalStorage.addRedPacketRainId2Set(intent.getExtras().getLong("popup_id", 0));
        }
        WindowEventHelper.onRedPacketRainShow("native");
        AnimUtils.commonDialogShowAnim(this.mLayoutContent);
    }

    @Override
    public void initActions() {
        super.initActions();
        closeIv.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                LuckyDogLogger.i(TAG, "closeTv clicked");
                AnimUtils.finishActivityWithAnim(LuckyDogRedPacketRainDialog.this, mLayoutContent);
                WindowEventHelper.onRedPacketRainClick("close", "native");
            }
        });
        confirmArea.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                LuckyDogLogger.i(TAG, "confirmArea clicked");
                // The participate event, the schema opening and finish() all run only in
                // onAnimationEnd, so they follow the dismiss animation rather than cutting it off.
                AnimUtils.commonDialogDismissAnim(mLayoutContent, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        WindowEventHelper.onRedPacketRainClick("participate", "native");
                        LuckyDogLogger.i(TAG, "commonDialogDismissAnim, schema = " + schema);
                        LuckyDogFlexibleDialogManager.openSchema(schema);
                        finish();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Fires after super.onDestroy, whether the dialog closed by button, back key, confirm or a
        // missing config.
        if (callback != null) {
            callback.onDismiss();
        }
        callback = null;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the activity is not finished at once;
        // finishActivityWithAnim ends it after its exit animation, the same path as the close
        // icon.
        AnimUtils.finishActivityWithAnim(this, mLayoutContent);
        WindowEventHelper.onRedPacketRainClick("close", "native");
    }

    @Override
    protected int getContentView() {
        return R.layout.dialog_red_packet_rain;
    }
}
