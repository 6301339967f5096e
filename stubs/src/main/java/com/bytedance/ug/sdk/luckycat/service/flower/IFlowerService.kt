// Stand-in for the host's campaign service: the red-rain sessions and their settings; implemented by the host.
package com.bytedance.ug.sdk.luckycat.service.flower

import com.bytedance.ug.sdk.luckycat.service.flower.model.RedRainInfo

interface IFlowerService {
    val allRedRainList: List<RedRainInfo>?

    val settingService: IFlowerSettingsService?

    /** listener runs each time allRedRainList changes. */
    fun addRedRainChangeListener(listener: () -> Unit)
}
