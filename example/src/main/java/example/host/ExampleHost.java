package example.host;

import android.os.Looper;

import com.bytedance.ug.sdk.luckydog.api.LuckyDogSDK;
import com.bytedance.ug.sdk.luckydog.api.callback.ILuckyDogSDKInitCallback;
import com.bytedance.ug.sdk.luckydog.api.config.LuckyDogConfig;
import com.bytedance.ug.sdk.luckydog.api.manager.LuckyDogSDKApiManager;
import com.bytedance.ug.sdk.luckydog.backend.LuckyDogBackendStandIn;
import com.bytedance.ug.sdk.luckydog.service.ILuckyDogService;
import com.bytedance.ug.sdk.service.UgServiceMgr;
import com.bytedance.ttnet.utils.RetrofitUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example host, run under Robolectric: starts the backend stand-in, points the network
 * stand-in at it, initializes the SDK with the host's config and prints what the SDK reports.
 * Run: mvn -B test -Dtest=ExampleHost -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class ExampleHost {

    /** Starts the backend stand-in and sends the code's backend hosts to it. */
    public static LuckyDogBackendStandIn startBackend() throws Exception {
        LuckyDogBackendStandIn backend = new LuckyDogBackendStandIn();
        // Set before initSdk runs, so requests made during init already go to the backend started
        // here, at the value start() returned.
        System.setProperty(RetrofitUtils.BACKEND_PROPERTY, backend.start());
        return backend;
    }

    /** Initializes the SDK as the host does, reporting the init callbacks to out. */
    public static HostDepends initSdk(boolean debug, StringBuilder out) {
        // The cast holds only because @Config names HostApplication; its onCreate has already
        // registered the host services when this runs.
        HostApplication application = (HostApplication) RuntimeEnvironment.getApplication();
        HostDepends depends = new HostDepends(application, "example-device-1");
        LuckyDogConfig config = depends.buildConfig(debug);
        LuckyDogSDK.initWithCallBack(application, config, new ILuckyDogSDKInitCallback() {
            @Override
            public void onInitStart(LuckyDogConfig c) {
                out.append("onInitStart\n");
            }

            @Override
            public void onInitFinish(LuckyDogConfig c) {
                out.append("onInitFinish\n");
            }
        });
        // Runs the tasks queued on the main looper, so init work posted there has finished before
        // the callbacks and isSDKInited are read.
        shadowOf(Looper.getMainLooper()).idle();
        return depends;
    }

    @Test
    public void start() throws Exception {
        LuckyDogBackendStandIn backend = startBackend();
        // The backend is stopped in finally, so it is stopped even when init or one of the report
        // lines throws.
        try {
            StringBuilder out = new StringBuilder();
            initSdk(true, out);
            out.append("isSDKInited=").append(LuckyDogSDK.isSDKInited()).append('\n');
            // Unlike LuckyDogSDK's own calls, these read the implementation directly, so they need
            // it to have loaded.
            out.append("sdkVersionName=").append(LuckyDogSDKApiManager.getInstance().getLuckyDogSDKImpl().getSDKVersionName()).append('\n');
            out.append("sdkVersionCode=").append(LuckyDogSDKApiManager.getInstance().getLuckyDogSDKImpl().getSDKVersionCode()).append('\n');
            out.append("ILuckyDogService registered=").append(UgServiceMgr.get(ILuckyDogService.class) != null).append('\n');
            System.out.println("== example host ==\n" + out);
        } finally {
            backend.stop();
        }
    }
}
