package net.valvaren.lightcontrol.service;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import bridge.BridgeStandIn;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import net.valvaren.philips.hue.common.types.HueGroup;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Joins the app's parts in Robolectric as the system would: every bindService from a screen
 * reaches the service started here, and unbindService, as on a device, calls no
 * onServiceDisconnected. Screens still open, services and bridge stand-ins started through
 * it are closed after the test, so their timers don't reach into the next one.
 */
public class TestHost extends ExternalResource {

    /**
     * Everything started through the host is kept here and closed in after().
     */
    private final List<LightControlService> services = new ArrayList<LightControlService>();
    private final List<BridgeStandIn> bridges = new ArrayList<BridgeStandIn>();
    /** Each screen not yet destroyed, with how far it is up: 1 created, 2 started, 3 resumed. */
    private final Map<Activity, Integer> activities = new LinkedHashMap<Activity, Integer>();
    /**
     * Each callback records the level the screen has reached, so after() can step it down one
     * stage at a time.
     */
    private final Application.ActivityLifecycleCallbacks tracker = new Application.ActivityLifecycleCallbacks() {
        @Override public void onActivityCreated(Activity activity, Bundle state) { activities.put(activity, 1); }
        @Override public void onActivityStarted(Activity activity) { activities.put(activity, 2); }
        @Override public void onActivityResumed(Activity activity) { activities.put(activity, 3); }
        @Override public void onActivityPaused(Activity activity) { activities.put(activity, 2); }
        @Override public void onActivityStopped(Activity activity) { activities.put(activity, 1); }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        @Override public void onActivityDestroyed(Activity activity) { activities.remove(activity); }
    };

    /** The service, created; start intents given reach it right after onCreate, as the system queues them. */
    public LightControlService startService(Intent... start) throws Exception {
        // The service is built without lifecycle calls, so onCreate runs before any start intent.
        final LightControlService service = Robolectric.buildService(LightControlService.class).get();
        service.onCreate();
        for (Intent intent : start) {
            // Flags 0 and start id 1, as for the first start of a service.
            service.onStartCommand(intent, 0, 1);
        }
        // Idling the looper runs what onCreate and the start commands posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        // Every bindService to this component gets this service's binder, the most recent one
        // started.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LightControlService.class), service.onBind(null));
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        services.add(service);
        // An empty local address means the service starts unpaired.
        if ("".equals(service.getActiveBridgeLocalAddress())) {
            // a late answer for the unset address would undo a connection made after it
            waitUntil("the first connection test and reads have answered",
                    () -> !"".equals(service.getLastConnectionErrorMessage()) && service.isServiceReadyForCommands());
        }
        return service;
    }

    /** The service paired with the bridge stand-in on 127.0.0.1:80 and holding its lights and groups. */
    public LightControlService startPairedService(BridgeStandIn bridge) throws Exception {
        final LightControlService service = startService();
        // The bridge must know the user before the service first calls with it.
        bridge.addUser("lc-user");
        service.updateBridgeSettingsLocal("127.0.0.1", "lc-user");
        // the failed reads at start count as answered too; only a groups read that succeeded turns native groups on
        waitUntil("connected with the lights and groups read", () -> service.isBridgeConnected()
                && service.getBulbsInArrayList().size() > 0 && service.isServiceReadyForCommands() && service.mNativeGroupsSupported);
        return service;
    }

    /** Adds the first group through the service; returns once the service holds the copy it read back from the bridge. */
    public static void addFirstGroup(final LightControlService service, final BridgeStandIn bridge, String name, int... lights) throws Exception {
        final HueGroup group = new HueGroup();
        group.setName(name);
        group.setLights(lights);
        service.addGroup(group);
        // Checking "!= group" makes sure the service holds its own copy read back from the bridge,
        // not the object passed in.
        waitUntil("the service holds the group read back from the bridge", () -> bridge.getGroupCount() == 1
                && service.getGroupByIndex(1) != null && service.getGroupByIndex(1) != group);
    }

    /** A bridge stand-in on 127.0.0.1 at the port (0 for any free one), already running. */
    public BridgeStandIn startBridge(int port) throws Exception {
        BridgeStandIn bridge = new BridgeStandIn("127.0.0.1", port);
        bridge.start();
        bridges.add(bridge);
        return bridge;
    }

    /** A call to the bridge stand-in's REST API on 127.0.0.1:80 as the paired user: the reply. */
    public static String callBridge(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/api/lc-user" + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection throws here for error statuses, so a failed call fails the test.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Override
    protected void before() {
        // Registered before the test body, so every screen built in it is tracked from onCreate.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(tracker);
    }

    @Override
    protected void after() {
        // Screens are stepped down pause, then stop, then destroy. After the pause, the callback
        // has already set the level to 2, so the stop check also holds.
        Instrumentation instrumentation = new Instrumentation();
        // A copy, because each destroy removes its screen from the map.
        for (Activity activity : new ArrayList<Activity>(activities.keySet())) {
            if (activities.get(activity) == 3) {
                instrumentation.callActivityOnPause(activity);
            }
            if (activities.get(activity) == 2) {
                instrumentation.callActivityOnStop(activity);
            }
            instrumentation.callActivityOnDestroy(activity);
        }
        for (LightControlService service : services) {
            service.stopService();
        }
        for (BridgeStandIn bridge : bridges) {
            bridge.stop();
        }
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // 20 s from now. The condition is checked once more after the deadline before failing.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling first runs posted callbacks, such as service answers, before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting until " + what);
            }
            // The pause lets the service's and bridge's own threads move on between checks.
            Thread.sleep(50);
        }
    }
}
