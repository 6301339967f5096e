/*
 * Gson-mapped shake configuration read from settings JSON. The top level holds two int switches, a
 * global detector interval and a list of filter paths. android_config nests a list of
 * ShakeConfigBean entries, each with its own type, acceleration threshold, window bounds and
 * sensor sample interval. A missing JSON key leaves its field at the Java default of 0 or null, so
 * readers must handle null objects and lists and zero numbers.
 */
package com.bytedance.ug.sdk.luckydog.base.settings;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShakeModel {

    /**
     * This is an int flag rather than a boolean, and it reads as 0 when the key is absent.
     */
    @SerializedName("shake_enable")
    private int mShakeEnable;

    /**
     * This is also an int flag, read as 0 when the key is missing.
     */
    @SerializedName("disable_global_shake")
    private int mDisableGlobalShake;

    /**
     * Stored as a long so large interval values are not truncated; it is 0 when the key is absent.
     */
    @SerializedName("global_detector_interval_ms")
    private long mGlobalDetectorIntervalMs;

    /**
     * This is null when android_config is absent, so code reading shake_config through
     * getAndroidConfig needs a null check first.
     */
    @SerializedName("android_config")
    private AndroidConfigBean mAndroidConfig;

    /**
     * Holds a list of path strings, which is null rather than empty when the key is missing.
     */
    @SerializedName("global_shake_filter_path")
    private List<String> mGlobalShakeFilterPath;

    public int getShakeEnable() {
        return mShakeEnable;
    }

    public void setShakeEnable(int mShakeEnable) {
        this.mShakeEnable = mShakeEnable;
    }

    public int getDisableGlobalShake() {
        return mDisableGlobalShake;
    }

    public void setDisableGlobalShake(int mDisableGlobalShake) {
        this.mDisableGlobalShake = mDisableGlobalShake;
    }

    public long getGlobalDetectorIntervalMs() {
        return mGlobalDetectorIntervalMs;
    }

    public void setGlobalDetectorIntervalMs(long mGlobalDetectorIntervalMs) {
        this.mGlobalDetectorIntervalMs = mGlobalDetectorIntervalMs;
    }

    public AndroidConfigBean getAndroidConfig() {
        return mAndroidConfig;
    }

    public void setAndroidConfig(AndroidConfigBean mAndroidConfig) {
        this.mAndroidConfig = mAndroidConfig;
    }

    public List<String> getGlobalShakeFilterPath() {
        return mGlobalShakeFilterPath;
    }

    public void setGlobalShakeFilterPath(List<String> mGlobalShakeFilterPath) {
        this.mGlobalShakeFilterPath = mGlobalShakeFilterPath;
    }

    /**
     * Matches the nested android_config JSON object, whose only mapped content is the shake_config
     * array.
     */
    public static class AndroidConfigBean {
        @SerializedName("shake_config")
        private List<ShakeConfigBean> mShakeConfigBeans;

        public List<ShakeConfigBean> getShakeConfigBeans() {
            return mShakeConfigBeans;
        }

        public void setShakeConfigBeans(List<ShakeConfigBean> mShakeConfigBeans) {
            this.mShakeConfigBeans = mShakeConfigBeans;
        }

        /**
         * A static nested class, so its instances need no enclosing AndroidConfigBean; there is
         * one entry per shake_config element.
         */
        public static class ShakeConfigBean {
            @SerializedName("shake_type")
            private int mShakeType;

            /**
             * Every field of this entry is an int, so a fractional JSON value such as 1.5 makes
             * Gson reject the input instead of rounding it.
             */
            @SerializedName("acc_threshold")
            private int mAccThreshold;

            /**
             * min_window_size_ms and max_window_size_ms are stored as given, and nothing in this
             * class checks that min stays below max.
             */
            @SerializedName("min_window_size_ms")
            private int mMinWindowSizeMs;

            @SerializedName("max_window_size_ms")
            private int mMaxWindowSizeMs;

            /**
             * Reads as 0 when sensor_sample_interval_ms is absent.
             */
            @SerializedName("sensor_sample_interval_ms")
            private int mSensorSampleIntervalMs;

            public int getShakeType() {
                return mShakeType;
            }

            public void setShakeType(int mShakeType) {
                this.mShakeType = mShakeType;
            }

            public int getAccThreshold() {
                return mAccThreshold;
            }

            public void setAccThreshold(int mAccThreshold) {
                this.mAccThreshold = mAccThreshold;
            }

            public int getMinWindowSizeMs() {
                return mMinWindowSizeMs;
            }

            public void setMinWindowSizeMs(int mMinWindowSizeMs) {
                this.mMinWindowSizeMs = mMinWindowSizeMs;
            }

            public int getMaxWindowSizeMs() {
                return mMaxWindowSizeMs;
            }

            public void setMaxWindowSizeMs(int mMaxWindowSizeMs) {
                this.mMaxWindowSizeMs = mMaxWindowSizeMs;
            }

            public int getSensorSampleIntervalMs() {
                return mSensorSampleIntervalMs;
            }

            public void setSensorSampleIntervalMs(int mSensorSampleIntervalMs) {
                this.mSensorSampleIntervalMs = mSensorSampleIntervalMs;
            }
        }
    }
}
