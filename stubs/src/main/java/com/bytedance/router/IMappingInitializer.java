// Stand-in for the host router's IMappingInitializer: a module's generated route table fills the router's maps.
package com.bytedance.router;

import java.util.List;
import java.util.Map;

public interface IMappingInitializer {
    void init(Map<String, String> map);

    void initInterceptorMap(Map<String, List<String>> map);
}
