package com.bytedance.ug.sdk.luckydog.tokenunion.api;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Host services the SDK needs: threading, device ID, logging, clipboard access and URL parameter
 * assembly.
 */
public interface ITokenUnionDepend {
    /**
     * 执行dataunion那边传过来的任务
     */
    void execute(Runnable runnable);

    /**
     * @return 缓存的设备ID
     */
    String getDeviceId();

    /**
     * eventName 事件名称 jsonParam 事件参数
     */
    void onAppLogEvent(String eventName, JSONObject jsonParam);

    /**
     * @return host, 拉起target所需的host
     */
    String getHost();

    /**
     * @return 复制板内容
     */
    List<String> getClipBoardText();

    /**
     * 设置复制板内容
     */
    boolean setClipBoardText(CharSequence contentLabel, CharSequence content, boolean needNotify);

    /**
     * 针对一些不同平台的可能有些提供的协议头不一样的逻辑
     *
     * @return 添加要拦截的协议头
     */
    Set<String> addInterceptPathPrefix();

    /**
     * 针对一些不同平台的可能有些添加不拉起逻辑的逻辑
     *
     * @return 添加要不拉起的白名单
     */
    Set<String> addBlockPathPrefix();

    /**
     * 从同旧版同步之前参数的字符串
     *
     * @return 旧版本的参数化
     */
    String getOldTokenConfigStr();

    /**
     * ALog的事件上报
     */
    void onALogEvent(int logLevel, String tag, String message);

    /**
     * 在url的公参上加下相关的参数
     * 参考：com.bytedance.ug.sdk.luckydog.tokenunion.network.NetworkManager.appendCommonParams(String url)
     *
     * @param commonParamUrl 公参
     * @param needToken      是否需要带上token
     * @return 拼接的结果
     */
    String addCommonParams(String commonParamUrl, boolean needToken);

}
