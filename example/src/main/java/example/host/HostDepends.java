package example.host;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.bytedance.ies.xbridge.XBridgeMethod;
import com.bytedance.ug.sdk.luckycat.service.IContainerService;
import com.bytedance.ug.sdk.luckydog.api.callback.IDialogCallback;
import com.bytedance.ug.sdk.luckydog.api.callback.INotificationCallback;
import com.bytedance.ug.sdk.luckydog.api.config.LuckyDogConfig;
import com.bytedance.ug.sdk.luckydog.api.depend.ILuckyDogAppConfig;
import com.bytedance.ug.sdk.luckydog.api.depend.ILuckyDogClipboardConfig;
import com.bytedance.ug.sdk.luckydog.api.depend.ILuckyDogDialogConfig;
import com.bytedance.ug.sdk.luckydog.api.depend.ILuckyDogEventConfig;
import com.bytedance.ug.sdk.luckydog.api.depend.ILuckyDogNetworkConfig;
import com.bytedance.ug.sdk.luckydog.api.model.AppExtraConfig;
import com.bytedance.ug.sdk.luckydog.api.model.MonitorEvent;
import com.bytedance.ug.sdk.luckydog.api.window.IDialogRequest;
import com.bytedance.ug.sdk.luckydog.api.window.INotificationRequest;
import com.bytedance.ug.sdk.route.Route;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The example host's small implementations of the depend interfaces: app id 2329, a device id,
 * its clipboard, dialog, event and network hooks. Each records what the SDK hands it.
 */
public class HostDepends {

    public static final int APP_ID = 2329;

    public final String deviceId;
    public final ExecutorService executor = Executors.newCachedThreadPool();
    public final List<String> openedSchemas = Collections.synchronizedList(new ArrayList<>());
    public final List<String> appLogEvents = Collections.synchronizedList(new ArrayList<>());
    public final List<IDialogRequest> dialogs = Collections.synchronizedList(new ArrayList<>());
    public final List<INotificationRequest> notifications = Collections.synchronizedList(new ArrayList<>());
    private final Context context;

    public HostDepends(Context context, String deviceId) {
        this.context = context.getApplicationContext();
        this.deviceId = deviceId;
    }

    public LuckyDogConfig buildConfig(boolean debug) {
        return new LuckyDogConfig.Builder()
                .setAppConfig(new App())
                .setClipboardConfig(new Clipboard())
                .setDialogConfig(new Dialog())
                .setEventConfig(new Event())
                .setNetworkConfig(new Network())
                .setDebug(debug)
                .build();
    }

    public class App implements ILuckyDogAppConfig {
        @Override public boolean isTeenMode() { return false; }
        @Override public String getDeviceId() { return deviceId; }
        @Override public int getUpdateVersionCode() { return 212099000; }
        @Override public int getAppId() { return APP_ID; }
        @Override public void goToTaskTab(Activity activity, String tabTitle) { }
        @Override public boolean isTaskTabSelected() { return false; }
        @Override public boolean isFeedTabSelected() { return true; }
        @Override public boolean isMainActivity(Activity activity) { return false; }

        @Override
        public boolean openSchema(Context context, String url) {
            openedSchemas.add(url);
            return Route.open(context, url);
        }

        @Override public boolean openLynxPageWithInitData(Context context, String url, JSONObject data) {
            return openSchema(context, url);
        }
        @Override public String getGeckoOfflinePath(String channelOrUrl) { return null; }
        @Override public boolean isLynxLoaded() { return false; }
        @Override public void execute(Runnable runnable) { executor.execute(runnable); }
        @Override public boolean showToast(Context context, String text, int iconResId, int duration) { return false; }
        @Override public AppExtraConfig getExtraConfig() { return null; }
    }

    public class Clipboard implements ILuckyDogClipboardConfig {
        private ClipboardManager manager() {
            return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        }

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

        @Override
        public boolean setClipBoardText(CharSequence label, CharSequence text, boolean notify) {
            manager().setPrimaryClip(ClipData.newPlainText(label, text));
            return true;
        }
    }

    /** Shows each request at once, as a host with an empty popup queue does. */
    public class Dialog implements ILuckyDogDialogConfig {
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

        @Override public boolean isDialogQueueEmpty() { return true; }
    }

    public class Event implements ILuckyDogEventConfig {
        @Override public void onMonitorEvent(MonitorEvent event) { }
        @Override public void onAppLogEvent(String event, JSONObject params) { appLogEvents.add(event); }
        @Override public void onALogEvent(int level, String tag, String msg, Throwable throwable) { }
        @Override public void onSecurityEvent(int code, String url) { }
    }

    public class Network implements ILuckyDogNetworkConfig {
        @Override
        public String addCommonParams(String url, boolean isNeedSig) {
            return Uri.parse(url).buildUpon()
                    .appendQueryParameter("device_id", deviceId)
                    .appendQueryParameter("aid", String.valueOf(APP_ID))
                    .build().toString();
        }
    }

    /** The host container: keeps the XBridge classes the plug-in registers. */
    public static class Container implements IContainerService {
        public final List<Class<? extends XBridgeMethod>> xBridges = new ArrayList<>();

        @Override
        public void registerXBridges(List<Class<? extends XBridgeMethod>> list) {
            xBridges.addAll(list);
        }
    }
}
