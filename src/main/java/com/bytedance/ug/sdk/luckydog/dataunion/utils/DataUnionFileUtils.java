/*
 * Stores values as encrypted files named after their key in a fixed folder on external storage.
 * Writing, reading and clearing build the same path through getTokenPath. Each needs
 * WRITE_EXTERNAL_STORAGE, mounted storage and an API level below Q; otherwise it does nothing, and
 * reading returns null. SimpleCipher encrypts on write and decrypts on read, and reading deletes a
 * file whose text comes back empty.
 */
package com.bytedance.ug.sdk.luckydog.dataunion.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckydog.dataunion.api.SimpleCipher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DataUnionFileUtils {
    private static final String TAG = "DataUnionFileUtils";
    private static final String DEVICE_TOKEN_PATH = "/luckydog/";

    /**
     * 将key,value写入文件中
     */
    public static void setUnionValue(Context context, String key, String value) {
        if (context == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }

        // From Q on, scoped storage keeps apps out of the shared storage root, so all three
        // methods stop early on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            DataUnionLogger.i(TAG, "writeFile() sdk >= Q; return ");
            return;
        }

        FileOutputStream os = null;
        try {
            boolean can = hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
            if (can) {
                // String concatenation here and the (parent, child) constructor in the other
                // methods give the same file. Example: key "abc" maps to the storage root plus
                // "/luckydog/abc.dat".
                File file = new File(Environment.getExternalStorageDirectory() + getTokenPath(key));
                File dir = file.getParentFile();
                // The result of mkdirs() is not checked; if the folder is still missing, opening
                // the stream throws and the error is only logged.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                byte[] bytes = SimpleCipher.encrypt(value);
                // FileOutputStream replaces any earlier content, so each write keeps only the
                // latest value for the key.
                os = new FileOutputStream(file);
                os.write(bytes);
                DataUnionLogger.i(TAG, "writeFile(); write finish; fileDir = " + dir);
            }
        } catch (Throwable e) {
            DataUnionLogger.e(TAG, e.getMessage());
        } finally {
            if (null != os) {
                try {
                    os.close();
                } catch (IOException e) {
                    DataUnionLogger.i(TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * 清除文件中的数据
     */
    public static void cleanUnionValue(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            DataUnionLogger.i(TAG, "readFile(); sdk >= Q return");
            return;
        }

        try {
            boolean can = hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
            if (can) {
                File file = new File(Environment.getExternalStorageDirectory(), getTokenPath(key));
                if (file.exists()) {
                    DataUnionLogger.i(TAG, "cleanUnionValue(); delete success;");
                    file.delete();
                }
            }
        } catch (Throwable e) {
            DataUnionLogger.e(TAG, e.getMessage());
        }
    }

    /**
     * 从文件中获取数据
     */
    public static String getUnionValue(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            DataUnionLogger.i(TAG, "readFile(); sdk >= Q return");
            return null;
        }

        FileInputStream is = null;
        String text = null;
        try {
            // Reading is also gated on WRITE_EXTERNAL_STORAGE, so an app that holds only read
            // permission gets null.
            boolean can = hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
            if (can) {
                File file = new File(Environment.getExternalStorageDirectory(), getTokenPath(key));
                if (file.exists() && file.canRead()) {
                    is = new FileInputStream(file);
                    // The whole file is read at once into a buffer sized by available().
                    byte[] bytes = new byte[is.available()];
                    is.read(bytes);
                    text = SimpleCipher.decrypt(bytes);
                    DataUnionLogger.i(TAG, "readFile(); text = " + text);
                }

                // 读到的数据为空时，删除文件
                if (TextUtils.isEmpty(text)) {
                    file.delete();
                }
            }
        } catch (Throwable e) {
            DataUnionLogger.e(TAG, e.getMessage());
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    DataUnionLogger.e(TAG, e.getMessage());
                }
            }
        }
        return text;
    }

    /**
     * Repeats the null and empty checks that checkSelfPermission already makes.
     */
    private static boolean hasPermission(Context context, String permission) {
        if (context == null || TextUtils.isEmpty(permission)) {
            return false;
        }
        return checkSelfPermission(context, permission);
    }

    private static String getTokenPath(String key) {
        String path = DEVICE_TOKEN_PATH + key + ".dat";
        DataUnionLogger.i(TAG, "getTokenPath(); token path = " + path);
        return path;
    }

    /**
     * 判断是否有权限
     *
     * @param context     context
     * @param permissions 需要权限
     * @return 判断是否有权限
     */
    public static boolean checkSelfPermission(final Context context, final String permissions) {
        if (context == null || TextUtils.isEmpty(permissions)) {
            return false;
        }
        // Passing this process's own pid and uid asks whether this app holds the permission.
        return (context.checkPermission(permissions, android.os.Process.myPid(),
                android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED);
    }
}
