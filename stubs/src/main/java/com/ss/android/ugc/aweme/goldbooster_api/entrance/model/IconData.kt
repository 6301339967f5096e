// Stand-in for the host's bottom-tab entrance API: an icon to show on the tab entrance.
package com.ss.android.ugc.aweme.goldbooster_api.entrance.model

class IconData(init: IconData.() -> Unit) {
    enum class IconType { Url }

    var type: IconType = IconType.Url
    var url: String? = null
    var width: Float = 0f
    var height: Float = 0f

    init {
        init()
    }
}
