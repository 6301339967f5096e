// Stand-in for the host's security service: whether a scheme and authority may be opened; implemented by the host.
package com.bytedance.ug.sdk.luckycat.service.tiger;

public interface IAuthorityCheckService {
    boolean isInSafeAuthorityList(String scheme, String authority);
}
