/*
 * Controls the icon, Lottie animation and tips bubble on a tab entrance through one IOperator
 * created at operate level 1000. Each show method builds a data object from its arguments and
 * passes it to operate. Each dismiss method asks the operator to restore the default for one
 * component. showTabIcon and showTabTips do nothing when given a null path or null content, but
 * showTabLottie passes a null file path through. Every call is skipped when the operator is null.
 */
package com.bytedance.ug.sdk.luckydog.adapter.manager

import android.view.View

import com.ss.android.ugc.aweme.goldbooster_api.entrance.EntranceComponents
import com.ss.android.ugc.aweme.goldbooster_api.entrance.IOperator
import com.ss.android.ugc.aweme.goldbooster_api.entrance.OperateLevel
import com.ss.android.ugc.aweme.goldbooster_api.entrance.model.IconData
import com.ss.android.ugc.aweme.goldbooster_api.entrance.model.LottieData
import com.ss.android.ugc.aweme.goldbooster_api.entrance.model.TipsData

object LuckyDogTabOperator {

    private const val ICON_PATH_PREFIX = "file://"

    /**
     * Created once for the object's lifetime and shared by every show and dismiss call.
     */
    private var iOperator: IOperator? = IOperator.from(OperateLevel.createOperateLevel(1000, "LuckyDog TabView Operator"))

    /**
     * 显示Tab上的Icon
     *
     * @param iconPath icon绝对路径
     * @param iconWidth icon宽度
     * @param iconHeight icon高度
     * @param clickListener 点击回调
     * */
    fun showTabIcon(iconPath: String?, iconWidth: Float, iconHeight: Float, clickListener: View.OnClickListener) {
        if (iconPath != null) {
            iOperator?.operate(IconData {
                type = IconData.IconType.Url
                url = "${ICON_PATH_PREFIX}${iconPath}"
                width = iconWidth
                height = iconHeight
            })
            // The click action is set only together with an icon, so a null iconPath leaves any
            // earlier listener unchanged.
            iOperator?.setClickAction(clickListener)
        }
    }

    /**
     * 显示Tab上的Lottie动画
     *
     * @param lottieFilePath Lottie资源绝对路径
     * @param lottieWidth Lottie宽度
     * @param lottieHeight Lottie高度
     * @param isRepeat 是否重复
     * @param isClickDisappear 是否点击消失
     * */
    fun showTabLottie(lottieFilePath: String?, lottieWidth: Float, lottieHeight: Float, isRepeat: Boolean, isClickDisappear: Boolean) {
        iOperator?.operate(LottieData {
            type = LottieData.Type.File
            filePath = lottieFilePath
            width = lottieWidth
            height = lottieHeight
            // Repeating is expressed as a repeat count of Int.MAX_VALUE. A non-repeating animation
            // gets 0.
            repeatCount = if (isRepeat) Int.MAX_VALUE else 0
            isCancelWhenClick = isClickDisappear
        })
    }

    /**
     * 显示Tab上的气泡文案
     *
     * @param tipsContent 文案内容
     * @param showDuration 显示时长
     * @param isClickDisappear 是否点击消失
     * @param needAnimation 是否需要动画
     * */
    fun showTabTips(tipsContent: String?, showDuration: Long, isClickDisappear: Boolean, needAnimation: Boolean) {
        if (tipsContent != null) {
            iOperator?.operate(TipsData {
                content = tipsContent
                // A non-positive duration such as 0 or -1 becomes Long.MAX_VALUE, so the bubble
                // has no time limit. Positive values, for example 3000, pass through unchanged.
                duration = if (showDuration <= 0) Long.MAX_VALUE else showDuration
                isDismissWhenClick = isClickDisappear
                isNeedStartAnimation = needAnimation
            })
        }
    }

    /**
     * 消失Tab上的Icon
     * */
    fun dismissTabIcon() {
        iOperator?.recoverDefault(EntranceComponents.Icon)
    }

    /**
     * 消失Tab上的Lottie动画
     * */
    fun dismissTabLottie() {
        iOperator?.recoverDefault(EntranceComponents.Lottie)
    }

    /**
     * 消失Tab上的气泡文案
     * */
    fun dismissTabTips() {
        iOperator?.recoverDefault(EntranceComponents.Tips)
    }

}
