package net.valvaren.lightcontrol.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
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
import net.valvaren.lightcontrol.app.groups.LightsInGroupActivity;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.lightcontrol.service.TestHost;
import net.valvaren.philips.hue.common.types.HueGroup;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The groups page, with the stand-in holding group 1 "Downstairs" of Living room (1) and Kitchen (2). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenGroupsTest {

    @Rule
    public TestHost host = new TestHost();

    /**
     * Set afresh by startMainScreen before each test and shared by the helpers.
     */
    private BridgeStandIn bridge;
    private LightControlService service;
    private LightControlActivity main;
    private ListView list;

    @Before
    public void startMainScreen() throws Exception {
        bridge = host.startBridge(80);
        bridge.addUser("lc-user");
        // The group is created before the service starts, so it exists when the service first
        // reads the groups.
        call("POST", "/groups", "{\"name\":\"Downstairs\",\"lights\":[\"1\",\"2\"]}");
        service = host.startPairedService(bridge);
        main = Robolectric.buildActivity(LightControlActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ((ViewPager) main.findViewById(R.id.main_view_pager)).setCurrentItem(1);
        list = (ListView) main.findViewById(R.id.groups_fragment_list_view);
        TestHost.waitUntil("the group is listed", () -> names(list).size() == 1);
        // A deadline one second ahead: the wait holds until the clock passes it, letting work
        // started with the page finish.
        final long settled = System.currentTimeMillis() + 1000;
        TestHost.waitUntil("the page's own read at start is over", () -> System.currentTimeMillis() > settled);
    }

    @Test
    public void listShowsTheBridgesGroups() {
        assertEquals(Arrays.asList("Downstairs"), names(list));
    }

    @Test
    public void powerIconsSwitchTheGroup() throws Exception {
        // Icon two switches the group on and icon one switches it off, as the wait after each
        // click shows.
        row("Downstairs").findViewById(R.id.rittbsii_right_icon_two).performClick();
        TestHost.waitUntil("both lights are on", () -> lightOn("1") && lightOn("2"));
        row("Downstairs").findViewById(R.id.rittbsii_right_icon_one).performClick();
        TestHost.waitUntil("both lights are off", () -> !lightOn("1") && !lightOn("2"));
    }

    @Test
    public void brightnessSliderSetsTheGroupsBrightness() throws Exception {
        SeekBar slider = (SeekBar) row("Downstairs").findViewById(R.id.rittbsii_slider);
        // The slider's listener is called directly in the order of a real drag: start, change to
        // 100, stop.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(slider).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(slider);
        drag.onProgressChanged(slider, 100, true);
        drag.onStopTrackingTouch(slider);
        // Progress 100 arrives at the bridge as bri 100 on each light of the group.
        TestHost.waitUntil("both lights are at 100", () -> bridge.getLightState("1").getInt("bri") == 100
                && bridge.getLightState("2").getInt("bri") == 100);
    }

    @Test
    public void sliderOfAClientSideGroupSetsTheLightsTheAppHolds() throws Exception {
        // The group read is reported as failed, with an empty list and no error.
        service.onPhGroupsListResolved(false, new ArrayList<HueGroup>(), null); // the groups could not be read
        // Light 1 is deleted on the bridge and the lights are read again, so the app holds only
        // light 2 of the group's two.
        call("DELETE", "/lights/1", null);
        service.resolveFullLightsInfoAsync();
        TestHost.waitUntil("the app holds no light 1", () -> service.getBulbByIndex(1) == null);

        SeekBar slider = (SeekBar) row("Downstairs").findViewById(R.id.rittbsii_slider);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(slider).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(slider);
        drag.onProgressChanged(slider, 100, true);
        drag.onStopTrackingTouch(slider);
        // Only light 2 is checked: the slider must still reach the kitchen while light 1 is gone.
        TestHost.waitUntil("the kitchen is at 100", () -> bridge.getLightState("2").getInt("bri") == 100);
    }

    @Test
    public void tapsWhileTheServiceIsDisconnectedDoNothing() throws Exception {
        // Every bound connection is told the service is gone, without unbinding, so the page's
        // listeners remain but have no service.
        for (ServiceConnection connection : shadowOf(main.getApplication()).getBoundServiceConnections()) {
            connection.onServiceDisconnected(null);
        }
        row("Downstairs").findViewById(R.id.rittbsii_right_icon_one).performClick();
        row("Downstairs").findViewById(R.id.rittbsii_right_icon_two).performClick();
        SeekBar slider = (SeekBar) row("Downstairs").findViewById(R.id.rittbsii_slider);
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 100, true);
        shadowOf(main).clickMenuItem(R.id.menu_add_group);
        // Light 2 is still off, so no tap above switched the kitchen on.
        assertFalse(lightOn("2"));
    }

    @Test
    public void addGroupOfChosenLightsCreatesItOnTheBridge() throws Exception {
        // clickMenuItem opens the add dialog, which is then the latest AlertDialog.
        shadowOf(main).clickMenuItem(R.id.menu_add_group);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.lights_in_group_dialog_name_edit)).setText("Sleeping");
        // Only the bedroom, light 3, is ticked, so the new group holds just ["3"].
        check(dialog, "Bedroom", true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // A group count of 2 means the new group sits beside Downstairs; it is read back as group
        // 2.
        TestHost.waitUntil("the bridge has the group", () -> bridge.getGroupCount() == 2);
        JSONObject group = call("GET", "/groups/2", null);
        assertEquals("Sleeping", group.getString("name"));
        assertEquals("[\"3\"]", group.getJSONArray("lights").toString());
        TestHost.waitUntil("the list shows it", () -> names(list).contains("Sleeping"));
    }

    @Test
    public void aGroupAddedAfterADeleteIsSwitchedUnderTheBridgesId() throws Exception {
        // A long click on the row's title opens the dialog with rename, edit and delete.
        row("Downstairs").findViewById(R.id.rittbsii_toptext).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.glc_delete).performClick();
        TestHost.waitUntil("the list is empty", () -> names(list).isEmpty());
        shadowOf(main).clickMenuItem(R.id.menu_add_group);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.lights_in_group_dialog_name_edit)).setText("Sleeping");
        check(dialog, "Bedroom", true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // After the delete, the bridge assigns id 2, so the app must hold the new group under 2
        // for the switch below to reach light 3.
        TestHost.waitUntil("the group is held under the bridge's id 2",
                () -> service.getGroupByIndex(2) != null && names(list).contains("Sleeping"));
        row("Sleeping").findViewById(R.id.rittbsii_right_icon_one).performClick();
        TestHost.waitUntil("the bedroom is off", () -> !lightOn("3"));
    }

    @Test
    public void renameThroughTheLongClickDialogRenamesTheGroup() throws Exception {
        row("Downstairs").findViewById(R.id.rittbsii_toptext).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.glc_rename).performClick();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("Ground floor");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.waitUntil("the bridge has the new name",
                () -> "Ground floor".equals(call("GET", "/groups/1", null).getString("name")));
    }

    @Test
    public void editThroughTheLongClickDialogChangesTheGroupsLights() throws Exception {
        row("Downstairs").findViewById(R.id.rittbsii_toptext).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.glc_edit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The group goes from lights 1 and 2 to 1 and 3: the kitchen is unticked and the bedroom
        // ticked.
        check(dialog, "Kitchen", false);
        check(dialog, "Bedroom", true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.waitUntil("the bridge has the new lights",
                () -> "[\"1\",\"3\"]".equals(call("GET", "/groups/1", null).getJSONArray("lights").toString()));
    }

    @Test
    public void editingTheLightsOfAGroupThatIsOnKeepsItOn() throws Exception {
        row("Downstairs").findViewById(R.id.rittbsii_toptext).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.glc_edit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        check(dialog, "Bedroom", true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The edit adds the bedroom, and lights 1 and 2 must still be on afterwards.
        TestHost.waitUntil("the group's lights are on, the kitchen too", () -> lightOn("1") && lightOn("2"));
    }

    @Test
    public void deleteThroughTheLongClickDialogRemovesTheGroup() throws Exception {
        row("Downstairs").findViewById(R.id.rittbsii_toptext).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.glc_delete).performClick();
        TestHost.waitUntil("the bridge has no group", () -> bridge.getGroupCount() == 0);
        TestHost.waitUntil("the list is empty", () -> names(list).isEmpty());
    }

    @Test
    public void lightsInGroupScreenListsTheGroupsLightsAndSwitchesThemAll() throws Exception {
        // A plain click on the title starts LightsInGroupActivity, captured as the next started
        // intent.
        row("Downstairs").findViewById(R.id.rittbsii_toptext).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LightsInGroupActivity.class.getName(), next.getComponent().getClassName());
        LightsInGroupActivity screen = Robolectric.buildActivity(LightsInGroupActivity.class, next).setup().get();
        final ListView lights = (ListView) screen.findViewById(R.id.lights_in_group_list_view);
        TestHost.waitUntil("the group's lights are listed",
                () -> names(lights).equals(Arrays.asList("Kitchen", "Living room")));

        screen.findViewById(R.id.lights_in_group_but_all_on).performClick();
        TestHost.waitUntil("both lights are on", () -> lightOn("1") && lightOn("2"));
        screen.findViewById(R.id.lights_in_group_but_all_off).performClick();
        TestHost.waitUntil("both lights are off", () -> !lightOn("1") && !lightOn("2"));
        // Light 3 is still on, so all-off switched only the group's lights.
        assertTrue("the bedroom is not in the group", lightOn("3"));
    }

    private boolean lightOn(String id) throws Exception {
        return bridge.getLightState(id).getBoolean("on");
    }

    /**
     * Reads the titles of the rows the list has laid out, in screen order; rows without a
     * rittbsii_toptext view fall back to toptext.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.rittbsii_toptext);
            if (text == null) {
                text = (TextView) list.getChildAt(i).findViewById(R.id.toptext);
            }
            names.add(text.getText().toString());
        }
        return names;
    }

    /**
     * indexOf gives -1 for a name not listed, and getChildAt(-1) returns null, so an absent name
     * yields null.
     */
    private View row(String name) {
        return list.getChildAt(names(list).indexOf(name));
    }

    /** Sets the check box of the named light in the dialog of lights. */
    private static void check(AlertDialog dialog, String light, boolean checked) throws Exception {
        final ListView lights = (ListView) dialog.findViewById(R.id.lights_in_group_dialog_list_view);
        TestHost.waitUntil("the dialog lists the lights", () -> lights.getChildCount() == 3);
        for (int i = 0; i < lights.getChildCount(); i++) {
            CheckBox box = (CheckBox) lights.getChildAt(i).findViewById(R.id.row_check_box_check_box);
            if (light.equals(box.getText().toString())) {
                // Fails if the box is already in the asked state, because a click would then flip
                // it the wrong way.
                assertFalse(light + " is already as asked", box.isChecked() == checked);
                box.performClick();
            }
        }
    }

    /** A call to the stand-in's REST API as the paired user. */
    private static JSONObject call(String method, String path, String body) throws Exception {
        String reply = TestHost.callBridge(method, path, body);
        // A reply that is an array is taken by its first element; any other reply is parsed as one
        // object.
        return reply.startsWith("[") ? new JSONArray(reply).getJSONObject(0) : new JSONObject(reply);
    }
}
