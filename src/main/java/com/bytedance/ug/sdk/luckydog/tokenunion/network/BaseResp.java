/*
 * Gson envelope for server replies: an error number, error tips and the shared act_common block.
 */
package com.bytedance.ug.sdk.luckydog.tokenunion.network;

import com.google.gson.annotations.SerializedName;

public class BaseResp<T> {

    @SerializedName("err_no")
    public int errNo;

    @SerializedName("err_tips")
    public String errTips;

    @SerializedName("act_common")
    public CommonResp mActCommon;
}
