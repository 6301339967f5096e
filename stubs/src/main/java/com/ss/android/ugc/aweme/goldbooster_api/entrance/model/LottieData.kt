// Stand-in for the host's bottom-tab entrance API: a Lottie animation to play on the tab entrance.
package com.ss.android.ugc.aweme.goldbooster_api.entrance.model

class LottieData(init: LottieData.() -> Unit) {
    enum class Type { File }

    var type: Type = Type.File
    var filePath: String? = null
    var width: Float = 0f
    var height: Float = 0f
    /** Extra repeats; Int.MAX_VALUE repeats endlessly. */
    var repeatCount: Int = 0
    var isCancelWhenClick: Boolean = false

    init {
        init()
    }
}
