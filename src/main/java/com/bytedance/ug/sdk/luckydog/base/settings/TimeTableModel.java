/*
 * Gson-mapped activity time window that can also be passed through an Android Parcel.
 * writeToParcel writes the start time and then the end time as two longs. The Parcel constructor
 * reads them back in that same order, so the two methods must change together.
 */
package com.bytedance.ug.sdk.luckydog.base.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 时间表配置模型
 */
public class TimeTableModel implements Parcelable {

    /**
     * 活动开始时间（毫秒）
     */
    @SerializedName("activity_start_time_ms")
    private long activityStartTimeMs;

    /**
     * 活动结束时间（毫秒）
     */
    @SerializedName("activity_end_time_ms")
    private long activityEndTimeMs;

    public long getActivityStartTimeMs() {
        return activityStartTimeMs;
    }

    public void setActivityStartTimeMs(long activityStartTimeMs) {
        this.activityStartTimeMs = activityStartTimeMs;
    }

    public long getActivityEndTimeMs() {
        return activityEndTimeMs;
    }

    public void setActivityEndTimeMs(long activityEndTimeMs) {
        this.activityEndTimeMs = activityEndTimeMs;
    }


    /**
     * Returns 0 because the model holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.activityStartTimeMs);
        dest.writeLong(this.activityEndTimeMs);
    }

    /**
     * If these reads were swapped relative to writeToParcel, start 1000 and end 2000 would come
     * back as start 2000 and end 1000.
     */
    protected TimeTableModel(Parcel in) {
        this.activityStartTimeMs = in.readLong();
        this.activityEndTimeMs = in.readLong();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<TimeTableModel> CREATOR = new Parcelable.Creator<TimeTableModel>() {
        @Override
        public TimeTableModel createFromParcel(Parcel source) {
            return new TimeTableModel(source);
        }

        @Override
        public TimeTableModel[] newArray(int size) {
            return new TimeTableModel[size];
        }
    };
}
