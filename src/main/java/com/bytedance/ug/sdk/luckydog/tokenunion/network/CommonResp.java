/*
 * Gson model of the act_common block: base and data strings, an app login flag and a list of
 * per-activity entries.
 */
package com.bytedance.ug.sdk.luckydog.tokenunion.network;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommonResp {

    public static class ActivityInfo {
        @SerializedName("activity_id")
        public String activityId;

        @SerializedName("act_hash")
        public String actHash;

        @SerializedName("is_union_login")
        public boolean isUnionLogin;

        /**
         * Reads fields from a Parcel in write order: activity id, then hash, then one byte, where
         * any non-zero value means union login.
         */
        protected ActivityInfo(Parcel in) {
            activityId = in.readString();
            actHash = in.readString();
            isUnionLogin = in.readByte() != 0;
        }
    }

    @SerializedName("act_base")
    public String actBase;

    @SerializedName("act_data")
    public String actData;

    @SerializedName("is_app_login")
    public boolean isAppLogin;

    @SerializedName("activity_infos")
    public List<ActivityInfo> activityInfos;

}
