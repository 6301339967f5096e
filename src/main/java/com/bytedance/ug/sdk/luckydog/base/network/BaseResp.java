/*
 * Gson-mapped envelope for server replies: a status in err_no, a message in err_tips, a payload of
 * the caller's type T, a debug string and the act_common block parsed as CommonResp. The constants
 * name status values: 0 is success, 300 is an unchanged settings version, and negative codes are
 * transport failures.
 */
package com.bytedance.ug.sdk.luckydog.base.network;

import com.google.gson.annotations.SerializedName;

public class BaseResp<T> {
    public static final int ERROR = 1; // 系统错误,提示网络错误

    public static final int PARAM_ERROR = 2; // 参数错误

    public static final int RETRY_ERROR = 3; // 重试，提示网络错误

    public static final int NEED_ACT_TOKEN = 4; // 性用户风控，需要进行活动性用户验证

    public static final int NEED_LOGIN = 5; // 渠道风控，需要登录（需要拉起客户端）

    public static final int SHARK_ERROR = 6; // 防刷（资源耗尽，提示网络错误）

    public static final int CODE_SUCCESS = 0;

    public static final int CODE_SETTINGS_NO_CHANGE = 300; // settings版本未变，请求下来有特定标识

    public static final int CODE_REQUEST_FAIL = -10000; // 请求失败，没有网络/非200请求

    public static final int CODE_REQUEST_404 = -10001; // 请求找不到对应url

    public static final int CODE_REQUEST_BODY_EMPTY = -10002; // 请求接口返回为空

    /**
     * Gson leaves this at its Java default when err_no is missing, so such a body reads as 0, the
     * same value as CODE_SUCCESS.
     */
    @SerializedName("err_no")
    public int errNo;

    @SerializedName("err_tips")
    public String errTips;

    @SerializedName("data")
    public T data;

    @SerializedName("debug")
    public String debug;

    @SerializedName("act_common")
    public CommonResp common;

}
