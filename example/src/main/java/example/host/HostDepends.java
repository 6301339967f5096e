/*
 * Implements, for the example host, every depend interface that LuckyDogConfig takes and the host
 * services that HostApplication registers. A HostDepends instance owns the shared state: the
 * device id, teen mode, offline directory, executor and recording lists. buildConfig creates fresh
 * inner-class depends that read and write that state, so a test can change a field and the SDK
 * sees it at its next call. The static nested services keep their own state and are built once by
 * HostApplication. Most hooks just append what the SDK passes into synchronized or copy-on-write
 * lists, so a test can read them while SDK threads write.
 */
package example.host;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.util.Pair;
import android.view.View;

import com.bytedance.ies.xbridge.XBridgeMethod;
import com.bytedance.ug.sdk.lucky.service.motion.IMotionListenerConfig;
import com.bytedance.ug.sdk.lucky.service.motion.IMotionService;
import com.bytedance.ug.sdk.lucky.service.popup.IPopUpDialogProxy;
import com.bytedance.ug.sdk.lucky.service.popup.IPopUpService;
import com.bytedance.ug.sdk.lucky.service.popup.PopUpState;
import com.bytedance.ug.sdk.lucky.service.timertask.ITimerTask;
import com.bytedance.ug.sdk.lucky.service.timertask.ITimerTaskService;
import com.bytedance.ug.sdk.luckycat.service.IContainerService;
import com.bytedance.ug.sdk.luckycat.service.flower.IFlowerService;
import com.bytedance.ug.sdk.luckycat.service.flower.IFlowerSettingsService;
import com.bytedance.ug.sdk.luckycat.service.flower.model.RedRainInfo;
import com.bytedance.ug.sdk.luckydog.api.callback.IDialogCallback;
import com.bytedance.ug.sdk.luckydog.api.callback.ILocationCallback;
import com.bytedance.ug.sdk.luckydog.api.callback.INotificationCallback;
import com.bytedance.ug.sdk.luckydog.api.config.LuckyDogConfig;
import com.bytedance.ug.sdk.luckydog.api.depend.ILuckyDogAdapterCatConfig;
import com.bytedance.ug.sdk.luckydog.api.depend.ILuckyDogAppConfig;
import com.bytedance.ug.sdk.luckydog.api.depend.ILuckyDogClipboardConfig;
import com.bytedance.ug.sdk.luckydog.api.depend.ILuckyDogDialogConfig;
import com.bytedance.ug.sdk.luckydog.api.depend.ILuckyDogEventConfig;
import com.bytedance.ug.sdk.luckydog.api.depend.ILuckyDogNetworkConfig;
import com.bytedance.ug.sdk.luckydog.api.depend.ILuckyDogShakeConfig;
import com.bytedance.ug.sdk.luckydog.api.model.AppExtraConfig;
import com.bytedance.ug.sdk.luckydog.api.model.MonitorEvent;
import com.bytedance.ug.sdk.luckydog.api.window.IDialogRequest;
import com.bytedance.ug.sdk.luckydog.api.window.INotificationRequest;
import com.bytedance.ug.sdk.route.Route;
import com.ss.android.ugc.aweme.goldbooster_api.entrance.EntranceComponents;
import com.ss.android.ugc.aweme.goldbooster_api.entrance.IOperator;
import com.ss.android.ugc.aweme.goldbooster_api.entrance.model.IconData;
import com.ss.android.ugc.aweme.goldbooster_api.entrance.model.LottieData;
import com.ss.android.ugc.aweme.goldbooster_api.entrance.model.TipsData;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * The example host's small implementations of the depend interfaces: app id 2329, a device id,
 * its clipboard, dialog, event and network hooks. Each records what the SDK hands it.
 */
public class HostDepends {

    /**
     * Sent as the aid query parameter by Network and returned by App.getAppId.
     */
    public static final int APP_ID = 2329;

    /** Null while the host's device register has not answered; the host then sets it and calls onDeviceIdUpdate. */
    public volatile String deviceId;
    /** The host's teen mode; the host calls onTeenModeRefresh when it changes. */
    public volatile boolean teenMode;
    /**
     * Read by App.isLynxLoaded at each call; it stays false until the host sets it.
     */
    public volatile boolean lynxLoaded;
    /**
     * Unbounded cached pool behind App.execute: each runnable the SDK hands over starts at once on
     * an idle or new thread.
     */
    public final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Every url passed to App.openSchema, including those that arrive through
     * openLynxPageWithInitData, in call order.
     */
    public final List<String> openedSchemas = Collections.synchronizedList(new ArrayList<>());
    /**
     * Only the names of app-log events are kept; their params are dropped.
     */
    public final List<String> appLogEvents = Collections.synchronizedList(new ArrayList<>());
    /**
     * Each request that Dialog shows, kept after it has been shown.
     */
    public final List<IDialogRequest> dialogs = Collections.synchronizedList(new ArrayList<>());
    public final List<INotificationRequest> notifications = Collections.synchronizedList(new ArrayList<>());
    public final List<String> webViewEvents = Collections.synchronizedList(new ArrayList<>());
    public final List<String> lynxEvents = Collections.synchronizedList(new ArrayList<>());
    /** Location uploads the plug-in asked for (business id, callback), answered when the host calls back. */
    public final List<Pair<String, ILocationCallback>> locationRequests = Collections.synchronizedList(new ArrayList<>());
    /**
     * Holds start and stop markers from Shake, in call order.
     */
    public final List<String> scanTasks = Collections.synchronizedList(new ArrayList<>());
    /**
     * Returned live by Shake, so activities added later are seen by the SDK at its next read.
     */
    public final Set<String> shakeBlackActivities = Collections.synchronizedSet(new HashSet<>());
    /** The host's extra config (e.g. forbidding the shake adapter), read when the SDK starts. */
    public static volatile AppExtraConfig extraConfig;
    /**
     * The offline directory under the app's files directory; App.getGeckoOfflinePath resolves
     * resources inside it.
     */
    public final File offlineDir;
    private final Context context;

    /**
     * Keeps the application context rather than the one passed in, so a passed Activity is not
     * held. deviceId may be null until the device register answers.
     */
    public HostDepends(Context context, String deviceId) {
        this.context = context.getApplicationContext();
        this.deviceId = deviceId;
        this.offlineDir = new File(this.context.getFilesDir(), "offline");
    }

    /**
     * Builds a new set of depends on each call, all bound to this instance's fields. The tag
     * header and account depends are left null, and the boe and debug-tool flags stay false.
     */
    public LuckyDogConfig buildConfig(boolean debug) {
        return new LuckyDogConfig.Builder()
                .setAppConfig(new App())
                .setClipboardConfig(new Clipboard())
                .setDialogConfig(new Dialog())
                .setEventConfig(new Event())
                .setNetworkConfig(new Network())
                .setAdapterCatConfig(new Cat())
                .setShakeConfig(new Shake())
                .setDebug(debug)
                .build();
    }

    /**
     * Answers from the live fields, so a changed deviceId or teenMode is seen at the next call.
     * The tab queries give fixed answers: the feed tab is selected, the task tab is not, and no
     * activity is the main one.
     */
    public class App implements ILuckyDogAppConfig {
        @Override public boolean isTeenMode() { return teenMode; }
        @Override public String getDeviceId() { return deviceId; }
        @Override public int getUpdateVersionCode() { return 212099000; }
        @Override public int getAppId() { return APP_ID; }
        @Override public void goToTaskTab(Activity activity, String tabTitle) { }
        @Override public boolean isTaskTabSelected() { return false; }
        @Override public boolean isFeedTabSelected() { return true; }
        @Override public boolean isMainActivity(Activity activity) { return false; }

        /**
         * Records the url before routing, so the list holds it even when Route.open returns false.
         */
        @Override
        public boolean openSchema(Context context, String url) {
            openedSchemas.add(url);
            return Route.open(context, url);
        }

        /**
         * Goes through openSchema, so the url is recorded there too and data is not passed on.
         */
        @Override public boolean openLynxPageWithInitData(Context context, String url, JSONObject data) {
            return openSchema(context, url);
        }
        /** The host's offline package: a resource is kept under offlineDir at its url's path. */
        @Override public String getGeckoOfflinePath(String channelOrUrl) {
            // Only the url's path is used: a url whose path is /feed/index.js resolves to
            // offlineDir/feed/index.js. The result is that file's path only when a regular file
            // exists there; otherwise it is null.
            File file = new File(offlineDir, String.valueOf(Uri.parse(channelOrUrl).getPath()));
            return file.isFile() ? file.getPath() : null;
        }
        @Override public boolean isLynxLoaded() { return lynxLoaded; }
        /**
         * Hands the runnable to the shared cached pool, so it runs off the caller's thread.
         */
        @Override public void execute(Runnable runnable) { executor.execute(runnable); }
        @Override public boolean showToast(Context context, String text, int iconResId, int duration) { return false; }
        @Override public AppExtraConfig getExtraConfig() { return extraConfig; }
    }

    public class Clipboard implements ILuckyDogClipboardConfig {
        /**
         * Looked up from the application context on each call.
         */
        private ClipboardManager manager() {
            return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        }

        /**
         * Collects the text of each clip item and skips items without text; with no primary clip
         * the list is empty rather than null.
         */
        @Override
        public List<String> getClipBoardText() {
            List<String> texts = new ArrayList<>();
            ClipData clip = manager().getPrimaryClip();
            for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
                CharSequence text = clip.getItemAt(i).getText();
                if (text != null) {
                    texts.add(text.toString());
                }
            }
            return texts;
        }

        /**
         * Replaces the primary clip with one plain-text item; notify is not used, and the result
         * is always true.
         */
        @Override
        public boolean setClipBoardText(CharSequence label, CharSequence text, boolean notify) {
            manager().setPrimaryClip(ClipData.newPlainText(label, text));
            return true;
        }
    }

    /** Shows each request at once, as a host with an empty popup queue does. */
    public class Dialog implements ILuckyDogDialogConfig {
        /**
         * Records the request and shows it at once with callbacks that do nothing, then reports it
         * as handled.
         */
        @Override
        public boolean showDialog(IDialogRequest request) {
            dialogs.add(request);
            request.show(new IDialogCallback() {
                @Override public void onShow() { }
                @Override public void onDismiss() { }
                @Override public void onDialogNotShow() { }
            });
            return true;
        }

        /**
         * Does for in-app notifications what showDialog does for dialogs: record, show at once,
         * report handled.
         */
        @Override
        public boolean showNotification(INotificationRequest request) {
            notifications.add(request);
            request.show(new INotificationCallback() {
                @Override public void onShow() { }
                @Override public void onDismiss() { }
                @Override public void onNotificationNotShow() { }
            });
            return true;
        }

        /**
         * Always reports an empty queue, which matches showDialog showing each request at once.
         */
        @Override public boolean isDialogQueueEmpty() { return true; }
    }

    public class Event implements ILuckyDogEventConfig {
        @Override public void onMonitorEvent(MonitorEvent event) { }
        @Override public void onAppLogEvent(String event, JSONObject params) { appLogEvents.add(event); }
        @Override public void onALogEvent(int level, String tag, String msg, Throwable throwable) { }
        @Override public void onSecurityEvent(int code, String url) { }
    }

    public class Network implements ILuckyDogNetworkConfig {
        /**
         * Appends device_id and aid to whatever query the url already has; isNeedSig is not used.
         * For example, /x?k=1 with device id example-device-1 becomes
         * /x?k=1&device_id=example-device-1&aid=2329.
         */
        @Override
        public String addCommonParams(String url, boolean isNeedSig) {
            return Uri.parse(url).buildUpon()
                    .appendQueryParameter("device_id", deviceId)
                    .appendQueryParameter("aid", String.valueOf(APP_ID))
                    .build().toString();
        }
    }

    /** The host's popup arbiter: lets each popup show and records the ids registered with it. */
    public static class PopUps implements IPopUpService {
        /**
         * Popup ids in registration order; duplicates are kept.
         */
        public final List<String> registered = Collections.synchronizedList(new ArrayList<>());
        /**
         * Safe until a test sets another state; checkState returns whatever is held here at call
         * time.
         */
        public volatile PopUpState state = PopUpState.Safe.INSTANCE;

        @Override public PopUpState checkState() { return state; }

        /**
         * Each registration gets its own proxy. Its showing flag starts false and changes only
         * through onShow and onDismiss.
         */
        @Override
        public IPopUpDialogProxy registerDialog(String popUpId) {
            registered.add(popUpId);
            return new IPopUpDialogProxy() {
                private volatile boolean showing;
                @Override public boolean isShowing() { return showing; }
                @Override public void onShow() { showing = true; }
                @Override public void onDismiss() { showing = false; }
            };
        }
    }

    /** The host's web and Lynx containers: record the events the plug-in sends to their pages. */
    public class Cat implements ILuckyDogAdapterCatConfig {
        /**
         * Only event names are kept; the data objects are dropped.
         */
        @Override public void sendEventToLuckyCatWebView(String eventName, JSONObject data) { webViewEvents.add(eventName); }
        @Override public void sendEventToLynxView(String eventName, JSONObject data) { lynxEvents.add(eventName); }
        @Override public String getCurrentLuckyCatUrl(Activity activity) { return ""; }
    }

    /** The host's shake features: location upload, scan task and the activities without global shake. */
    public class Shake implements ILuckyDogShakeConfig {
        /**
         * The pair's first part is the url passed in. The callback stays unanswered until the
         * host's test takes it from locationRequests and calls it.
         */
        @Override public void startShakeUpload(String url, ILocationCallback callback) { locationRequests.add(new Pair<>(url, callback)); }
        @Override public void startScanTask() { scanTasks.add("start"); }
        @Override public void stopScanTask() { scanTasks.add("stop"); }
        @Override public Set<String> getGlobalDetectorBlackActivityList() { return shakeBlackActivities; }
    }

    /**
     * The host's motion service: a listener hears a shake when matchCount accelerometer readings
     * above its threshold fall within its window.
     */
    public static class Motion implements IMotionService, SensorEventListener {
        /**
         * Maps business id to config; every method here holds the instance lock while using it.
         */
        private final Map<String, IMotionListenerConfig> listeners = new HashMap<>();
        /**
         * Per business id, the times in ms of recent readings above that listener's threshold,
         * oldest first.
         */
        private final Map<String, Deque<Long>> hits = new HashMap<>();
        /**
         * Non-null exactly while this service is registered with a sensor manager.
         */
        private SensorManager sensorManager;

        /**
         * Registers for accelerometer readings only on the first call with a non-null manager;
         * later calls are ignored while a manager is held.
         */
        @Override
        public synchronized void startShakeSensor(SensorManager manager) {
            if (sensorManager == null && manager != null) {
                sensorManager = manager;
                manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
            }
        }

        /** Stops listening to the sensor once no listener is left. */
        @Override
        public synchronized void stopShakeSensor() {
            // While any listener remains this call does nothing, so another stop is needed after
            // the last unregister.
            if (sensorManager != null && listeners.isEmpty()) {
                sensorManager.unregisterListener(this);
                sensorManager = null;
            }
        }

        /**
         * Registering a business id again replaces its config and clears its hit history.
         */
        @Override
        public synchronized boolean registerMotionListener(IMotionListenerConfig config, String businessId) {
            listeners.put(businessId, config);
            hits.put(businessId, new ArrayDeque<>());
            return true;
        }

        /**
         * Removes the id from both maps so they stay in step for onSensorChanged.
         */
        @Override
        public synchronized void unRegisterMotionListener(String businessId) {
            listeners.remove(businessId);
            hits.remove(businessId);
        }

        @Override
        public synchronized void onSensorChanged(SensorEvent event) {
            float[] v = event.values;
            // The magnitude of the acceleration vector, which is compared against each listener's
            // threshold.
            double acc = Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
            // Sensor timestamps are in nanoseconds; dividing by one million gives ms, matching
            // getWindowMs.
            long nowMs = event.timestamp / 1000000;
            for (Map.Entry<String, IMotionListenerConfig> entry : listeners.entrySet()) {
                IMotionListenerConfig config = entry.getValue();
                Deque<Long> times = hits.get(entry.getKey());
                // A reading at or below the threshold neither adds a hit nor prunes old ones.
                if (acc <= config.getThreshold()) {
                    continue;
                }
                times.addLast(nowMs);
                // Drops hits older than the window. The hit just added has a gap of zero, so with
                // a window of zero or more the deque never empties here and peekFirst stays
                // non-null.
                while (nowMs - times.peekFirst() > config.getWindowMs()) {
                    times.pollFirst();
                }
                // Example with threshold 15, window 1000 and matchCount 3: hits at 0, 400 and 900
                // ms make three and fire onShake, while hits at 0, 400 and 1500 prune the first
                // two and leave one. Clearing first means the next shake needs matchCount fresh
                // hits.
                if (times.size() >= config.getMatchCount()) {
                    times.clear();
                    config.getListener().onShake();
                }
            }
        }

        @Override public void onAccuracyChanged(Sensor sensor, int accuracy) { }
    }

    /** The host's timer service: keeps the tasks it runs and tells each the time spent in its scenes. */
    public static class TimerTasks implements ITimerTaskService {
        /**
         * Copy-on-write so that tasks added during report do not break its iteration.
         */
        public final List<ITimerTask> tasks = new CopyOnWriteArrayList<>();

        @Override
        public void executeTask(ITimerTask task) {
            tasks.add(task);
        }

        /** One period of the host's scene timer: each task hears the ms spent in the scenes it asked for. */
        public void report(Map<String, Long> sceneMs) {
            // Each task gets its own map holding only those of its scenes that appear in sceneMs.
            // With sceneMs {feed=3000, video=500} and scenes [feed, live] the task hears
            // {feed=3000}; with no match it still hears an empty map.
            for (ITimerTask task : tasks) {
                HashMap<String, Long> times = new HashMap<>();
                for (String scene : task.getTimerScenes()) {
                    if (sceneMs.containsKey(scene)) {
                        times.put(scene, sceneMs.get(scene));
                    }
                }
                task.onSceneTimeUpdate(times);
            }
        }
    }

    /** The host container: keeps the XBridge classes the plug-in registers. */
    public static class Container implements IContainerService {
        /**
         * A plain list appended on each call, so a repeated registration adds duplicates.
         */
        public final List<Class<? extends XBridgeMethod>> xBridges = new ArrayList<>();

        @Override
        public void registerXBridges(List<Class<? extends XBridgeMethod>> list) {
            xBridges.addAll(list);
        }
    }

    /**
     * The host's campaign service: the red-packet-rain sessions and the fe.rain_conf settings it
     * holds, telling its listeners when either changes.
     */
    public static class Flower implements IFlowerService, IFlowerSettingsService {
        /**
         * Empty rather than null until setRains; replaced as a whole on each set.
         */
        private volatile List<RedRainInfo> rains = Collections.emptyList();
        /**
         * Null until setRainConf is first called.
         */
        private volatile JSONArray rainConf;
        private final List<Function0<Unit>> rainListeners = new CopyOnWriteArrayList<>();
        private final List<Function1<? super Channel, Unit>> settingsListeners = new CopyOnWriteArrayList<>();

        /** The host's rain list now holds these sessions: the rain listeners are told. */
        public void setRains(RedRainInfo... sessions) {
            // Stores a fixed-size view over the passed array. The new list is in place before the
            // listeners run, so each sees it through getAllRedRainList.
            rains = Arrays.asList(sessions);
            for (Function0<Unit> listener : rainListeners) {
                listener.invoke();
            }
        }

        /** The host's settings poll brought this fe.rain_conf: the settings listeners are told. */
        public void setRainConf(JSONArray conf) {
            // Stored before notifying, so getSettingsByKey returns the new value inside the
            // listeners.
            rainConf = conf;
            for (Function1<? super Channel, Unit> listener : settingsListeners) {
                // Every settings listener is told POLL, whatever channel it registered for.
                listener.invoke(Channel.POLL);
            }
        }

        @Override public List<RedRainInfo> getAllRedRainList() { return rains; }
        @Override public IFlowerSettingsService getSettingService() { return this; }
        @Override public void addRedRainChangeListener(Function0<Unit> listener) { rainListeners.add(listener); }
        /**
         * The channel argument is not kept.
         */
        @Override public void addListener(Channel channel, Function1<? super Channel, Unit> listener) { settingsListeners.add(listener); }
        /**
         * Only fe.rain_conf is answered, for any channel; other keys give null.
         */
        @Override public Object getSettingsByKey(Channel channel, String key) { return "fe.rain_conf".equals(key) ? rainConf : null; }
    }

    /** The host's tab entrance: records what the plug-in's operator asks of it, and keeps its click action. */
    public static class Entrance implements IOperator {
        /**
         * One line per operator call; for example, an IconData with url i.png and size 48x48 gives
         * "icon i.png 48x48".
         */
        public final List<String> ops = Collections.synchronizedList(new ArrayList<>());
        /**
         * The last listener set; null until the operator sets one.
         */
        public volatile View.OnClickListener click;

        @Override public void operate(IconData d) { ops.add("icon " + d.getUrl() + " " + d.getWidth() + "x" + d.getHeight()); }
        @Override public void operate(LottieData d) { ops.add("lottie " + d.getFilePath() + " " + d.getRepeatCount() + " " + d.isCancelWhenClick()); }
        @Override public void operate(TipsData d) {
            ops.add("tips " + d.getContent() + " " + d.getDuration() + " " + d.isDismissWhenClick() + " " + d.isNeedStartAnimation());
        }
        @Override public void setClickAction(View.OnClickListener listener) { click = listener; }
        /**
         * Records the component through its toString.
         */
        @Override public void recoverDefault(EntranceComponents component) { ops.add("recover " + component); }
    }
}
