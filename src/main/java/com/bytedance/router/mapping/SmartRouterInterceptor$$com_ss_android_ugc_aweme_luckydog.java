/*
 * Registers no interceptors: each of the three initializer methods leaves the map or list it
 * receives unchanged, so nothing is added to the assigned, general or safe interceptor sets.
 */
package com.bytedance.router.mapping;

import com.bytedance.router.IInterceptorInitializer;
import com.bytedance.router.interceptor.IInterceptor;

import java.util.List;
import java.util.Map;

public class SmartRouterInterceptor$$com_ss_android_ugc_aweme_luckydog implements IInterceptorInitializer {
  @Override
  public void initAssignInterceptors(Map<String, IInterceptor> map) {
  }

  @Override
  public void initInterceptors(List<IInterceptor> list) {
  }

  @Override
  public void initSafeInterceptors(List<IInterceptor> list) {
  }
}
