/*
 * Gson-mapped container for URL replacement rules and inject rules under their JSON keys.
 */
package com.bytedance.ug.sdk.luckydog.base.settings

import com.google.gson.annotations.SerializedName

class FeSettings {
    // 替换 rule
    @SerializedName("url_replace_rules")
    var replaceRule: ReplaceRule? = null

    // 注入 rule
    @SerializedName("inject_rules")
    var injectRule: InjectRule? = null
}
