// Stand-in for the host's campaign service: settings by channel; implemented by the host.
package com.bytedance.ug.sdk.luckycat.service.flower

interface IFlowerSettingsService {
    enum class Channel { ALL, POLL, STATIC, DYNAMIC }

    /** listener gets the channel whose settings changed; ALL listens to every channel. */
    fun addListener(channel: Channel, listener: (Channel) -> Unit)

    fun getSettingsByKey(channel: Channel, key: String): Any?
}
