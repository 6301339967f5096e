/*
 * Supplies an empty route mapping: getMapSize reports zero, and init and initInterceptorMap leave
 * the given maps untouched, so no routes or route interceptors are added.
 */
package com.bytedance.router.mapping;

import com.bytedance.router.IMappingInitializer;

import java.util.List;
import java.util.Map;

public class ExternalSmartRouter$$Mapping$$com_ss_android_ugc_aweme_luckydog implements IMappingInitializer {
  public int getMapSize() {
    return 0;
  }

  @Override
  public void init(Map<String, String> map) {
  }

  @Override
  public void initInterceptorMap(Map<String, List<String>> map) {
  }
}
