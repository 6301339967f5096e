/*
 * Downloads images into a private files directory and serves them from there as local paths or
 * file URIs. Each URL is reduced to a key, an MD5 of the URL with its scheme and host replaced by
 * fixed values, and that key is also the file name under picDir. downloadImage and fetchImage run
 * on the SDK executor, do the work through loadImage, and post the callback to the main looper
 * through the weak handler. urlMap remembers key-to-path results across calls, and downloadingMap
 * marks keys whose download is in progress.
 */
package com.bytedance.ug.sdk.luckydog.base.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.common.utility.DigestUtils;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImagePreloadManager implements WeakHandler.IHandler {

    private static final String TAG = "ImagePreloadManager";

    private volatile static ImagePreloadManager sInstance;

    /**
     * Bound to the main looper, so every Callback method runs on the main thread.
     */
    private final WeakHandler mHandler = new WeakHandler(Looper.getMainLooper(), this);

    /**
     * Touched from executor threads and the main thread; entries map a URL key to a local file path.
     */
    private final Map<String, String> urlMap = new ConcurrentHashMap<>();
    /**
     * Holds a key while its download runs, so a second request for the same key returns null
     * instead of starting another download.
     */
    private final Map<String, String> downloadingMap = new ConcurrentHashMap<>();

    public interface Callback {
        /**
         * 获取成功
         */
        void onSuccess(String filePath);

        /**
         * 获取失败
         */
        void onError();
    }


    private static final String LUCKYDOG_NATIVE_PIC = "luckydog_native_pic";

    private static final String picDir ;

    static {
        File filesDir = (LuckyDogSDKConfigManager.getInstance().getAppContext() == null ? null : LuckyDogSDKConfigManager.getInstance().getAppContext().getFilesDir());
        File pFile = new File(filesDir, LUCKYDOG_NATIVE_PIC);
        if (!pFile.exists()) {
            pFile.mkdirs();
        }
        // A trailing slash is ensured so that a key can be appended directly to form a file path.
        picDir = pFile.getAbsolutePath() + (pFile.getAbsolutePath().charAt(pFile.getAbsolutePath().length() - 1) == '/' ? "" : "/");
    }

    private static final String EXAMPLE_SCHEMA = "https";
    private static final String EXAMPLE_DOMAIN = "img.example";


    private ImagePreloadManager() {}

    public static ImagePreloadManager getInstance() {
        if (sInstance == null) {
            synchronized (ImagePreloadManager.class) {
                if (sInstance == null) {
                    sInstance = new ImagePreloadManager();
                }
            }
        }
        return sInstance;
    }

    private Uri getUriByFile(File file) {
        if (file != null) {
            if (file.exists() && file.length() > 0) {
                return Uri.fromFile(file);
            }

            LuckyDogLogger.i(TAG, "getUriByFile file.length() = "+file.length()+" file.exists() " + file.exists());
        }

        LuckyDogLogger.i(TAG, "getUriByFile file == null");

        return null;
    }

    /**
     * Parse failures are caught and turned into null, which makes getKey return null too.
     */
    private Uri getUriByString(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            return Uri.parse(url);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 返回本地已缓存图片文件的Uri
     *
     * @param url schema path
     * @return 文件不存在时返回null
     */
    public Uri tryGetConvertedUri(String url) {
        // Only looks at local files and never downloads. An empty file also yields null through
        // getUriByFile.
        String key = getKey(url);
        if (!TextUtils.isEmpty(key)) {
            String filePath = null;
            if (urlMap.containsKey(key)) {
                filePath = urlMap.get(key);
            } else {
                // Falls back to the path a download for this key would have written, so files from
                // earlier runs are found before urlMap knows them.
                filePath = picDir + key;
            }
            if (!TextUtils.isEmpty(filePath)) {
                try {
                    File file = new File(filePath);
                    if(file.isFile()) {
                        return getUriByFile(file);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Returns the local path for key, or null. The steps run in order: a remembered path that is
     * still a file, then a non-empty file already on disk that no download is writing, then a
     * network download when allowed. key is expected to equal getKey(imageUrl), because the same
     * hash names the file.
     */
    private String loadImage(final String key, String imageUrl, boolean allowNetwork) {
        String imagePath;
        String oldPath = urlMap.get(key);
        if (oldPath != null && new File(oldPath).isFile()) {
            imagePath = oldPath;
            LuckyDogLogger.i(TAG, "loadImage, url: " + imageUrl + ", already downloaded: " + imagePath);
            return imagePath;
        }

        String fileName = getKey(imageUrl);
        String convertedUrl = picDir + fileName;

        File file = new File(convertedUrl);
        if (file.exists() && file.isFile() && downloadingMap.get(key) == null && file.length() > 0) {
            urlMap.put(key, convertedUrl);
            imagePath = convertedUrl;
            LuckyDogLogger.i(TAG, "loadImage, url: " + imageUrl + ", file exist: " + imagePath);
            return imagePath;
        }

        Context context = LuckyDogSDKConfigManager.getInstance().getAppContext();
        // With allowNetwork false, a 2G connection skips the download, and only an existing file
        // can be returned.
        if ((allowNetwork || !NetworkUtils.is2G(context))) {
            if (downloadingMap.get(key) != null) {
                return null;
            } else {
                downloadingMap.put(key, convertedUrl);
            }

            try {
                // Caps the download at 4 * 1024 * 1024 = 4,194,304 bytes.
                int downloadFileLengthLimit = 4 * 1024 * 1024;
                boolean success = RetrofitUtils.downloadFile(downloadFileLengthLimit, imageUrl,
                        picDir, null, fileName, null, "" + imageUrl.hashCode(), null,
                        null, null, null);

                LuckyDogLogger.i(TAG, "loadImage, url: " + imageUrl + ", picDir: " + picDir + ", download result: " + success);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable tr) {
                // Errors that are not Exceptions end the call with null, and an OutOfMemoryError
                // first requests garbage collection. The finally block clears the in-progress mark
                // in every case.
                if (tr instanceof OutOfMemoryError) {
                    System.gc();
                }
                return null;
            } finally {
                downloadingMap.remove(key);
            }
        }
        // The file is checked again instead of trusting the download result, so a call that
        // reported failure but left a file still returns its path.
        return new File(convertedUrl).isFile() ? convertedUrl : null;
    }

    private String getKey(String url) {
        Uri uri = getUriByString(url);
        if (uri == null) {
            return null;
        }
        Uri.Builder builder = uri.buildUpon();
        // Scheme and host are overwritten before hashing, so two URLs that differ only in scheme
        // or host share one key and one file. Path and query still tell them apart.
        builder.authority(EXAMPLE_DOMAIN);
        builder.scheme(EXAMPLE_SCHEMA);
        return DigestUtils.md5Hex(builder.toString());
    }

    public void downloadImage(final String imageUrl, final Callback callback) {
        LuckyDogSDKConfigManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final String key = getKey(imageUrl);
                // An empty or unparseable url has no key and no image.
                final String imagePath = key == null ? null : loadImage(key, imageUrl, true);
                LuckyDogLogger.i(TAG, "downloadImage, key= " + key + ", imagePath= " + imagePath);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty path, including the case of a missing key, is reported
                        // through onError.
                        if (TextUtils.isEmpty(imagePath)) {
                            if (callback != null) {
                                callback.onError();
                            }
                        } else {
                            if (callback != null) {
                                callback.onSuccess(imagePath);
                            }
                        }
                    }
                });
            }
        });
    }

    public void fetchImage(final String imageUrl, final boolean useGecko, final Callback callback) {
        LuckyDogSDKConfigManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (useGecko) {
                    // When useGecko is set and a non-empty resource path is found, that path is
                    // delivered instead of downloading.
                    final String geckoPath = ResLoadManager.getGeckoResPath(imageUrl);
                    if (!TextUtils.isEmpty(geckoPath)) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSuccess(geckoPath);
                                }
                            }
                        });
                        return;
                    }
                }
                // downloadImage queues another executor task rather than running inline.
                downloadImage(imageUrl, callback);
            }
        });
    }

    @Override
    public void handleMsg(Message msg) {
    }
}
