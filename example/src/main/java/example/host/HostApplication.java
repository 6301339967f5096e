package example.host;

import android.app.Application;

import com.bytedance.ug.sdk.lucky.service.motion.IMotionService;
import com.bytedance.ug.sdk.lucky.service.popup.IPopUpService;
import com.bytedance.ug.sdk.lucky.service.timertask.ITimerTaskService;
import com.bytedance.ug.sdk.luckycat.service.IContainerService;
import com.bytedance.ug.sdk.luckycat.service.flower.IFlowerService;
import com.bytedance.ug.sdk.service.UgServiceMgr;
import com.bytedance.ug.sdk.tools.lifecycle.LifecycleSDK;
import com.ss.android.ugc.aweme.framework.services.ServiceManager;
import com.ss.android.ugc.aweme.goldbooster_api.entrance.IOperator;

/**
 * The example host's application: starts what a host starts before it loads the plug-in, the
 * lifecycle tracker, the container service that receives the plug-in's XBridges, the popup
 * arbiter that lets the plug-in's dialogs show, the motion service that hears shakes, the
 * timer service that times the plug-in's scenes, the campaign (flower) service that holds the
 * red-packet rains and the tab entrance that the plug-in's operator changes.
 */
public class HostApplication extends Application {

    /**
     * Public and final so tests reach the very instances the services were registered with.
     */
    public final HostDepends.Container container = new HostDepends.Container();
    public final HostDepends.PopUps popUps = new HostDepends.PopUps();
    public final HostDepends.Motion motion = new HostDepends.Motion();
    public final HostDepends.TimerTasks timerTasks = new HostDepends.TimerTasks();
    public final HostDepends.Flower flower = new HostDepends.Flower();
    public final HostDepends.Entrance entrance = new HostDepends.Entrance();

    @Override
    public void onCreate() {
        // Robolectric creates the application before the test body, so these services are
        // registered before initSdk looks them up.
        super.onCreate();
        LifecycleSDK.init(this);
        // Container and flower go into UgServiceMgr, while popups, motion and timers go into
        // ServiceManager; look each up in the registry it was put into.
        UgServiceMgr.set(IContainerService.class, container);
        ServiceManager.get().registerService(IPopUpService.class, popUps);
        ServiceManager.get().registerService(IMotionService.class, motion);
        ServiceManager.get().registerService(ITimerTaskService.class, timerTasks);
        UgServiceMgr.set(IFlowerService.class, flower);
        // The factory ignores the level and returns the one entrance, so every operator records
        // into the same ops list.
        IOperator.setFactory(level -> entrance);
    }
}
