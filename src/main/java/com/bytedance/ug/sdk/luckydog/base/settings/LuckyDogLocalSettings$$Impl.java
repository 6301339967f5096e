/*
 * Keeps local activity state in a Storage key-value store, with one fixed key per property. Scalar
 * getters return the stored value, or 0, false or an empty string when there is no storage or the
 * key is missing. Scalar setters write the value and call apply. Id and name sets are stored as
 * JSON strings through a shared Gson. Each set is decoded on its first read and kept in
 * mCachedSettings, so later reads return that same object until its setter removes the entry. With
 * a null Storage, writes do nothing and reads give defaults, or null for sets.
 */
package com.bytedance.ug.sdk.luckydog.base.settings;

import com.bytedance.news.common.settings.api.Storage;
import com.bytedance.news.common.settings.internal.InstanceCreator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashSet;
import java.util.concurrent.ConcurrentHashMap;

public class LuckyDogLocalSettings$$Impl implements LuckyDogLocalSettings {
    private final InstanceCreator mInstanceCreator;

    /**
     * Decoded sets keyed by their storage key. Only non-null results are put here, because
     * ConcurrentHashMap rejects null values. A missing or unparsable key is therefore looked up
     * and parsed again on every read.
     */
    private final ConcurrentHashMap<String, Object> mCachedSettings = new ConcurrentHashMap<>();

    /**
     * May be null. Every accessor checks it before use, so a null storage gives defaults instead
     * of an exception.
     */
    private Storage mStorage;

    /**
     * One Gson instance is shared by all set reads and writes; Gson instances can be shared across
     * threads.
     */
    private static final Gson GSON = new Gson();

    /**
     * The storage is only kept here; nothing is read until the first getter call.
     */
    public LuckyDogLocalSettings$$Impl(Storage storage) {
        mStorage = storage;
        this.mInstanceCreator = new InstanceCreator() {
            @Override
            public <T> T create(Class<T> type) {
                return null;
            }
        };
    }

    @Override
    public long getTimeInterval() {
        // The contains check comes first, so a key that was never written reads as 0. A stored 0
        // and a missing key therefore look the same to callers.
        return mStorage != null && mStorage.contains("key_time_interval") ? mStorage.getLong("key_time_interval") : 0L;
    }

    @Override
    public void setTimeInterval(long time) {
        if (mStorage != null) {
            mStorage.putLong("key_time_interval", time);
            // Each setter calls apply right after its single put, so every property is saved on
            // its own and not batched with others.
            mStorage.apply();
        }
    }

    @Override
    public long getLastServerTime() {
        return mStorage != null && mStorage.contains("key_last_server_time") ? mStorage.getLong("key_last_server_time") : 0L;
    }

    @Override
    public void setLastServerTime(long time) {
        if (mStorage != null) {
            mStorage.putLong("key_last_server_time", time);
            mStorage.apply();
        }
    }

    @Override
    public boolean getIsLogin() {
        // Reports false both when not logged in and when the flag was never stored.
        return mStorage != null && mStorage.contains("key_is_login") ? mStorage.getBoolean("key_is_login") : false;
    }

    @Override
    public void setIsLogin(boolean isLogin) {
        if (mStorage != null) {
            mStorage.putBoolean("key_is_login", isLogin);
            mStorage.apply();
        }
    }

    @Override
    public String getActBase() {
        // An empty string means no storage or no stored value; callers can't tell that apart from
        // an empty string that was stored.
        return mStorage != null && mStorage.contains("key_act_base") ? mStorage.getString("key_act_base") : "";
    }

    @Override
    public void setActBase(String str) {
        if (mStorage != null) {
            mStorage.putString("key_act_base", str);
            mStorage.apply();
        }
    }

    @Override
    public String getActData() {
        return mStorage != null && mStorage.contains("key_act_data") ? mStorage.getString("key_act_data") : "";
    }

    @Override
    public void setActData(String str) {
        if (mStorage != null) {
            mStorage.putString("key_act_data", str);
            mStorage.apply();
        }
    }

    @Override
    public String getActivityInfos() {
        return mStorage != null && mStorage.contains("key_activity_infos") ? mStorage.getString("key_activity_infos") : "";
    }

    @Override
    public void setActivityInfos(String str) {
        if (mStorage != null) {
            mStorage.putString("key_activity_infos", str);
            mStorage.apply();
        }
    }

    @Override
    public String getBdnEnv() {
        // Reads and writes both use the key exactly as spelled here. Changing it in only one
        // place, or in both, would leave values saved under the old key unreachable.
        return mStorage != null && mStorage.contains("key_bdn_evn") ? mStorage.getString("key_bdn_evn") : "";
    }

    @Override
    public void setBdnEnv(String str) {
        if (mStorage != null) {
            mStorage.putString("key_bdn_evn", str);
            mStorage.apply();
        }
    }

    @Override
    public int getDeviceErrorCode() {
        // Defaults to 0 when nothing is stored, so 0 can't be told apart from a stored error code
        // of 0.
        return mStorage != null && mStorage.contains("key_device_error_code") ? mStorage.getInt("key_device_error_code") : 0;
    }

    @Override
    public void setDeviceErrorCode(int errorCode) {
        if (mStorage != null) {
            mStorage.putInt("key_device_error_code", errorCode);
            mStorage.apply();
        }
    }

    @Override
    public LinkedHashSet<Long> getShownPopupIdSet() {
        // Stays null unless the cache or storage supplies a set, so callers must handle a null
        // return.
        LinkedHashSet<Long> value = null;
        if (mCachedSettings.containsKey("key_shown_popup_id_set")) {
            // The unchecked cast holds because only this getter puts this key into the cache, and
            // it puts a LinkedHashSet<Long>.
            value = (LinkedHashSet<Long>)mCachedSettings.get("key_shown_popup_id_set");
        } else {
            if (mStorage != null && mStorage.contains("key_shown_popup_id_set")) {
            String str = mStorage.getString("key_shown_popup_id_set");
            try {
                // The TypeToken keeps the element type, so JSON numbers decode as Long, in the
                // order of the JSON array. For example, the stored string "[7,3]" becomes a set
                // iterating 7 then 3.
                value = GSON.fromJson(str, new TypeToken<LinkedHashSet<Long>>() {}.getType());
            } catch (Exception e) {
                // Malformed JSON is printed and swallowed. The method then returns null and caches
                // nothing, so the next call tries to parse again.
                e.printStackTrace();
            }
            }
            if (value != null) {
                // The cached set is the same instance later returned to callers. Changes made to
                // it show up in later reads but are not written to storage until the setter is
                // called.
                mCachedSettings.put("key_shown_popup_id_set", value);
            }
        }

        return value;
    }

    @Override
    public void setShownPopupIdSet(LinkedHashSet<Long> set) {
        // The cache entry is removed even when storage is null, so the next read goes back to
        // storage rather than returning the old set.
        mCachedSettings.remove("key_shown_popup_id_set");

        if (mStorage != null) {
            // Gson writes a null set as the text "null", which decodes back to null. Reading it
            // later then returns null, and nothing is cached.
            mStorage.putString("key_shown_popup_id_set", GSON.toJson(set));
            mStorage.apply();
        }
    }

    @Override
    public LinkedHashSet<String> getPopupSet() {
        // Same lazy decode and cache path as getShownPopupIdSet, but the JSON array elements
        // decode as String.
        LinkedHashSet<String> value = null;
        if (mCachedSettings.containsKey("key_popup_set")) {
            value = (LinkedHashSet<String>)mCachedSettings.get("key_popup_set");
        } else {
            if (mStorage != null && mStorage.contains("key_popup_set")) {
            String str = mStorage.getString("key_popup_set");
            try {
                value = GSON.fromJson(str, new TypeToken<LinkedHashSet<String>>() {}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            }
            if (value != null) {
                mCachedSettings.put("key_popup_set", value);
            }
        }

        return value;
    }

    @Override
    public void setPopupSet(LinkedHashSet<String> set) {
        // Clearing the cache before writing makes the next getPopupSet decode the newly stored
        // JSON.
        mCachedSettings.remove("key_popup_set");

        if (mStorage != null) {
            mStorage.putString("key_popup_set", GSON.toJson(set));
            mStorage.apply();
        }
    }

    @Override
    public LinkedHashSet<Long> getShownNotificationIdSet() {
        // Same read path as getShownPopupIdSet, under its own key; it returns null when nothing
        // valid is stored.
        LinkedHashSet<Long> value = null;
        if (mCachedSettings.containsKey("key_shown_notification_id_set")) {
            value = (LinkedHashSet<Long>)mCachedSettings.get("key_shown_notification_id_set");
        } else {
            if (mStorage != null && mStorage.contains("key_shown_notification_id_set")) {
            String str = mStorage.getString("key_shown_notification_id_set");
            try {
                value = GSON.fromJson(str, new TypeToken<LinkedHashSet<Long>>() {}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            }
            if (value != null) {
                mCachedSettings.put("key_shown_notification_id_set", value);
            }
        }

        return value;
    }

    @Override
    public void setShownNotificationIdSet(LinkedHashSet<Long> set) {
        // Drops the cached set so the next read reflects this write.
        mCachedSettings.remove("key_shown_notification_id_set");

        if (mStorage != null) {
            mStorage.putString("key_shown_notification_id_set", GSON.toJson(set));
            mStorage.apply();
        }
    }

    @Override
    public LinkedHashSet<String> getNotificationSet() {
        // Decodes string elements and caches the result on its first successful read.
        LinkedHashSet<String> value = null;
        if (mCachedSettings.containsKey("key_notification_set")) {
            value = (LinkedHashSet<String>)mCachedSettings.get("key_notification_set");
        } else {
            if (mStorage != null && mStorage.contains("key_notification_set")) {
            String str = mStorage.getString("key_notification_set");
            try {
                value = GSON.fromJson(str, new TypeToken<LinkedHashSet<String>>() {}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            }
            if (value != null) {
                mCachedSettings.put("key_notification_set", value);
            }
        }

        return value;
    }

    @Override
    public void setNotificationSet(LinkedHashSet<String> set) {
        // The set passed in is not cached; only its JSON form is stored.
        mCachedSettings.remove("key_notification_set");

        if (mStorage != null) {
            mStorage.putString("key_notification_set", GSON.toJson(set));
            mStorage.apply();
        }
    }

    @Override
    public LinkedHashSet<Long> getShownLottieIdSet() {
        // Lottie ids follow the same cache-then-storage path, with Long elements.
        LinkedHashSet<Long> value = null;
        if (mCachedSettings.containsKey("key_shown_lottie_id_set")) {
            value = (LinkedHashSet<Long>)mCachedSettings.get("key_shown_lottie_id_set");
        } else {
            if (mStorage != null && mStorage.contains("key_shown_lottie_id_set")) {
            String str = mStorage.getString("key_shown_lottie_id_set");
            try {
                value = GSON.fromJson(str, new TypeToken<LinkedHashSet<Long>>() {}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            }
            if (value != null) {
                mCachedSettings.put("key_shown_lottie_id_set", value);
            }
        }

        return value;
    }

    @Override
    public void setShownLottieIdSet(LinkedHashSet<Long> set) {
        // Removing the entry first keeps the cache from serving the set that was stored before
        // this write.
        mCachedSettings.remove("key_shown_lottie_id_set");

        if (mStorage != null) {
            mStorage.putString("key_shown_lottie_id_set", GSON.toJson(set));
            mStorage.apply();
        }
    }

    @Override
    public LinkedHashSet<Long> getShownRainIdSet() {
        // Rain ids are read through the cache, or else decoded from storage and then cached.
        LinkedHashSet<Long> value = null;
        if (mCachedSettings.containsKey("key_shown_rain_id_set")) {
            value = (LinkedHashSet<Long>)mCachedSettings.get("key_shown_rain_id_set");
        } else {
            if (mStorage != null && mStorage.contains("key_shown_rain_id_set")) {
            String str = mStorage.getString("key_shown_rain_id_set");
            try {
                value = GSON.fromJson(str, new TypeToken<LinkedHashSet<Long>>() {}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            }
            if (value != null) {
                mCachedSettings.put("key_shown_rain_id_set", value);
            }
        }

        return value;
    }

    @Override
    public void setShownRainIdSet(LinkedHashSet<Long> set) {
        // Like the other set setters, this clears the cache entry and then stores JSON when
        // storage exists.
        mCachedSettings.remove("key_shown_rain_id_set");

        if (mStorage != null) {
            mStorage.putString("key_shown_rain_id_set", GSON.toJson(set));
            mStorage.apply();
        }
    }

    @Override
    public LinkedHashSet<Long> getShownRedPacketRainSet() {
        // The storage key here is key_shown_red_packet_rain_id_set, which is different from the
        // key used by getShownRainIdSet, so the two sets are stored separately.
        LinkedHashSet<Long> value = null;
        if (mCachedSettings.containsKey("key_shown_red_packet_rain_id_set")) {
            value = (LinkedHashSet<Long>)mCachedSettings.get("key_shown_red_packet_rain_id_set");
        } else {
            if (mStorage != null && mStorage.contains("key_shown_red_packet_rain_id_set")) {
            String str = mStorage.getString("key_shown_red_packet_rain_id_set");
            try {
                value = GSON.fromJson(str, new TypeToken<LinkedHashSet<Long>>() {}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            }
            if (value != null) {
                mCachedSettings.put("key_shown_red_packet_rain_id_set", value);
            }
        }

        return value;
    }

    @Override
    public void setShownRedPacketRainSet(LinkedHashSet<Long> set) {
        // The cache key removed here must match the key written below and the key read by the
        // getter, or later reads would return the stale set.
        mCachedSettings.remove("key_shown_red_packet_rain_id_set");

        if (mStorage != null) {
            mStorage.putString("key_shown_red_packet_rain_id_set", GSON.toJson(set));
            mStorage.apply();
        }
    }
}
