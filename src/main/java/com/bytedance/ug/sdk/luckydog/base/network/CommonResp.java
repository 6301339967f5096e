/*
 * Holds the act_common block, which Gson fills from JSON by SerializedName keys and which Android
 * can pass between components as a Parcelable, including a nested list of ActivityInfo entries.
 * Parceling depends only on write and read order, so writeToParcel and the Parcel constructor must
 * list the same fields in the same sequence. The static CREATOR is what the platform calls to
 * rebuild an instance.
 */
package com.bytedance.ug.sdk.luckydog.base.network;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommonResp implements Parcelable {

    @SerializedName("sdk_version")
    public String sdkVersion;

    @SerializedName("settings_version")
    public int settingsVersion;

    @SerializedName("act_base")
    public String actBase;

    @SerializedName("act_data")
    public String actData;

    @SerializedName("act_token")
    public String actToken;

    @SerializedName("is_app_login")
    public boolean isAppLogin;

    @SerializedName("activity_infos")
    public List<ActivityInfo> activityInfos;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sdkVersion);
        dest.writeInt(this.settingsVersion);
        dest.writeString(this.actBase);
        dest.writeString(this.actData);
        dest.writeString(this.actToken);
        // A null list is written as a -1 length and comes back as null from createTypedArrayList,
        // so null and empty lists stay distinct.
        dest.writeTypedList(this.activityInfos);
        // The boolean travels as one byte, 1 or 0, and the reader treats any nonzero byte as true.
        dest.writeByte(this.isAppLogin ? (byte) 1 : (byte) 0);
    }

    protected CommonResp(Parcel in) {
        this.sdkVersion = in.readString();
        this.settingsVersion = in.readInt();
        this.actBase = in.readString();
        this.actData = in.readString();
        this.actToken = in.readString();
        this.activityInfos = in.createTypedArrayList(ActivityInfo.CREATOR);
        this.isAppLogin = in.readByte() != 0;
    }

    public static final Creator<CommonResp> CREATOR = new Creator<CommonResp>() {
        @Override
        public CommonResp createFromParcel(Parcel source) {
            return new CommonResp(source);
        }

        @Override
        public CommonResp[] newArray(int size) {
            return new CommonResp[size];
        }
    };

    /**
     * One activity entry; it parcels activityId, then actHash, then isUnionLogin, and its
     * constructor must read them in that same order.
     */
    public static class ActivityInfo implements Parcelable {
        @SerializedName("act_hash")
        public String actHash;

        @SerializedName("activity_id")
        public String activityId;

        @SerializedName("is_union_login")
        public boolean isUnionLogin;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.activityId);
            dest.writeString(this.actHash);
            dest.writeByte(this.isUnionLogin ? (byte) 1 : (byte) 0);
        }

        protected ActivityInfo(Parcel in) {
            this.activityId = in.readString();
            this.actHash = in.readString();
            this.isUnionLogin = in.readByte() != 0;
        }

        public static final Creator<ActivityInfo> CREATOR = new Creator<ActivityInfo>() {
            @Override
            public ActivityInfo createFromParcel(Parcel source) {
                return new ActivityInfo(source);
            }

            @Override
            public ActivityInfo[] newArray(int size) {
                return new ActivityInfo[size];
            }
        };
    }
}
