/*
 * Exposes stored union values to other processes as a read-only ContentProvider. A query on the
 * device_token path under the authority "<package>.luckydog" reads the value named by the first
 * projection entry from preferences. It returns that value, encoded by SimpleCipher, in a one-row
 * cursor. Insert, update and delete change nothing.
 */
package com.bytedance.ug.sdk.luckydog.dataunion.api;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

/**
 * @description 数据联盟相关的 Provider，用于外部联盟数据时候可以跨进程获取数据；在 AndroidManifest.xml 中配置
 */
public class DataUnionProvider extends ContentProvider {
    private static final String TAG = "DataUnionProvider";
    private UriMatcher mUriMatcher;

    @Override
    public boolean onCreate() {
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(getContext().getPackageName() + DataUnionConstants.AUTHORITY_SUFFIX, DataUnionConstants.PATH_DEVICE_TOKEN, DataUnionConstants.CODE_DEVICE_TOKEN);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.d(TAG, "uri = " + uri.toString());
        if (projection != null && projection.length > 0) {
            // The first projection entry serves both as the preferences key and as the single
            // cursor column name; extra entries are ignored.
            String key = projection[0];
            Log.d(TAG, "key = " + key);
            MatrixCursor matrixCursor = new MatrixCursor(new String[]{key}, 1);
            int code = mUriMatcher.match(uri);
            if (code != DataUnionConstants.CODE_DEVICE_TOKEN) {
                Log.d(TAG, "mUriMatcher 检验不匹配");
                // A non-matching URI gets an empty cursor with that column, while an empty
                // projection returns null below.
                return matrixCursor;
            }
            String value = TokenUtils.getUnionValue(getContext(), key);
            if (!TextUtils.isEmpty(value)) {
                byte[] bytes = SimpleCipher.encrypt(value);
                String result = new String(bytes);
                matrixCursor.addRow(new String[]{result});
            }
            return matrixCursor;
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
