// Stand-in for the host's bottom-tab entrance API: a tips bubble to show over the tab entrance.
package com.ss.android.ugc.aweme.goldbooster_api.entrance.model

class TipsData(init: TipsData.() -> Unit) {
    var content: String? = null
    /** Milliseconds; Long.MAX_VALUE keeps it until dismissed. */
    var duration: Long = 0L
    var isDismissWhenClick: Boolean = false
    var isNeedStartAnimation: Boolean = false

    init {
        init()
    }
}
