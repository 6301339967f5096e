/*
 * Serves luckydogOperateAudio by mapping a type string to play, stop or pause on the
 * LuckyDogAudioManager singleton, with url identifying the audio in each case. Play replies
 * asynchronously through the manager's callback, while stop and pause reply at once.
 */
package com.bytedance.ug.sdk.luckydog.base.container.bridge

import android.text.TextUtils
import com.bytedance.sdk.bridge.annotation.BridgeContext
import com.bytedance.sdk.bridge.annotation.BridgeMethod
import com.bytedance.sdk.bridge.annotation.BridgeParam
import com.bytedance.sdk.bridge.model.IBridgeContext
import com.bytedance.ug.sdk.luckydog.base.audio.LuckyDogAudioManager

class LuckyDogOperateAudioModule {

    companion object {
        const val JS_FUNC = "luckydogOperateAudio"

        const val TYPE = "type"

        const val URL = "url"

        const val IS_FOCUS = "is_focus"

        const val IS_LOOP = "is_loop"

        const val TYPE_PLAY = "play"

        const val TYPE_STOP = "stop"

        const val TYPE_PAUSE = "pause"
    }

    @BridgeMethod(JS_FUNC)
    fun handleOperateAudio(
        @BridgeParam(TYPE) type: String?,
        @BridgeParam(URL) url: String?,
        @BridgeParam(IS_FOCUS) isFocusAudio: Boolean,
        @BridgeParam(IS_LOOP) isLoop: Boolean,
        @BridgeContext bridgeContext: IBridgeContext?
    ) {
        // Both type and url are required, even for stop and pause. Type is checked first, and each
        // missing value gets its own failure message.
        bridgeContext ?: return
        if (TextUtils.isEmpty(type)) {
            bridgeContext.callback(getResult( CODE_FAIL, message =  "type is null"))
            return
        }
        if(TextUtils.isEmpty(url)){
            bridgeContext.callback(getResult( CODE_FAIL, message =  "audioUrl is null"))
            return
        }
        // Matching is exact and case-sensitive, so a value such as "Play" falls through to the
        // invalid-type branch.
        when (type) {
            TYPE_PLAY -> {
                // Passes the bridge context's activity and the focus and loop flags to the
                // manager. Success, failure and the message all come from the manager's callback,
                // so no reply is sent until the manager invokes it.
                LuckyDogAudioManager.getInstance().playAudio(
                    bridgeContext.activity,
                    url, isFocusAudio, isLoop,
                    object : LuckyDogAudioManager.IAudioResultCallback {
                        override fun onResult(isSuccess: Boolean, message: String) {
                            val result = getResult(
                                if (isSuccess) CODE_SUCCESS else CODE_FAIL,
                                message = message
                            )
                            bridgeContext.callback(result)
                        }

                    })
            }
            TYPE_STOP -> {
                // Success is reported as soon as releaseAudio returns; no result from the call is
                // consulted here. The pause branch below behaves the same way.
                LuckyDogAudioManager.getInstance().releaseAudio(url)
                bridgeContext.callback(getResult(CODE_SUCCESS, message = "stop audio success"))
            }
            TYPE_PAUSE -> {
                LuckyDogAudioManager.getInstance().pauseAudio(url)
                bridgeContext.callback(getResult(CODE_SUCCESS, message = "pause audio success"))
            }
            else -> {
                bridgeContext.callback(getResult(CODE_FAIL, message = "type is invalid"))
            }
        }
    }
}
