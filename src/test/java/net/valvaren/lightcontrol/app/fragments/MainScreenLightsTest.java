/*
 * Drives the lights page of the main screen under Robolectric and checks each action against the
 * BridgeStandIn that TestHost starts and pairs with the service. Every test begins from
 * startMainScreen, which opens the activity, waits until three rows are shown, and then waits one
 * more second before the test acts. Tests find rows through names() and row(). They read results
 * from the bridge's light state or over its REST API through call(). Results are awaited with
 * TestHost.waitUntil rather than asserted at once, because the app answers asynchronously.
 */
package net.valvaren.lightcontrol.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import bridge.BridgeStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.app.LightControlActivity;
import net.valvaren.lightcontrol.service.TestHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenLightsTest {

    @Rule
    public TestHost host = new TestHost();

    /**
     * These fields are set anew for each test by startMainScreen; list is the page's ListView,
     * whose child rows names() and row() read.
     */
    private BridgeStandIn bridge;
    private LightControlActivity main;
    private ListView list;

    @Before
    public void startMainScreen() throws Exception {
        // The service is paired with this bridge before the activity is built, so the page finds a
        // paired service when it starts.
        bridge = host.startBridge(80);
        host.startPairedService(bridge);
        main = Robolectric.buildActivity(LightControlActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        list = (ListView) main.findViewById(R.id.lights_fragment_list_view);
        // Tests that look up a row by name depend on all three lights being shown as rows.
        TestHost.waitUntil("the lights are listed", () -> names().size() == 3);
        // The deadline is taken once, outside the lambda, so the wait ends one second after this
        // point and not one second after each check.
        final long settled = System.currentTimeMillis() + 1000;
        TestHost.waitUntil("the page's own read at start is over", () -> System.currentTimeMillis() > settled);
    }

    @Test
    public void listShowsTheBridgesLights() {
        // names() reads the child views in display order, so this also checks the order of the
        // rows.
        assertEquals(Arrays.asList("Bedroom", "Kitchen", "Living room"), names());
    }

    @Test
    public void powerIconSwitchesTheLight() throws Exception {
        // The Kitchen row is light "2", which starts off, so one click on its power icon must turn
        // it on.
        row("Kitchen").findViewById(R.id.right_icon).performClick();
        TestHost.waitUntil("the kitchen light is on", () -> bridge.getLightState("2").getBoolean("on"));
    }

    @Test
    public void brightnessSliderSetsTheLightsBrightness() throws Exception {
        SeekBar slider = (SeekBar) row("Living room").findViewById(R.id.slider);
        // The listener is taken from the shadow and called directly, in the order a real drag
        // calls it: start, change with fromUser true, stop.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(slider).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(slider);
        drag.onProgressChanged(slider, 100, true);
        drag.onStopTrackingTouch(slider);
        // Progress 100 on the Living room row is expected to reach light "1" as bri 100.
        TestHost.waitUntil("the brightness is 100", () -> bridge.getLightState("1").getInt("bri") == 100);
    }

    @Test
    public void renameThroughTheLongClickDialogRenamesTheLight() throws Exception {
        // A long click on the row's title opens the action dialog; the rename button opens a
        // second dialog, so getLatestAlertDialog is read again after it.
        row("Kitchen").findViewById(R.id.toptext).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.blc_rename).performClick();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("Hall");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The name is read back over REST rather than from the bridge object, and call() unwraps
        // an array reply to its first object.
        TestHost.waitUntil("the bridge has the new name", () -> "Hall".equals(call("GET", "/lights/2", null).getString("name")));
        TestHost.waitUntil("the list shows it", () -> names().contains("Hall"));
    }

    @Test
    public void deleteThroughTheLongClickDialogRemovesTheLight() throws Exception {
        row("Kitchen").findViewById(R.id.toptext).performLongClick();
        // No confirmation is clicked, so the delete button alone must remove light 2.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.blc_delete).performClick();
        TestHost.waitUntil("the bridge has two lights", () -> bridge.getLightCount() == 2);
        // The Kitchen row is gone, and the other two keep their order.
        TestHost.waitUntil("the list shows two", () -> names().equals(Arrays.asList("Bedroom", "Living room")));
    }

    @Test
    public void refreshReloadsTheList() throws Exception {
        // The bridge is changed directly rather than through the app, so the new name is expected
        // in the list only after the refresh menu item.
        call("PUT", "/lights/3", "{\"name\":\"Guest room\"}");
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        TestHost.waitUntil("the list shows the new name", () -> names().contains("Guest room"));
    }

    @Test
    public void tapsWhileTheServiceIsDisconnectedDoNothing() throws Exception {
        // Every bound connection is told that the service is gone, so each action below runs with
        // no service.
        for (ServiceConnection connection : shadowOf(main.getApplication()).getBoundServiceConnections()) {
            connection.onServiceDisconnected(null);
        }
        row("Kitchen").findViewById(R.id.right_icon).performClick();
        SeekBar slider = (SeekBar) row("Living room").findViewById(R.id.slider);
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 100, true);
        main.findViewById(R.id.but_all_on_main).performClick();
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        shadowOf(main).clickMenuItem(R.id.menu_bridge_settings);
        shadowOf(main).clickMenuItem(R.id.menu_search_for_new_lights);
        // Both the power icon and the all-on button would turn light 2 on, so its staying off
        // shows neither reached the bridge; the menu clicks only need to throw nothing.
        assertFalse(bridge.getLightState("2").getBoolean("on"));
    }

    private List<String> names() {
        List<String> names = new ArrayList<String>();
        // Only existing child views are read, so a row scrolled out of view would be missing from
        // the result.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.toptext)).getText().toString());
        }
        return names;
    }

    private View row(String name) {
        // An unknown name gives index -1, for which getChildAt returns null, and the caller's
        // findViewById then throws.
        return list.getChildAt(names().indexOf(name));
    }

    /** A call to the stand-in's REST API as the paired user. */
    private static JSONObject call(String method, String path, String body) throws Exception {
        String reply = TestHost.callBridge(method, path, body);
        // A reply that is a JSON array yields its first element, and any other reply is parsed as
        // one object; an empty array makes getJSONObject(0) throw.
        return reply.startsWith("[") ? new JSONArray(reply).getJSONObject(0) : new JSONObject(reply);
    }
}
