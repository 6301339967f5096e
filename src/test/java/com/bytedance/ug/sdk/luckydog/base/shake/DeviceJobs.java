package com.bytedance.ug.sdk.luckydog.base.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.webkit.WebView;

import com.bytedance.sdk.bridge.js.JsBridgeManager;
import com.bytedance.sdk.bridge.model.BridgeResult;

import com.bytedance.ug.sdk.luckydog.backend.LuckyDogBackendStandIn;
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogServerStorage;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import example.host.ExampleHost;
import example.host.HostDepends;
import kotlin.Unit;

import static org.robolectric.Shadows.shadowOf;

/** Test helper for the device jobs: the SDK started once per test class (JVM), the accelerometer, a page's call. */
public final class DeviceJobs {

    public static LuckyDogBackendStandIn backend;
    public static HostDepends depends;
    /**
     * One clock shared by all feeds, so sample timestamps keep rising across calls and tests in
     * the JVM. It starts at 1 s.
     */
    private static long clockNs = 1_000_000_000L;

    /** Starts the backend with this settings document and the SDK, once; waits for the settings. */
    public static HostDepends start(String settings) throws Exception {
        // Robolectric resets the sensors for each test, so the accelerometer is added on every
        // call, before the once-only check.
        sensors().addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        if (backend == null) {
            backend = ExampleHost.startBackend();
            backend.setSettings(new JSONObject(settings));
            depends = ExampleHost.initSdk(true, new StringBuilder());
            // Ready once the kept settings version equals the served one.
            await(() -> LuckyDogServerStorage.getVersion() == backend.settingsVersion());
        }
        return depends;
    }

    /** The device's sensors; Robolectric resets them for each test. */
    public static org.robolectric.shadows.ShadowSensorManager sensors() {
        return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
    }

    /** Feeds count samples of strength m/s2, gapMs apart, then runs the main looper. */
    public static void feed(float strength, int count, long gapMs) {
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        for (int i = 0; i < count; i++) {
            // Each sample comes gapMs after the one before. 20 samples at 20 ms span 380 ms from
            // first to last.
            clockNs += gapMs * 1_000_000L;
            sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                    .setValues(new float[]{strength, 0f, 0f}).setTimestamp(clockNs).build());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A page's bridge call: the answers it gets, as they come. */
    public static List<BridgeResult> call(WebView webView, String method, String params) throws Exception {
        List<BridgeResult> answers = new ArrayList<>();
        // The callback may answer more than once. The list holds only the answers delivered by the
        // idle below.
        JsBridgeManager.INSTANCE.call(webView, method, new JSONObject(params), r -> {
            answers.add(r);
            return Unit.INSTANCE;
        });
        shadowOf(Looper.getMainLooper()).idle();
        return answers;
    }

    /** Polls for up to 10 s, running the main looper between polls. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // 100 polls × 100 ms = 10 s. It returns the result instead of asserting, so callers can
        // wrap it in their own assert.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }
}
