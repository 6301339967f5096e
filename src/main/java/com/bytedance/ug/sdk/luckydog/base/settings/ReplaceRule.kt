/*
 * Gson fills dataList from "data_list"; it stays null when that key is absent.
 */
package com.bytedance.ug.sdk.luckydog.base.settings

import com.google.gson.annotations.SerializedName

class ReplaceRule {
    @SerializedName("data_list")
    var dataList: List<DataList>? = null
}
