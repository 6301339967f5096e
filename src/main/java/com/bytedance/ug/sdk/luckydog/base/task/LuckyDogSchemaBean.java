/*
 * Turns a deep-link string into a bean of campaign fields. A link counts as a union link only when
 * its host is "luckydog" and its path is exactly "/union". The other fields come from fixed query
 * parameter names. parse never throws; anything it cannot read stays at its default.
 */
package com.bytedance.ug.sdk.luckydog.base.task;

import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;

public class LuckyDogSchemaBean {

    private static final String TAG = "LuckyDogSchemaBean";

    /**
     * Query parameter names that parse reads.
     */
    public static final String KEY_LUCKYDOG_ACTIVITY_ID = "luckydog_activity_id";
    public static final String KEY_LUCKYDOG_TOKEN = "luckydog_token";
    public static final String KEY_LUCKYDOG_HASH = "luckydog_hash";
    public static final String KEY_LUCKYDOG_FROM_AID = "luckydog_from_aid";
    public static final String KEY_LUCKYDOG_FROM_DID = "luckydog_from_did";
    public static final String KEY_LUCKYDOG_CROSS_TOKEN = "luckydog_cross_token";
    public static final String KEY_LUCKYDOG_CROSS_ACK_TIME = "luckydog_cross_ack_time";
    public static final String KEY_LUCKYDOG_CROSS_REACK_INSTALL = "luckydog_cross_reack_install";
    public static final String KEY_LUCKYDOG_TARGET_PAGE = "luckydog_target_page";

    /**
     * The host and path must both match exactly for a link to count as a union link.
     */
    private static final String LUCKYDOG_HOST = "luckydog";
    private static final String LUCKYDOG_PATH = "/union";

    private boolean mIsLuckyDog;
    private String mActivityId;
    private String mToken;
    private String mHash;
    /**
     * Stays 0 when the from-aid parameter is missing or not an integer.
     */
    private int mFromAid;
    private String mCrossToken;
    private boolean mCrossAckTime;
    private boolean mCrossReackInstall;
    private String mTargetPage;

    public static boolean isLuckyDogUnionSchema(String schema) {
        LuckyDogLogger.i(TAG, "isLuckyDogUnionSchema() on call; schema = " + schema);
        if (TextUtils.isEmpty(schema)) {
            return false;
        }
        try {
            Uri uri = Uri.parse(schema);
            if (uri != null) {
                if (LUCKYDOG_HOST.equals(uri.getHost()) && LUCKYDOG_PATH.equals(uri.getPath())) {
                    return true;
                }
            }
        } catch (Throwable throwable) {
            // Any error while parsing is logged and treated as not a union link.
            LuckyDogLogger.e(TAG, throwable.getMessage());
        }
        return false;
    }

    /**
     * Always returns a bean. An empty schema gives one with null strings, false flags and a
     * from-aid of 0.
     */
    public static LuckyDogSchemaBean parse(String schema) {
        LuckyDogSchemaBean schemaBean = new LuckyDogSchemaBean();
        if (TextUtils.isEmpty(schema)) {
            return schemaBean;
        }
        try {
            Uri uri = Uri.parse(schema);
            if (uri != null) {
                // The query fields are still read when the link is not a union link, so callers
                // must check isLuckyDog themselves.
                schemaBean.setIsLuckyDog(LUCKYDOG_HOST.equals(uri.getHost()) && LUCKYDOG_PATH.equals(uri.getPath()));
                schemaBean.setActivityId(uri.getQueryParameter(KEY_LUCKYDOG_ACTIVITY_ID));
                schemaBean.setToken(uri.getQueryParameter(KEY_LUCKYDOG_TOKEN));
                schemaBean.setActHash(uri.getQueryParameter(KEY_LUCKYDOG_HASH));
                schemaBean.setCrossToken(uri.getQueryParameter(KEY_LUCKYDOG_CROSS_TOKEN));
                // Only the exact value "1" gives true; any other value, or a missing parameter,
                // gives false.
                schemaBean.setCrossAckTime("1".equals(uri.getQueryParameter(KEY_LUCKYDOG_CROSS_ACK_TIME)));
                schemaBean.setCrossReackInstall("1".equals(uri.getQueryParameter(KEY_LUCKYDOG_CROSS_REACK_INSTALL)));
                schemaBean.setTargetPage(uri.getQueryParameter(KEY_LUCKYDOG_TARGET_PAGE));
                // This step runs last on purpose. Integer.parseInt throws for a missing or
                // non-numeric value, and the catch below only logs it, so every field set above is
                // kept and from-aid stays 0.
                schemaBean.setFromAid(Integer.parseInt(uri.getQueryParameter(KEY_LUCKYDOG_FROM_AID)));
            }
        } catch (Throwable throwable) {
            LuckyDogLogger.e(TAG, throwable.getMessage());
        }
        return schemaBean;
    }

    public boolean isLuckyDog() {
        return mIsLuckyDog;
    }

    public void setIsLuckyDog(boolean isLuckyDog) {
        mIsLuckyDog = isLuckyDog;
    }

    public String getActivityId() {
        return mActivityId;
    }

    public void setActivityId(String activityId) {
        mActivityId = activityId;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public String getActHash() {
        return mHash;
    }

    public void setActHash(String hash) {
        mHash = hash;
    }

    public int getFromAid() {
        return mFromAid;
    }

    public void setFromAid(int fromAid) {
        mFromAid = fromAid;
    }

    public String getCrossToken() {
        return mCrossToken;
    }

    public void setCrossToken(String crossToken) {
        mCrossToken = crossToken;
    }

    public boolean isCrossAckTime() {
        return mCrossAckTime;
    }

    public void setCrossAckTime(boolean crossAckTime) {
        mCrossAckTime = crossAckTime;
    }

    public boolean isCrossReackInstall() {
        return mCrossReackInstall;
    }

    public void setCrossReackInstall(boolean crossReackInstall) {
        mCrossReackInstall = crossReackInstall;
    }

    public String getTargetPage() {
        return mTargetPage;
    }

    public void setTargetPage(String targetPage) {
        mTargetPage = targetPage;
    }
}
