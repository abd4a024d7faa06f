package net.valvaren.lightcontrol.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import bridge.BridgeStandIn;

import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.app.LightControlActivity;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.lightcontrol.service.TestHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Rule
    public TestHost host = new TestHost();

    @Test
    public void whatIsNewDialogShowsOncePerVersion() throws Exception {
        host.startPairedService(host.startBridge(80));
        Robolectric.buildActivity(LightControlActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        assertEquals(1, whatIsNewDialogsShown());

        // A second launch of the activity. ShadowDialog's shown-dialog list keeps growing through
        // the test, so showing the dialog again would raise the count to 2.
        Robolectric.buildActivity(LightControlActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        assertEquals(1, whatIsNewDialogsShown());
    }

    @Test
    public void allOnAndAllOffSwitchEveryLight() throws Exception {
        final BridgeStandIn bridge = host.startBridge(80);
        host.startPairedService(bridge);
        LightControlActivity main = Robolectric.buildActivity(LightControlActivity.class, new Intent(Intent.ACTION_MAIN))
                .setup().get();
        // The condition is true at once. The message says this gives the screen time to bind
        // before the buttons are clicked.
        TestHost.waitUntil("the main screen is bound", () -> true);

        main.findViewById(R.id.but_all_on_main).performClick();
        TestHost.waitUntil("every light is on", () -> allLights(bridge, true));
        main.findViewById(R.id.but_all_off_main).performClick();
        TestHost.waitUntil("every light is off", () -> allLights(bridge, false));
    }

    @Test
    public void aClosedMainScreenIsNoLongerToldOfTheBridge() throws Exception {
        BridgeStandIn bridge = host.startBridge(80);
        LightControlService service = host.startPairedService(bridge);
        // The first activity is taken through pause, stop and destroy before the second is built,
        // so only the second is open when the bridge is lost.
        ActivityController<LightControlActivity> closed = Robolectric.buildActivity(LightControlActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().pause().stop().destroy();
        final LightControlActivity main = Robolectric.buildActivity(LightControlActivity.class, new Intent(Intent.ACTION_MAIN))
                .setup().get();

        bridge.stop();
        service.testConnection();
        TestHost.waitUntil("the open main screen is told the bridge is lost", () -> !main.isBridgeConnected());
        assertTrue("the closed screen was told too", closed.get().isBridgeConnected());
    }

    /**
     * Counts the shown AlertDialogs whose title equals the what's-new string. String.valueOf turns
     * a null title into "null", which does not match.
     */
    private static int whatIsNewDialogsShown() {
        String title = RuntimeEnvironment.getApplication().getString(R.string.what_is_new_dialog_title);
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Light ids run from 1 to getLightCount and are sent as strings. The loop stops at the first
     * light in the wrong state. With zero lights it returns true.
     */
    private static boolean allLights(BridgeStandIn bridge, boolean on) throws Exception {
        for (int id = 1; id <= bridge.getLightCount(); id++) {
            if (bridge.getLightState(String.valueOf(id)).getBoolean("on") != on) {
                return false;
            }
        }
        return true;
    }
}
