/*
 * Gson-mapped holder for three optional strings read from the JSON keys path, replace_path and
 * replace_type.
 */
package com.bytedance.ug.sdk.luckydog.base.settings

import com.google.gson.annotations.SerializedName

class DataList {
    @SerializedName("path")
    var path: String? = null
    @SerializedName("replace_path")
    var replacePath: String? = null
    @SerializedName("replace_type")
    var replaceType: String? = null
}
