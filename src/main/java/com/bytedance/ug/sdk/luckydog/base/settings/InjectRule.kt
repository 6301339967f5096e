package com.bytedance.ug.sdk.luckydog.base.settings

import com.google.gson.annotations.SerializedName

/**
 * Gson fills rules from "data_list"; stays null when the key is absent.
 */
class InjectRule {
    @SerializedName("data_list")
    var rules: List<ItemRule>? = null

    /**
     * A page path and the settings keys injected into that page; absent fields stay null.
     */
    class ItemRule {
        /**
         * Either field may be null even inside a parsed list, so check both before matching a
         * page.
         */
        @SerializedName("path")
        var path: String? = null
        @SerializedName("settings_keys")
        var settingsKeys: List<String>? = null

        override fun toString(): String = "ItemRule(path=$path, settingsKeys=$settingsKeys)"
    }
}
