/*
 * Covers the schedules page of the main screen and the add/edit schedule screen it opens, checking
 * each saved schedule over the bridge's REST API. Setup switches the default time zone to UTC and
 * turns on Robolectric's real spinner selection, and restoreZone undoes both after each test.
 * Schedules reach the bridge in two ways. Either WAKE_UP is POSTed directly, or an
 * AddEditScheduleActivity is built from the intent the main screen records. The helpers fill that
 * screen's light, state and time. Other tests cover templates, two lights that share a name, a
 * refused schedule, pickers kept across recreation, and DateManager's local/UTC conversion.
 */
package net.valvaren.lightcontrol.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import bridge.BridgeStandIn;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import net.valvaren.lib.android.date.DateManager;
import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.app.LightControlActivity;
import net.valvaren.lightcontrol.app.lightselector.LightSelectorActivity;
import net.valvaren.lightcontrol.app.schedules.AddEditScheduleActivity;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.lightcontrol.service.TestHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The schedules page of the main screen against the bridge stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenSchedulesTest {

    @Rule
    public TestHost host = new TestHost();

    /** A schedule for the kitchen light (2) as another client of the bridge would add it. */
    static final String WAKE_UP = "{\"name\":\"Wake up\",\"time\":\"2030-01-01T07:30:00\","
            + "\"command\":{\"address\":\"/api/lc-user/lights/2/state\",\"method\":\"PUT\",\"body\":{\"on\":true}}}";

    /**
     * The zone is captured when the test instance is made, before setup replaces the default, so
     * restoreZone can put the earlier zone back.
     */
    final TimeZone zone = TimeZone.getDefault();
    BridgeStandIn bridge;
    LightControlService service;
    LightControlActivity main;
    ListView list;

    @Before
    public void startPairedService() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // local time is then the bridge's UTC
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // as a device selects
        bridge = host.startBridge(80);
        service = host.startPairedService(bridge);
    }

    @After
    public void restoreZone() {
        // Both settings are JVM-wide, so they are undone after every test to keep them from
        // leaking into other tests.
        TimeZone.setDefault(zone);
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void thePageListsTheBridgesSchedules() throws Exception {
        // The schedule is posted before the page opens, so the page's first read finds exactly one
        // schedule.
        TestHost.callBridge("POST", "/schedules", WAKE_UP);

        openSchedulesPage(1);

        // Row one carries the name with a "Name: " prefix, and row four names the light, which
        // must include Kitchen for light 2.
        assertEquals("Name: Wake up", rowText(R.id.rifourtexts_row_one_text));
        // The row text doubles as the failure message.
        assertTrue(rowText(R.id.rifourtexts_row_four_text), rowText(R.id.rifourtexts_row_four_text).contains("Kitchen"));
    }

    @Test
    public void aLightScheduleWithTimeAndStateIsSavedOnTheBridge() throws Exception {
        openSchedulesPage(0);

        AddEditScheduleActivity add = addLightSchedule();
        ((EditText) add.findViewById(R.id.add_edit_schedule_name_edit)).setText("Wake up");
        chooseLightAndState(add, 1, 4); // Kitchen, 4000 K
        chooseTime(add, 7, 30);
        add.findViewById(R.id.add_edit_schedule_save).performClick();

        // The bridge is then read at /schedules/1, the id this test expects for the first schedule
        // it receives.
        TestHost.waitUntil("the bridge has the schedule", () -> bridge.getScheduleCount() == 1);
        JSONObject saved = new JSONObject(TestHost.callBridge("GET", "/schedules/1", null));
        assertEquals("Wake up", saved.getString("name"));
        // Only the time of day is checked, since the test never picks a date.
        assertTrue(saved.getString("time"), saved.getString("time").endsWith("T07:30:00"));
        assertEquals("/api/lc-user/lights/2/state", saved.getJSONObject("command").getString("address"));
        // 4000 K is 1,000,000 / 4000 = 250 mireds, the ct expected in the command body.
        assertEquals(250, saved.getJSONObject("command").getJSONObject("body").getInt("ct"));
        TestHost.waitUntil("the page lists it", () -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void deleteInTheRowMenuRemovesTheScheduleFromTheBridge() throws Exception {
        TestHost.callBridge("POST", "/schedules", WAKE_UP);
        openSchedulesPage(1);

        // A null view is passed, so this works only while the listener uses the position alone.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dlg_pick_a_schedule_lca_delete).performClick();

        TestHost.waitUntil("the bridge has no schedule", () -> bridge.getScheduleCount() == 0);
        TestHost.waitUntil("the page is empty", () -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void anEditedGroupScheduleIsChangedOnTheBridge() throws Exception {
        // This is the same schedule, aimed at group 0's action instead of light 2's state.
        TestHost.callBridge("POST", "/schedules", WAKE_UP.replace("lights/2/state", "groups/0/action"));
        openSchedulesPage(1);

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dlg_pick_a_schedule_lca_edit).performClick();
        final AddEditScheduleActivity edit = Robolectric.buildActivity(AddEditScheduleActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final EditText name = (EditText) edit.findViewById(R.id.add_edit_schedule_name_edit);
        // The test waits for both the name and the time, so the save below does not run before the
        // schedule has been read in.
        TestHost.waitUntil("the schedule is read", () -> name.getText().toString().equals("Wake up")
                && ((TextView) edit.findViewById(R.id.add_edit_schedule_select_time_button)).getText().toString().equals("07:30:00"));
        name.setText("Wake up late");
        edit.findViewById(R.id.add_edit_schedule_save).performClick();

        TestHost.waitUntil("the bridge has the new name", () -> TestHost.callBridge("GET", "/schedules/1", null).contains("Wake up late"));
        JSONObject saved = new JSONObject(TestHost.callBridge("GET", "/schedules/1", null));
        // The edit must keep the group address and body, and it must replace schedule 1 rather
        // than add a second one.
        assertEquals("/api/lc-user/groups/0/action", saved.getJSONObject("command").getString("address"));
        assertTrue(saved.getJSONObject("command").getJSONObject("body").getBoolean("on"));
        assertEquals(1, bridge.getScheduleCount());
    }

    @Test
    public void anImportedScheduleIsSavedWithItsNameAndLight() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddEditScheduleActivity.class);
        // The intent is built from the WAKE_UP JSON by setInputParametersImportBulb, with no page
        // involved.
        AddEditScheduleActivity.setInputParametersImportBulb(intent, WAKE_UP, false);
        final AddEditScheduleActivity imported = Robolectric.buildActivity(AddEditScheduleActivity.class, intent).setup().get();
        TestHost.waitUntil("the schedule is shown", () -> ((EditText) imported.findViewById(R.id.add_edit_schedule_name_edit)).getText().toString().equals("Wake up"));
        imported.findViewById(R.id.add_edit_schedule_save).performClick();

        TestHost.waitUntil("the bridge has the schedule", () -> bridge.getScheduleCount() == 1);
        JSONObject saved = new JSONObject(TestHost.callBridge("GET", "/schedules/1", null));
        // The imported time must survive the save unchanged.
        assertTrue(saved.getString("time"), saved.getString("time").endsWith("T07:30:00"));
        assertEquals("/api/lc-user/lights/2/state", saved.getJSONObject("command").getString("address"));
    }

    @Test
    public void aScheduleSavedAsTemplateIsPickedForTheNextSchedule() throws Exception {
        openSchedulesPage(0);
        AddEditScheduleActivity first = addLightSchedule();
        ((EditText) first.findViewById(R.id.add_edit_schedule_name_edit)).setText("Wake up");
        chooseLightAndState(first, 1, 4);
        chooseTime(first, 7, 30);
        // The save-as-template box is ticked before saving, so the template can be offered to the
        // next screen below.
        first.findViewById(R.id.add_edit_schedule_cb_save_as_template).performClick();
        first.findViewById(R.id.add_edit_schedule_save).performClick();
        TestHost.waitUntil("the bridge has the schedule", () -> bridge.getScheduleCount() == 1);

        AddEditScheduleActivity next = addLightSchedule();
        shadowOf(next).clickMenuItem(R.id.menu_add_edit_schedule_template);
        ListView templates = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.pick_a_schedule_list_view);
        // Exactly one template is offered, the one just saved.
        assertEquals(1, templates.getAdapter().getCount());
        // Picking the template fills the new screen's fields, which is checked here through the
        // name.
        templates.performItemClick(null, 0, 0);
        assertEquals("Wake up", ((EditText) next.findViewById(R.id.add_edit_schedule_name_edit)).getText().toString());
        next.findViewById(R.id.add_edit_schedule_save).performClick();

        TestHost.waitUntil("the bridge has both", () -> bridge.getScheduleCount() == 2);
        // The second schedule must carry the template's time and ct, not only its name.
        JSONObject saved = new JSONObject(TestHost.callBridge("GET", "/schedules/2", null));
        assertEquals("Wake up", saved.getString("name"));
        assertTrue(saved.getString("time"), saved.getString("time").endsWith("T07:30:00"));
        assertEquals(250, saved.getJSONObject("command").getJSONObject("body").getInt("ct"));
    }

    @Test
    public void theLightChosenAmongTwoOfOneNameGetsTheSchedule() throws Exception {
        // Renaming light 1 to Kitchen makes two lights named Kitchen, and the service must reread
        // the lights before the page is opened.
        TestHost.callBridge("PUT", "/lights/1", "{\"name\":\"Kitchen\"}");
        service.resolveFullLightsInfoAsync();
        // getBulbByIndex(1) being Kitchen shows that the reread has finished.
        TestHost.waitUntil("the app holds two kitchens", () -> "Kitchen".equals(service.getBulbByIndex(1).getName()));
        openSchedulesPage(0);

        AddEditScheduleActivity add = addLightSchedule();
        ((Spinner) add.findViewById(R.id.add_edit_schedule_select_bulb_spinner)).setSelection(1); // Bedroom, Kitchen (1), Kitchen (2)
        shadowOf(Looper.getMainLooper()).idle();
        add.findViewById(R.id.add_edit_schedule_save).performClick();

        TestHost.waitUntil("the bridge has the schedule", () -> bridge.getScheduleCount() == 1);
        JSONObject saved = new JSONObject(TestHost.callBridge("GET", "/schedules/1", null));
        // Spinner entry 1 must map to light 1, not to the other Kitchen.
        assertEquals("/api/lc-user/lights/1/state", saved.getJSONObject("command").getString("address"));
    }

    @Test
    public void aTemplateIsDeletedWhenTheBridgeGaveItsScheduleAnotherId() throws Exception {
        TestHost.callBridge("POST", "/schedules", WAKE_UP); // the next bridge id is 2, the first template index 1
        openSchedulesPage(1);
        AddEditScheduleActivity first = addLightSchedule();
        // This template's schedule is saved with no name or state set by the test.
        first.findViewById(R.id.add_edit_schedule_cb_save_as_template).performClick();
        first.findViewById(R.id.add_edit_schedule_save).performClick();
        // Two rows are expected: the posted schedule and the new one.
        TestHost.waitUntil("the page lists both", () -> list.getAdapter().getCount() == 2);

        AddEditScheduleActivity next = addLightSchedule();
        shadowOf(next).clickMenuItem(R.id.menu_add_edit_schedule_template);
        ListView templates = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.pick_a_schedule_list_view);
        // The only template is deleted from the picker's own long-click menu.
        templates.getOnItemLongClickListener().onItemLongClick(templates, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dlg_pick_a_schedule_lca_delete).performClick();
        // The check is made straight after the click, with no wait.
        assertTrue(service.getScheduleTemplates().isEmpty());
    }

    @Test
    public void aScheduleTheBridgeRefusesIsNotListed() throws Exception {
        openSchedulesPage(0);
        AddEditScheduleActivity refused = addLightSchedule();
        ((EditText) refused.findViewById(R.id.add_edit_schedule_name_edit)).setText("Wake up slowly on every weekday morning");
        // The name "Wake up slowly on every weekday morning" has 39 characters.
        refused.findViewById(R.id.add_edit_schedule_save).performClick(); // a name over 32 characters
        // The second screen is opened without waiting for the first save.
        AddEditScheduleActivity next = addLightSchedule();
        ((EditText) next.findViewById(R.id.add_edit_schedule_name_edit)).setText("Wake up");
        next.findViewById(R.id.add_edit_schedule_save).performClick();

        TestHost.waitUntil("the page lists a schedule", () -> list.getAdapter().getCount() > 0);
        // The test first waits for any row and then requires exactly one, which must be the
        // accepted schedule.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Name: Wake up", rowText(R.id.rifourtexts_row_one_text));
    }

    @Test
    public void aTimeAndADatePickedAcrossARotationReachTheRecreatedScreen() throws Exception {
        openSchedulesPage(0);
        shadowOf(main).clickMenuItem(R.id.menu_fragment_schedules_add_bulb_schedule);
        // The controller is kept, not just the activity, so that the screen can be recreated.
        ActivityController<AddEditScheduleActivity> add = Robolectric.buildActivity(AddEditScheduleActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();

        TimePickerDialog time = (TimePickerDialog) openAcrossARotation(add, R.id.add_edit_schedule_select_time_button);
        time.updateTime(7, 30);
        time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // add.get() is read again because recreate replaces the activity instance.
        assertEquals("07:30:00", ((TextView) add.get().findViewById(R.id.add_edit_schedule_select_time_button)).getText().toString());

        DatePickerDialog date = (DatePickerDialog) openAcrossARotation(add, R.id.add_edit_schedule_select_date_button);
        // Month 2 is March, because DatePickerDialog counts months from 0.
        date.updateDate(2031, 2, 4);
        date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The label is expected as year, then the full month name in the default locale, then a
        // two-digit day.
        assertEquals("2031 " + new DateFormatSymbols().getMonths()[2] + " 04",
                ((TextView) add.get().findViewById(R.id.add_edit_schedule_select_date_button)).getText().toString());
    }

    @Test
    public void localTimeTurnsIntoUtcWithTheDaylightSavingOfItsDate() throws Exception {
        // Berlin is used because its offset differs between January and July; restoreZone still
        // resets the zone afterwards.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin")); // UTC+1, UTC+2 in summer
        SimpleDateFormat at = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // At 12:00 local time, January (+1) gives 11:00 UTC and July (+2) gives 10:00 UTC, and the
        // last two lines convert back the other way.
        assertEquals("2030-01-15 11:00", at.format(DateManager.convertLocalToUtc(at.parse("2030-01-15 12:00"))));
        assertEquals("2030-07-15 10:00", at.format(DateManager.convertLocalToUtc(at.parse("2030-07-15 12:00"))));
        assertEquals("2030-01-15 12:00", at.format(DateManager.convertUtcToLocal(at.parse("2030-01-15 11:00"))));
        assertEquals("2030-07-15 12:00", at.format(DateManager.convertUtcToLocal(at.parse("2030-07-15 10:00"))));
    }

    private void openSchedulesPage(final int count) throws Exception {
        // Each call builds a new main activity, so main and list always refer to the page opened
        // last.
        main = Robolectric.buildActivity(LightControlActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ((ViewPager) main.findViewById(R.id.main_view_pager)).setCurrentItem(3);
        list = (ListView) main.findViewById(R.id.fragment_schedules_list_view);
        // The count also goes into the wait's description, so a failure names the count it waited
        // for.
        TestHost.waitUntil("the page lists " + count, () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
    }

    /** "Add light schedule" in the page's menu. */
    private AddEditScheduleActivity addLightSchedule() throws Exception {
        shadowOf(main).clickMenuItem(R.id.menu_fragment_schedules_add_bulb_schedule);
        // The menu item starts the screen through an intent, which the shadow records and the test
        // builds here.
        Intent intent = shadowOf(main).getNextStartedActivity();
        final AddEditScheduleActivity add = Robolectric.buildActivity(AddEditScheduleActivity.class, intent).setup().get();
        // Three spinner entries show that the lights have been loaded into the screen.
        TestHost.waitUntil("the lights are offered", () -> ((Spinner) add.findViewById(R.id.add_edit_schedule_select_bulb_spinner)).getCount() == 3);
        return add;
    }

    /** Picks the light in the spinner and a color temperature in the light selector. */
    private void chooseLightAndState(AddEditScheduleActivity add, int light, int temperature) throws Exception {
        ((Spinner) add.findViewById(R.id.add_edit_schedule_select_bulb_spinner)).setSelection(light);
        shadowOf(Looper.getMainLooper()).idle();
        add.findViewById(R.id.add_edit_schedule_select_action_button).performClick();
        // The selector is started for a result, and its request intent is kept so the result can
        // be handed back at the end.
        Intent intent = shadowOf(add).getNextStartedActivityForResult().intent;
        final LightSelectorActivity selector = Robolectric.buildActivity(LightSelectorActivity.class, intent).setup().get();
        ((ViewPager) selector.findViewById(R.id.light_selector_pager)).setCurrentItem(1);
        TestHost.waitUntil("the temperatures are shown", () -> selector.findViewById(R.id.color_temp_gridview) != null);
        GridView grid = (GridView) selector.findViewById(R.id.color_temp_gridview);
        // A null view is passed, with position and id both set to the given temperature index.
        grid.performItemClick(null, temperature, temperature);
        shadowOf(selector).clickMenuItem(R.id.menu_light_selector_done);
        // The selector's result code and intent are delivered to the add screen for the recorded
        // request.
        shadowOf(add).receiveResult(intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
    }

    private void chooseTime(AddEditScheduleActivity add, int hour, int minute) {
        add.findViewById(R.id.add_edit_schedule_select_time_button).performClick();
        // Idling lets the click's picker show before it is fetched as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The second idle lets the picked time reach the button text.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a picker with its button, then recreates the screen with the picker open, as a rotation does. */
    private AlertDialog openAcrossARotation(ActivityController<AddEditScheduleActivity> add, int button) {
        add.get().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen is recreated while the picker is still open, and the dialog fetched
        // afterwards is the one showing on the new screen.
        add.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String rowText(int id) {
        // Row 0 is built afresh by the adapter with no convertView, so it reflects the adapter's
        // current data.
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
    }
}
