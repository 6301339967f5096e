// Stand-in for the host router: interceptors by priority, and opening a URL or schema through them.
package com.bytedance.ug.sdk.route;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Callers look registerInterceptor up by reflection as the only one-parameter method taking an
 * Interceptor, so no other such method may be declared here (no lambdas either).
 */
public class Route {
    private static final List<Interceptor> INTERCEPTORS = new ArrayList<>();

    public static boolean registerInterceptor(Interceptor interceptor) {
        synchronized (INTERCEPTORS) {
            if (INTERCEPTORS.contains(interceptor)) {
                return false;
            }
            INTERCEPTORS.add(interceptor);
            Collections.sort(INTERCEPTORS, new Comparator<Interceptor>() {
                @Override
                public int compare(Interceptor a, Interceptor b) {
                    return Integer.compare(b.priority(), a.priority());
                }
            });
            return true;
        }
    }

    /**
     * How a host opens a URL or schema: the interceptors run by priority, and if none consumes it
     * a VIEW intent starts. Returns false when nothing could open it.
     */
    public static boolean open(Context context, String url) {
        Request request = new Request(url);
        List<Interceptor> interceptors;
        synchronized (INTERCEPTORS) {
            interceptors = new ArrayList<>(INTERCEPTORS);
        }
        for (Interceptor interceptor : interceptors) {
            if (interceptor.intercept(request)) {
                return true;
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
