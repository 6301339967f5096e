package com.bytedance.ug.sdk.luckydog.dataunion.model;

/**
 * 联盟策略. The lower-case name (e.g. "union_file") is what settings and events use.
 */
public enum DataUnionStrategy {
    /**
     * Renaming a constant changes the lower-case name that settings and events match on.
     */
    UNION_ACCOUNT,      //账户联合
    UNION_PROVIDER,     //provider联合
    UNION_ACTIVITY,     //activity联合
    UNION_FILE,         //文件联合
    UNION_CLIPBOARD,    //剪贴板联合
    UNION_DEFAULT
}
