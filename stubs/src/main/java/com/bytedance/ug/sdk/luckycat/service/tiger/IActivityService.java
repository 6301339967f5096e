// Stand-in for the host's campaign service: the current campaign's id; implemented by the host.
package com.bytedance.ug.sdk.luckycat.service.tiger;

public interface IActivityService {
    String getTigerActivityId();
}
