package example.host;

import android.app.Application;

import com.bytedance.ug.sdk.luckycat.service.IContainerService;
import com.bytedance.ug.sdk.service.UgServiceMgr;
import com.bytedance.ug.sdk.tools.lifecycle.LifecycleSDK;

/**
 * The example host's application: starts what a host starts before it loads the plug-in, the
 * lifecycle tracker and the container service that receives the plug-in's XBridges.
 */
public class HostApplication extends Application {

    public final HostDepends.Container container = new HostDepends.Container();

    @Override
    public void onCreate() {
        super.onCreate();
        LifecycleSDK.init(this);
        UgServiceMgr.set(IContainerService.class, container);
    }
}
