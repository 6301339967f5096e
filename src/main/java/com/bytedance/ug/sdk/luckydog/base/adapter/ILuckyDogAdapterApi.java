package com.bytedance.ug.sdk.luckydog.base.adapter;

import android.view.View;

import com.bytedance.ug.sdk.luckydog.api.callback.IShakeListener;
import com.bytedance.ug.sdk.luckydog.api.window.IDialogRequest;

/**
 * Host-side hooks the SDK calls for timers, shake detection, dialogs and tab icon, Lottie and tips
 * display; each show call is paired with a dismiss call.
 */
public interface ILuckyDogAdapterApi {

    /**
     * 注册定时任务
     *
     * @param token    定时任务的token
     * @param duration 定时任务的周期
     * @param callback 定时任务的回调
     */
    void registerTimeTask(String token, int duration, ITimeTaskCallback callback);

    /**
     * 添加摇一摇回调
     *
     * @param token     token
     * @param threshold 单次摇动的加速度阈值
     * @param listener  摇一摇回调
     * @return 是否添加成功
     */
    boolean addShakeListener(String token, int threshold, IShakeListener listener);

    /**
     * 移除摇一摇回调
     *
     * @param token token
     */
    void removeShakeListener(String token);

    /**
     * 显示弹窗
     *
     * @param dislogToken 弹窗的token
     * @param request     弹窗样式
     * @return 是否显示成功
     */
    boolean showDialog(String dislogToken, IDialogRequest request);

    /**
     * 展示icon
     *
     * @param iconToken    icon的 token，标识唯一icon
     * @param currentState icon的当前状态
     * @param scene        icon的场景
     * @param listener     icon的点击事件
     */
    void showTabIcon(String iconToken, int currentState, int scene, View.OnClickListener listener);

    /**
     * 消失
     */
    void dismissTabIcon();

    /**
     * 展示Lottie
     *
     * @param lottieUri         lottie的下载地址
     * @param lottieResId       资源id
     * @param currentState      icon的当前状态
     * @param isAfterEntry      是否展示标签
     * @param hasTextAfterEntry 标签是否有文案，true有，false没有
     */
    void showTabLottie(String lottieUri, int lottieResId, int currentState, boolean isAfterEntry, boolean hasTextAfterEntry);

    /**
     * 消失Lottie
     */
    void dismissTabLottie();

    /**
     * 提示语
     *
     * @param msg                 文案
     * @param duration            展示时长
     * @param isHeadAndEditToolV2 是否采用新样式
     * @param isPushType          是否为推送类型
     */
    void showTabTips(String msg, long duration, boolean isHeadAndEditToolV2, boolean isPushType);

    /**
     * 消失
     */
    void dismissTabTips();
}
