/*
 * Declares only a file-private log tag string.
 */
package com.bytedance.ug.sdk.luckydog.base.container.xbridge

private const val TAG = "LuckyDogXBridge"
