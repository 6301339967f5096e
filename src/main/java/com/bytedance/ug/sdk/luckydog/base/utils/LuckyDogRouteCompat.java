/*
 * Registers a route Interceptor with Route, first by the direct static call and, if that throws
 * anything, by reflection. Both paths append to one StringBuilder, so a single log line records
 * the outcome and any lookup failure.
 */
package com.bytedance.ug.sdk.luckydog.base.utils;

import com.bytedance.ug.sdk.luckydog.base.log.LuckyDogALog;
import com.bytedance.ug.sdk.route.Interceptor;
import com.bytedance.ug.sdk.route.Route;

import java.lang.reflect.Method;

/**
 * 兼容老版本Route中注册拦截器的过程：直接调用失败时通过反射查找注册方法
 */
public class LuckyDogRouteCompat {
    private final static String TAG = "LuckyDogRouteCompat";

    public static boolean registerInterceptorCompat(Interceptor interceptor) {
        StringBuilder builder = new StringBuilder("registerInterceptorCompat");
        boolean result;
        try {
            result = Route.registerInterceptor(interceptor);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            result = safeRegisterInOldApp(interceptor, builder);
        }
        builder.append(" result=").append(result);
        LuckyDogALog.i(TAG, builder.toString());
        return result;
    }

    private static boolean safeRegisterInOldApp(Interceptor interceptor, StringBuilder builder) {
        boolean result = false;
        try {
            Method registerInterceptorMethod = routeRegisterInterceptor;
            if (registerInterceptorMethod == null) {
                // Picks the first declared method with exactly one parameter whose type is
                // Interceptor or a supertype of it. The match is cached in
                // routeRegisterInterceptor so that later calls skip the scan.
                Method[] methods = Route.class.getDeclaredMethods();
                if (methods != null) {
                    for (Method method : methods) {
                        Class<?>[] parameterClasses = method.getParameterTypes();
                        if(parameterClasses != null && parameterClasses.length == 1 && parameterClasses[0].isAssignableFrom(Interceptor.class)) {
                            registerInterceptorMethod = method;
                            routeRegisterInterceptor = method;
                            break;
                        }
                    }
                } else {
                    builder.append(" methods=null");
                }
            }
            if(registerInterceptorMethod != null){
                // Invoked with a null receiver, so only a static method succeeds. Success means
                // the call did not throw; its return value is ignored. Any failure leaves the
                // result false.
                registerInterceptorMethod.invoke(null, interceptor);
                result = true;
            } else {
                builder.append(" methodFind=null");
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return result;
    }


    private volatile static Method routeRegisterInterceptor = null;
}
