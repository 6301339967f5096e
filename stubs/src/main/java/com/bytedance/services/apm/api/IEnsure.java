// Stand-in for the host APM's IEnsure service: takes reports of unexpected states.
package com.bytedance.services.apm.api;

public interface IEnsure {
    void reportLogException(Throwable throwable, String message);

    void ensureNotReachHere(Throwable throwable, String message);
}
