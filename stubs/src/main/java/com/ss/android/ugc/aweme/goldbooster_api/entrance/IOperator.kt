// Stand-in for the host's bottom-tab entrance API: changes the tab entrance's icon, Lottie and tips; the host supplies it.
package com.ss.android.ugc.aweme.goldbooster_api.entrance

import android.view.View
import com.ss.android.ugc.aweme.goldbooster_api.entrance.model.IconData
import com.ss.android.ugc.aweme.goldbooster_api.entrance.model.LottieData
import com.ss.android.ugc.aweme.goldbooster_api.entrance.model.TipsData

interface IOperator {
    fun operate(data: IconData)

    fun operate(data: LottieData)

    fun operate(data: TipsData)

    fun setClickAction(listener: View.OnClickListener)

    fun recoverDefault(component: EntranceComponents)

    companion object {
        /** Set by the host (or a test) to hand out its operators; null means no tab entrance. */
        @JvmStatic
        var factory: ((OperateLevel) -> IOperator?)? = null

        fun from(level: OperateLevel): IOperator? = factory?.invoke(level)
    }
}
