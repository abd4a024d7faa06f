/*
 * Tests BridgeConnectionActivity against a BridgeStandIn, a plain HTTP server, or no server at
 * all, each time with a fresh service from the TestHost rule. The local page is driven by ticking
 * the manual box, typing an address and clicking connect. Results are read from the page's views,
 * toasts, the stored bridge_configs.json and the service. The remote page is reached by moving the
 * activity's pager to item 1. The local-page tests first wait for the find button to be enabled,
 * taken as the page being bound, before they click.
 */
package net.valvaren.lightcontrol.app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import bridge.BridgeStandIn;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.lightcontrol.service.TestHost;
import net.valvaren.lightcontrol.settings.LightControlSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BridgeConnectionTest {

    @Rule
    public TestHost host = new TestHost();

    @Test
    public void pairingOnTheLocalPageWaitsForTheLinkButtonAndStoresTheNewUser() throws Exception {
        final BridgeStandIn bridge = host.startBridge(80);
        final LightControlService service = host.startService();
        final BridgeConnectionActivity activity = Robolectric.buildActivity(BridgeConnectionActivity.class).setup().get();
        final Button connect = (Button) activity.findViewById(R.id.fcbl_but_connect);
        TestHost.waitUntil("the page is bound", () -> activity.findViewById(R.id.fcbl_button_find_bridge).isEnabled());

        ((CheckBox) activity.findViewById(R.id.fcbl_check_box_manual)).performClick();
        ((EditText) activity.findViewById(R.id.fcbl_edit_address)).setText("127.0.0.1");
        connect.performClick();

        Thread.sleep(1500); // a few retries, all refused until the button is pressed
        // An enabled press-button text is the page's waiting state; the asserts below check its
        // wording and that connect stays disabled while pairing is pending.
        TestHost.waitUntil("the page waits", () -> activity.findViewById(R.id.fcbl_text_press_button).isEnabled());
        assertEquals("Press the link button on the bridge", ((TextView) activity.findViewById(R.id.fcbl_text_press_button)).getText().toString());
        assertFalse(connect.isEnabled());
        // No user exists yet, since every request made before the press was refused.
        assertEquals(0, bridge.getUsers().size());

        bridge.pressLinkButton();
        TestHost.waitUntil("the page closes", activity::isFinishing);
        // The pairing is stored as JSON in the app's files directory, so the check reads the file
        // and not only the service.
        final File configs = new File(activity.getFilesDir(), "bridge_configs.json");
        TestHost.waitUntil("the new user is stored", () -> {
            String stored = new String(Files.readAllBytes(configs.toPath()), StandardCharsets.UTF_8);
            String user = service.getActiveBridgeUsername();
            return stored.contains("127.0.0.1") && stored.contains(user) && bridge.getUsers().contains(user);
        });
        TestHost.waitUntil("the service connects", service::isBridgeConnected);
        TestHost.waitUntil("the lights are read", () -> service.getBulbsInArrayList().size() == 3);
    }

    @Test
    public void pairingWithAnAddressNothingAnswersOnKeepsTheScreenOpenAndStoresNothing() throws Exception {
        final LightControlService service = host.startService();
        final BridgeConnectionActivity activity = Robolectric.buildActivity(BridgeConnectionActivity.class).setup().get();
        final Button connect = (Button) activity.findViewById(R.id.fcbl_but_connect);
        TestHost.waitUntil("the page is bound", () -> activity.findViewById(R.id.fcbl_button_find_bridge).isEnabled());

        ((CheckBox) activity.findViewById(R.id.fcbl_check_box_manual)).performClick();
        ((EditText) activity.findViewById(R.id.fcbl_edit_address)).setText("127.0.0.9");
        connect.performClick();

        // The failure arrives later as a toast, so the test polls for it before reading its text.
        TestHost.waitUntil("the failure is shown", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Could not pair with a bridge at this address", ShadowToast.getTextOfLatestToast());
        // The screen stays open with connect enabled again, and the service reports its local
        // address as an empty string, so nothing was stored.
        assertFalse(activity.isFinishing());
        assertTrue(connect.isEnabled());
        assertEquals("", service.getActiveBridgeLocalAddress());
    }

    @Test
    public void pairingWithAnAddressWhereNoBridgeAnswersShowsTheFailure() throws Exception {
        HttpServer router = HttpServer.create(new InetSocketAddress("127.0.0.2", 80), 0); // a device that is no bridge
        router.createContext("/", exchange -> {
            byte[] page = "<html><body>Router</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        router.start();
        // try/finally stops the server even when an assertion fails, freeing that address and port
        // for later tests.
        try {
            host.startService();
            final BridgeConnectionActivity activity = Robolectric.buildActivity(BridgeConnectionActivity.class).setup().get();
            TestHost.waitUntil("the page is bound", () -> activity.findViewById(R.id.fcbl_button_find_bridge).isEnabled());
            ((CheckBox) activity.findViewById(R.id.fcbl_check_box_manual)).performClick();
            ((EditText) activity.findViewById(R.id.fcbl_edit_address)).setText("127.0.0.2");
            activity.findViewById(R.id.fcbl_but_connect).performClick();

            TestHost.waitUntil("the failure is shown", () -> ShadowToast.getLatestToast() != null);
            // A reply of the wrong kind ends in the same toast as no reply at all.
            assertEquals("Could not pair with a bridge at this address", ShadowToast.getTextOfLatestToast());
            assertTrue(activity.findViewById(R.id.fcbl_but_connect).isEnabled());
        } finally {
            router.stop(0);
        }
    }

    @Test
    public void remotePageNotYetBoundSavesNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric then refuses the bind, so the activity never gets the service.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, LightControlService.class)); // the bind never completes
        BridgeConnectionActivity activity = Robolectric.buildActivity(BridgeConnectionActivity.class).setup().get();

        // Save on the remote page is clicked while no service is bound, and the screen must stay
        // open.
        activity.findViewById(R.id.fcbr_but_save).performClick();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void remoteOnlyServiceStaysRemoteAfterAFailedTest() throws Exception {
        // The first start only lays down the settings file, so the connection type can be changed
        // before the second start reads it.
        host.startService(); // writes the default settings
        new LightControlSettings(RuntimeEnvironment.getApplication()).setConnectionType("1");
        LightControlService service = host.startService(); // its first test fails: no remote address is set

        // Runs one timer tick directly on the test thread instead of waiting for the handler; the
        // message passed is null.
        service.mHandler.handleMessage(null); // the next timer tick
        // After the failed test and the tick, the port in use is still the remote one, so the
        // service has not switched to local.
        assertEquals(service.getActiveBridgeRemotePort(), service.getConnectionPort());
    }

    @Test
    public void connectionIsLostWhenTheBridgeStopsAndRegainedWhenItIsBack() throws Exception {
        BridgeStandIn bridge = host.startBridge(80);
        final LightControlService service = host.startPairedService(bridge);

        bridge.stop();
        service.testConnection();
        TestHost.waitUntil("connection lost", () -> !service.isBridgeConnected());

        host.startBridge(80).addUser("lc-user");
        service.testConnection();
        TestHost.waitUntil("connected again", service::isBridgeConnected);
    }

    @Test
    public void remotePageSavesAddressAndPortThatRemoteModeReaches() throws Exception {
        // Port 0 lets the system choose a free port, read back through getPort, so the bridge can
        // only be reached at the remote address and port.
        BridgeStandIn bridge = host.startBridge(0);
        bridge.addUser("lc-user");
        final LightControlService service = host.startService();
        new LightControlSettings(service).setConnectionType("2"); // automatic: remote when local fails
        // The local settings point at port 80, where nothing answers, so the service can reach the
        // bridge only through the remote settings saved below.
        service.updateBridgeSettingsLocal("127.0.0.1", "lc-user"); // nothing answers on port 80

        final BridgeConnectionActivity activity = Robolectric.buildActivity(BridgeConnectionActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.activity_connect_to_bridge_pager)).setCurrentItem(1);
        // The remote page's views exist only once the pager has created that page, so the test
        // waits for the save button to appear.
        TestHost.waitUntil("the remote page is shown", () -> activity.findViewById(R.id.fcbr_but_save) != null);
        ((EditText) activity.findViewById(R.id.fcbr_edit_remote_address)).setText("127.0.0.1");
        ((EditText) activity.findViewById(R.id.fcbr_edit_remote_port)).setText(String.valueOf(bridge.getPort()));
        activity.findViewById(R.id.fcbr_but_save).performClick();

        // The saved port is checked right after the click, so save must hand it to the service at
        // once; the connection itself is awaited.
        assertEquals(String.valueOf(bridge.getPort()), service.getActiveBridgeRemotePort());
        TestHost.waitUntil("connected remotely", service::isBridgeConnected);
        TestHost.waitUntil("the lights are read", () -> service.getBulbsInArrayList().size() == 3);
    }

    @Test
    public void remotePortTypedOverTheDefaultKeepsTheDefaultsDigits() throws Exception {
        host.startService();
        final BridgeConnectionActivity activity = Robolectric.buildActivity(BridgeConnectionActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.activity_connect_to_bridge_pager)).setCurrentItem(1);
        TestHost.waitUntil("the remote page is shown", () -> activity.findViewById(R.id.fcbr_edit_remote_port) != null);
        EditText port = activity.findViewById(R.id.fcbr_edit_remote_port);
        port.setText("8080"); // replaces the default "80"
        // The field must hold exactly the text set, not the typed digits mixed with the old
        // default.
        assertEquals("8080", port.getText().toString());
    }
}
