/*
 * Resolves an image URL to a file on the device and decodes it into a Bitmap. It looks in two
 * places in turn: the Gecko offline path from the SDK config, then the converted URI from
 * ImagePreloadManager. showImageWhenUrlLoaded falls back to an ImagePreloadManager download when
 * neither place yields a file, and shows the ImageView once a bitmap decodes. getBitmapByGeckoUrl
 * is the synchronous variant: it never downloads and returns null when no local file is found.
 */
package com.bytedance.ug.sdk.luckydog.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager;

import java.io.File;

public class ResLoadManager {

    private static final String TAG = "ResLoadManager";

    /**
     * The view is made VISIBLE only after a non-null, non-recycled bitmap is decoded. An empty
     * URL, an undecodable file or a download error leaves the view untouched.
     */
    public static void showImageWhenUrlLoaded(final ImageView imageView, String imageUrl) {
        LuckyDogLogger.d(TAG, "imageUrl: " + imageUrl);
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        // 先查找本地的图片path
        String imagePath = ResLoadManager.getLocalImagePath(imageUrl);
        LuckyDogLogger.d(TAG, "imagePath: " + imagePath);
        if (!TextUtils.isEmpty(imagePath)) {
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            if (bitmap != null && !bitmap.isRecycled()) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(bitmap);
            }
        } else {
            // Reached only when getLocalImagePath found nothing. onError has an empty body, so a
            // failed download changes nothing on the view.
            ImagePreloadManager.getInstance().downloadImage(imageUrl, new ImagePreloadManager.Callback() {
                @Override
                public void onSuccess(final String filePath) {
                    if (!TextUtils.isEmpty(filePath)) {
                        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                }

                @Override
                public void onError() {

                }
            });
        }
    }

    /**
     * The Gecko path is returned without checking that the file exists. The preloaded path must
     * exist on disk before it is returned. If neither applies, the result is null.
     */
    public static String getLocalImagePath(String imageUrl) {
        String path = getGeckoResPath(imageUrl);
        if (!TextUtils.isEmpty(path)) {
            LuckyDogLogger.i(TAG, "gecko预下载了图片，path：" + path + ", imageUrl: " + imageUrl);
            return path;
        }
        Uri uri = ImagePreloadManager.getInstance().tryGetConvertedUri(imageUrl);
        // tryGetConvertedUri may give null, and getPath can also give null, so both are guarded
        // before the File check.
        path = (uri == null) ? null : uri.getPath();
        if (path != null && new File(path).exists()) {
            LuckyDogLogger.i(TAG, "预下载了图片，path：" + path + ", imageUrl: " + imageUrl);
            return path;
        }
        LuckyDogLogger.i(TAG, "图片本地不存在！！！imageUrl: " + imageUrl);
        return null;
    }

    /**
     * BitmapFactory.decodeFile returns null when the file cannot be decoded. So null here means
     * one of three things: an empty URL, no local file, or an undecodable file.
     */
    public static Bitmap getBitmapByGeckoUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String localImagePath = getLocalImagePath(url);
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(localImagePath)) {
            bitmap = BitmapFactory.decodeFile(localImagePath);
        }
        return bitmap;
    }

    /**
     * 获取资源在Gecko离线包中的路径，不存在时返回空
     */
    public static String getGeckoResPath(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        String path = LuckyDogSDKConfigManager.getInstance().getGeckoOfflinePath(imageUrl);
        LuckyDogLogger.i(TAG, imageUrl + ", geckoPath: " + path);
        return path;
    }
}
