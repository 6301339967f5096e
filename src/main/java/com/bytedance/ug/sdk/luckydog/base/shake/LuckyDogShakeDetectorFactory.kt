/*
 * Builds a LuckyDogShakeDetector for a shake type. It sets the threshold, window sizes, sample
 * interval and business name from the matching bean in the server shake model's Android config. A
 * type with no server entry falls back to a built-in sensitive config when it is 1 or higher. Any
 * other type gets a detector with only its listener set.
 */
package com.bytedance.ug.sdk.luckydog.base.shake

import com.bytedance.ug.sdk.luckydog.api.callback.IShakeListener
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogServerStorage
import com.bytedance.ug.sdk.luckydog.base.settings.ShakeModel.AndroidConfigBean

internal object LuckyDogShakeDetectorFactory {

    private const val TAG = "ShakeDetectorFactory"

    fun createShakeDetector(
        businessName: String,
        shakeDetectType: Int,
        shakeListener: IShakeListener
    ): LuckyDogShakeDetector {
        // With no config bean, businessName is never applied to the detector.
        return getShakeConfigBean(shakeDetectType)?.let {
            LuckyDogShakeDetector(shakeListener).apply {
                setAccThreshold(it.accThreshold)
                setWindowSizeMs(it.minWindowSizeMs.toLong(), it.maxWindowSizeMs.toLong())
                setSensorSampleIntervalMs(it.sensorSampleIntervalMs.toLong())
                setBusinessName(businessName)
            }
        } ?: LuckyDogShakeDetector(shakeListener)
    }

    /**
     * The first bean whose shakeType equals type wins. For example, type 2 missing from the server
     * falls back to the type-1 default, and type 0 falls back to null.
     */
    private fun getShakeConfigBean(type: Int): AndroidConfigBean.ShakeConfigBean? {
        val androidConfig = LuckyDogServerStorage.getShakeModel().androidConfig
        androidConfig?.shakeConfigBeans?.let {
            for (bean in it) {
                if (type == bean.shakeType) {
                    return bean
                }
            }
        }
        // 未配置时，灵敏类型使用默认配置
        if (type >= 1) {
            return getDefaultSensitiveModel()
        }

        return null
    }

    private fun getDefaultSensitiveModel(): AndroidConfigBean.ShakeConfigBean {
        val sensitiveConfig = AndroidConfigBean.ShakeConfigBean()
        sensitiveConfig.shakeType = 1
        sensitiveConfig.accThreshold = LuckyDogShakeDetector.DEFAULT_SENSITIVITY_ACC_THRESHOLD
        sensitiveConfig.minWindowSizeMs = 250
        sensitiveConfig.maxWindowSizeMs = 500
        sensitiveConfig.sensorSampleIntervalMs = 1
        return sensitiveConfig
    }

}
