// Stand-in for the host's schema service: rewrites a schema to the one to open; implemented by the host.
package com.bytedance.ug.sdk.luckycat.service.tiger;

public interface ProxySchemaService {
    String map(String schema);
}
