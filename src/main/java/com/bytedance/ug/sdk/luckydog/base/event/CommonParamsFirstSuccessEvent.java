/*
 * Declares no fields or methods, so an instance carries nothing but its type.
 */
package com.bytedance.ug.sdk.luckydog.base.event;

public class CommonParamsFirstSuccessEvent {
}
