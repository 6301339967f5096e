package com.bytedance.ug.sdk.luckydog.dataunion.utils;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckydog.dataunion.manager.DataUnionConfigManager;
import com.bytedance.ug.sdk.luckydog.dataunion.manager.DataUnionManager;
import com.bytedance.ug.sdk.luckydog.dataunion.model.DataUnionStrategy;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Token工具类
 */
public class TokenTools {

    public static final String TAG = "TokenTools";
    public static final String SEP1 = "/*";

    /**
     * 清理非法token类
     * 如果token非法，清理所有地方存在的token
     *
     * @param invalidKeyList 非法Key列表
     */
    public static void tryCleanToken(Set<String> invalidKeyList) {
        DataUnionLogger.i(TAG, "tryCleanToken() on call;");
        if (invalidKeyList == null || invalidKeyList.size() <= 0) {
            return;
        }
        Context context = DataUnionManager.getInstance().getContext();
        if (context == null) {
            return;
        }
        // 拿到已经清理过的key列表
        String deletedKeyList = DataUnionSettings.getInstance(context).getDeleteKeyList();
        // 拿到最新需要清理的key列表
        String newCleanKeyListStr = invalidKeyListToStr(invalidKeyList);
        // The joined string follows the Set's iteration order, so the same keys in another order
        // differ here. They are still filtered out by the lookup below.
        if (!TextUtils.isEmpty(deletedKeyList) && deletedKeyList.equals(newCleanKeyListStr)) {
            // 两次key列表一样，直接返回
            return;
        }
        // 只清理还没有清理过的key
        Set<String> deletedKeyListSet = strToList(deletedKeyList);
        for (String key : invalidKeyList) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            if (deletedKeyListSet.contains(key)) {
                continue;
            }
            // 清空某个key对应的value
            cleanValue(key);
        }
        // 修改本地缓存，记录已经删除的key列表
        DataUnionSettings.getInstance(context).setDeleteKeyList(newCleanKeyListStr);

    }

    /**
     * 将清理的key列表转成字符串
     *
     * @param deleteKeyList 需要清理的key列表
     * @return 字符串
     */
    private static String invalidKeyListToStr(Set<String> deleteKeyList) {
        if (deleteKeyList == null || deleteKeyList.size() <= 0) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (String key : deleteKeyList) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            sb.append(key).append(SEP1);
        }
        return sb.toString();
    }

    /**
     * 将字符串转成字符串列表
     *
     * @param keyList key列表字符串
     * @return 列表
     */
    private static Set<String> strToList(String keyList) {
        Set<String> ret = new HashSet<>();
        if (TextUtils.isEmpty(keyList)) {
            return ret;
        }
        try {
            // Pattern.quote is needed because "*" is a regex metacharacter. split drops the
            // trailing empty piece left by the final separator.
            String[] keyListArray = keyList.split(Pattern.quote(SEP1));
            if (keyListArray == null || keyListArray.length <= 0) {
                return ret;
            }
            for (String item : keyListArray) {
                if (TextUtils.isEmpty(item)) {
                    continue;
                }
                ret.add(item);
            }
        } catch (Throwable e) {
            DataUnionLogger.e(TAG, e.getLocalizedMessage());
        }
        return ret;
    }

    /**
     * 清空某个key对应的value
     *
     * @param key key
     */
    public static void cleanValue(String key) {
        DataUnionLogger.i(TAG, "cleanValue() on call; key = " + key);
        Context context = DataUnionManager.getInstance().getContext();
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        // 缓存到mSp
        DataUnionSettings.getInstance(context).setUnionValue(key, "");
        DataUnionLogger.i(TAG, "cleanValue() DataUnionSettings SP success");
        // 通过配置的方式，获取token策略
        Set<DataUnionStrategy> strategySet = DataUnionConfigManager.getInstance().getStrategy();
        // Only the account and file stores are cleared, and only when their strategy is
        // configured. Values reached through providers or activities are not touched here.
        if (strategySet.contains(DataUnionStrategy.UNION_ACCOUNT)) {
            DataUnionAccountUtils.cleanValue(context, key);
            DataUnionLogger.i(TAG, "doSetUnionValue() DataUnionAccountUtils;");
        }
        if (strategySet.contains(DataUnionStrategy.UNION_FILE)) {
            DataUnionFileUtils.cleanUnionValue(context, key);
            DataUnionLogger.i(TAG, "doSetUnionValue() DataUnionFileUtils;");
        }
    }


}
