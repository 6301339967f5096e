/*
 * Watches requests to activity-SDK paths and reports a frequency-warning app-log event when the
 * same path is hit again sooner than the configured duration. Reports are capped by a counter that
 * a randomized cool-down timer resets. intercept only enqueues a RequestInfo on a dedicated
 * HandlerThread and then continues the chain, so the check never delays a request. All bookkeeping
 * runs serially in handleMessage: compare with the path's previous time, report or start a
 * cool-down, record the new time, and refresh the debug LiveData when debug status is on.
 * resetCoolDown replaces any pending timer with an immediate reset.
 */
package com.bytedance.ug.sdk.luckydog.base.network;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import androidx.lifecycle.MutableLiveData;

import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.bytedance.ug.sdk.luckydog.base.settings.HostAppConfig;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogAppLog;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检测过于频繁的请求，然后上报埋点
 */
public class NetworkFreqCheckInterceptor implements Interceptor {

    private static final String TAG = "NetworkFreqCheckInterceptor";

    /**
     * WHAT_REQUEST carries a RequestInfo. WHAT_COOL_DOWN_TIMEOUT carries nothing and resets the
     * report counter when handled.
     */
    public static final int WHAT_REQUEST = 101;
    public static final int WHAT_COOL_DOWN_TIMEOUT = 102;

    /**
     * The fields in this block are written only on the handler thread; the map is concurrent
     * because enableDebugStatus also reads it from the caller's thread. The debug LiveData values
     * are posted from there too.
     */
    private static final Map<String, Long> pathReqMillis = new ConcurrentHashMap<>();
    /**
     * Counts reports across all paths since the last reset, not per path.
     */
    private static long reportCount = 0;
    private static boolean enableDebugStatus = false;
    /**
     * Holds the delay chosen for the pending cool-down, for display only, and is zero when no
     * cool-down is pending.
     */
    private static long debugStatusCoolDownTimeOutMsgMillis = 0L;
    public static final MutableLiveData<Long> debugStatusReportCountLv = new MutableLiveData<>();
    public static final MutableLiveData<Long> debugStatusCoolDownTimeOutMsgMillisLv = new MutableLiveData<>();
    public static final MutableLiveData<Map<String, Long>> debugStatusPathReqMillisLv = new MutableLiveData<>();
    public static final ArrayList<String> debugStatusLogMsg = new ArrayList<>();
    public static final MutableLiveData<ArrayList<String>> debugStatusLogMsgLv = new MutableLiveData<>();

    /**
     * Posts each value only when it differs from what the LiveData holds, so observers are not
     * woken for unchanged state. getValue does not yet see values still queued by postValue, so
     * the same value can be posted twice.
     */
    private static void updateDebugStatusLv() {
        if (enableDebugStatus) {
            //pending
            long coolDownMillis = 0;
            if (handler.hasMessages(WHAT_COOL_DOWN_TIMEOUT)) {
                // Shows the full delay chosen when the timer was set, not the time left.
                coolDownMillis = debugStatusCoolDownTimeOutMsgMillis;
            }
            Long existCoolDownMillis = debugStatusCoolDownTimeOutMsgMillisLv.getValue();
            if (existCoolDownMillis == null || !existCoolDownMillis.equals(coolDownMillis)) {
                debugStatusCoolDownTimeOutMsgMillisLv.postValue(coolDownMillis);
            }

            //map
            Map<String, Long> existMap = debugStatusPathReqMillisLv.getValue();
            if (!pathReqMillis.equals(existMap)) {
                // A copy is posted, so observers never see the map change while the handler thread
                // keeps writing it.
                debugStatusPathReqMillisLv.postValue(new HashMap<>(pathReqMillis));
            }

            //count
            Long existCount = debugStatusReportCountLv.getValue();
            if (existCount == null || reportCount != existCount) {
                debugStatusReportCountLv.postValue(reportCount);
            }

        }
    }

    public static void enableDebugStatus() {
        enableDebugStatus = true;
        updateDebugStatusLv();
    }

    public static void resetCoolDown() {
        // Removing first leaves at most one reset queued. The empty message is handled next on the
        // handler thread, zeroing reportCount and the displayed cool-down.
        handler.removeMessages(WHAT_COOL_DOWN_TIMEOUT);
        handler.sendEmptyMessage(WHAT_COOL_DOWN_TIMEOUT);
    }


    /**
     * Started in the static block before the handler below is built, because the handler needs the
     * thread's looper and static initializers run in textual order.
     */
    private static final HandlerThread thread = new HandlerThread("luckydog-network");

    static {
        thread.start();
    }

    private static final Handler handler = new Handler(thread.getLooper()) {
        // Seeded once with the wall clock when the class loads, and used only to pick cool-down
        // lengths.
        final Random random = new Random(System.currentTimeMillis());

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_REQUEST) {
                StringBuilder abnormalMsg = new StringBuilder();//包含了 duration count hasTimeoutMsg roll
                RequestInfo requestInfo = (RequestInfo) msg.obj;
                Long lastMillis = pathReqMillis.get(requestInfo.path);
                if (lastMillis != null) {
                    // Both times come from elapsedRealtime and the duration is compared in the
                    // same milliseconds. For example, hits 300 ms apart with a duration of 1000
                    // count as too frequent.
                    if ((requestInfo.millis - lastMillis) < requestInfo.cycleIntercepter.duration) {
                        //请求过于频繁，则判断是否有上报约束
                        abnormalMsg.append(" tooFreq(").append((requestInfo.millis - lastMillis));
                        abnormalMsg.append("<").append(requestInfo.cycleIntercepter.duration).append(")");

                        // Once trackCount reports have been sent, further too-frequent hits are
                        // only logged until a reset. For example, with trackCount 3 the fourth
                        // too-frequent hit starts the timer.
                        if (reportCount >= requestInfo.cycleIntercepter.trackCount) {
                            abnormalMsg.append(" tooMuchReport(").append(reportCount);
                            abnormalMsg.append(",").append(requestInfo.cycleIntercepter.trackCount)
                                    .append(")");
                            //判断是否有进入冷却倒数中
                            boolean hasMessage = handler.hasMessages(WHAT_COOL_DOWN_TIMEOUT);
                            abnormalMsg.append(" hasMessages=").append(hasMessage);
                            if (!hasMessage) {
                                //没有进入冷却，则开启计时
                                int roll = Math.max(10, requestInfo.cycleIntercepter.cooldownUpper -
                                        requestInfo.cycleIntercepter.cooldownLower);
                                // The bound was clamped to at least 10 so nextInt always gets a
                                // positive argument, and the floor of 10 added next keeps the wait
                                // at 10 seconds or more. For example, lower 30 and upper 60 give
                                // 30 to 59 seconds, while lower 0 and upper 5 give 10 to 19.
                                roll = random.nextInt(roll);
                                roll = Math.max(requestInfo.cycleIntercepter.cooldownLower, 10) + roll;
                                long coolDownMillis = TimeUnit.SECONDS.toMillis(roll);
                                handler.sendEmptyMessageDelayed(WHAT_COOL_DOWN_TIMEOUT,
                                        coolDownMillis);
                                abnormalMsg.append(" setTimeoutMsgDelay=").append(roll);
                                debugStatusCoolDownTimeOutMsgMillis = coolDownMillis;
                            }
                        } else {
                            // The counter rises only when an event is actually sent, so it equals
                            // the reports made since the last reset.
                            reportCount++;
                            JSONObject params = new JSONObject();
                            try {
                                params.put("duration", requestInfo.millis - lastMillis);
                                params.put("path", requestInfo.path);
                            } catch (JSONException e) {
                            }
                            LuckyDogAppLog.onAppLogEvent("ug_sdk_luckydog_network_freq_warning", params);
                            abnormalMsg.append(" onAppLogEvent");
                            abnormalMsg.append(" reportCount=").append(reportCount);
                        }
                    }
                }

                // Stored after the check for every request, too frequent or not, so each hit is
                // compared with the one just before it on that path.
                pathReqMillis.put(requestInfo.path, requestInfo.millis);

                abnormalMsg.append(" lastReqMillis=").append(lastMillis).append(", path=").append(requestInfo.path);
                log(abnormalMsg.toString());
            } else if (msg.what == WHAT_COOL_DOWN_TIMEOUT) {
                log("reset reportCount=" + reportCount);
                reportCount = 0;
                debugStatusCoolDownTimeOutMsgMillis = 0L;
            }

            // Runs after both message kinds, so the debug view follows every counter and map
            // change.
            updateDebugStatusLv();
        }

        private void log(String msg) {
            LuckyDogLogger.d(TAG, msg);
            if (enableDebugStatus) {
                // The log list grows without bound while debug status is enabled, and a copy is
                // posted each time, so observers never iterate the list being added to.
                debugStatusLogMsg.add(msg);
                debugStatusLogMsgLv.postValue(new ArrayList<>(debugStatusLogMsg));
            }

        }
    };

    @Override
    public SsResponse intercept(Chain chain) throws Exception {
        Request request = chain.request();

        if (request == null) {
            return chain.proceed(null);
        }

        HostAppConfig.CycleIntercepter cycleIntercepter = HostAppConfig.getCycleIntercepter();

        // With no config or with it disabled, nothing is enqueued and pathReqMillis keeps its old
        // times, so re-enabling compares against those.
        if (cycleIntercepter == null || !cycleIntercepter.enable) {
            return chain.proceed(request);
        }

        String path = request.getPath();

        if (InterceptorUtil.isActivitySDKUrl(path)) {
            // The config object travels with the request, so the handler applies the thresholds
            // that were in effect when the request was made.
            RequestInfo requestInfo = new RequestInfo(path, SystemClock.elapsedRealtime(),
                    cycleIntercepter);
            Message message = handler.obtainMessage(WHAT_REQUEST);
            message.obj = requestInfo;
            handler.sendMessage(message);
        }

        return chain.proceed(request);
    }

    /**
     * Payload handed from the calling thread to the handler thread; its fields are final and set
     * once in the constructor.
     */
    final static class RequestInfo {
        final String path;
        final long millis;
        final HostAppConfig.CycleIntercepter cycleIntercepter;

        public RequestInfo(String path, long millis, HostAppConfig.CycleIntercepter cycleIntercepter) {
            this.path = path;
            this.millis = millis;
            this.cycleIntercepter = cycleIntercepter;
        }
    }
}
