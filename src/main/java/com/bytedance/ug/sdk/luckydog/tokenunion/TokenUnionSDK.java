/*
 * Static entry point that holds no state and forwards every call to another component.
 * TokenUnionManager handles init, settings, device ID, account state, clipboard sync and URL
 * interception. TokenUnionHelper handles activity data and hashes. TokenUnionStatusManager handles
 * init listeners and status queries. NetworkManager adds common parameters, and DataUnionSDK
 * records focus events. Any required call order is therefore whatever those components impose.
 */
package com.bytedance.ug.sdk.luckydog.tokenunion;

import android.content.Context;

import com.bytedance.ug.sdk.luckydog.dataunion.DataUnionSDK;
import com.bytedance.ug.sdk.luckydog.tokenunion.api.ITokenInitListener;
import com.bytedance.ug.sdk.luckydog.tokenunion.helper.TokenUnionHelper;
import com.bytedance.ug.sdk.luckydog.tokenunion.manager.TokenUnionManager;
import com.bytedance.ug.sdk.luckydog.tokenunion.manager.TokenUnionStatusManager;
import com.bytedance.ug.sdk.luckydog.tokenunion.model.TokenUnionConfig;
import com.bytedance.ug.sdk.luckydog.tokenunion.network.NetworkManager;

import java.util.Map;

import org.json.JSONObject;

/**
 * 外显 统一接口
 *
 */
public class TokenUnionSDK {

    /**
     *
     * 初始化令牌联盟
     */
    public static void init(final Context context, TokenUnionConfig config) {
        TokenUnionManager.getInstance().init(context, config);
    }

    /**
     *
     * 接受宿主传入的settings
     * @param tokenConfig 宿主从配置中心下发的令牌配置
     */
    public static void onAppSettingsUpdate(JSONObject tokenConfig) {
        TokenUnionManager.getInstance().onAppSettingsUpdate(tokenConfig);
    }

    /**
     *
     * 更新设备id
     *
     * @param didStr 设备id
     */
    public static void updateDeviceId(String didStr) {
        TokenUnionManager.getInstance().updateDeviceId(didStr);
    }

    /**
     *
     * 更新账号登陆状态
     *
     * @param isLogin 登陆状态
     */
    public static void onAccountRefresh(boolean isLogin) {
        TokenUnionManager.getInstance().onAccountRefresh(isLogin);
    }

    /**
     *
     * 更新账号绑定状态
     */
    public static void onAccountBindUpdate() {
        TokenUnionManager.getInstance().onAccountBindUpdate();
    }

    /**
     *
     * 使token在剪切板生效
     *
     */
    public static void syncTokenToClipboard() {
        // The public name differs from the manager method it calls, setTokenToClipboard.
        TokenUnionManager.getInstance().setTokenToClipboard();
    }

    /**
     *
     * 通知有focus事件进入
     *
     */
    public static void notifyFocusEvent() {
        // Focus is recorded in DataUnionSDK rather than in a token-union manager, so this is the
        // one entry point that bypasses them.
        DataUnionSDK.setHasFocus();
    }


    /**
     *
     * 用来接收上层业务传入的自定义参数
     *
     * @param commonData 自定义参数
     */
    public static void updateActCommonData(JSONObject commonData) {
        TokenUnionHelper.getInstance().updateActCommonData(commonData);
    }


    /**
     *
     * 注册外层监听
     *
     * @param listener  令牌初始化状态监听
     */
    public static void addTokenInitListener(ITokenInitListener listener) {
        TokenUnionStatusManager.getInstance().addTokenInitListener(listener);
    }


    /**
     *
     * 判断是否已经初始化成功
     *  addTokenInitListener 的一次补充查询
     */
    public static boolean isInitToken() {
        // Reads isFinishToken, a query counterpart to the onTokenSuccess listener callback for
        // callers that need the state without a listener.
        return TokenUnionStatusManager.getInstance().isFinishToken();
    }

    /**
     *
     * 判断token param是否已经可用
     * addTokenInitListener 的一次补充查询
     *
     * @return 是否可用
     */
    public static boolean isTokenParamsAvailable() {
        // Reads isFinishParams, the query counterpart to the parameter callbacks delivered to
        // registered listeners.
        return TokenUnionStatusManager.getInstance().isFinishParams();
    }

    /**
     *
     * 令牌联盟无法主动向 URL 中加参数，由外层在适当位置动态的加。
     */
    public static String appendCommonParams(String url) {
        // The parameters are added by NetworkManager and returned as a new String, so the caller
        // must use the returned URL; the argument is left as it was.
        return NetworkManager.appendCommonParams(url);
    }

    /**
     *
     * 令牌联盟无法主动向 URL 中加参数，由外层在适当位置向原始advance Map里加入tokenUnion的参数。
     */
    public static void putCommonParams(Map<String, String> advanceParams) {
        // Adds the token-union parameters into the caller's map in place; nothing is returned, so
        // the map itself carries the result.
        NetworkManager.tryPutCommonParams(advanceParams);
    }


    /**
     *
     * 是否需要拦截相应url
     */
    public static boolean checkNeedInterceptUrl(String url) {
        return TokenUnionManager.getInstance().checkNeedInterceptUrl(url);
    }




    /**
     * 获取账号的全部数据
     */
    public static Map<String, String> getAccountAllData() {
        return TokenUnionHelper.getInstance().getAccountAllData();
    }


    /**
     * 获取key对应参数的hash值
     */
    public static String getActHash(String key) {
        return TokenUnionHelper.getInstance().getActHash(key);
    }
}
