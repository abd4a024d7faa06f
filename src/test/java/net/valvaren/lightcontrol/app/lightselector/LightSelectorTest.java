package net.valvaren.lightcontrol.app.lightselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import bridge.BridgeStandIn;

import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.app.LightControlActivity;
import net.valvaren.lightcontrol.app.schedules.AddEditScheduleActivity;
import net.valvaren.lightcontrol.common.types.LcLightState;
import net.valvaren.lightcontrol.common.types.LcMood;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.lightcontrol.service.TestHost;
import net.valvaren.philips.hue.common.types.HueSchedule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LightSelectorTest {

    /**
     * Page indexes of the main screen's ViewPager used by these tests.
     */
    static final int LIGHTS_PAGE = 0;
    static final int GROUPS_PAGE = 1;
    static final int SCHEDULES_PAGE = 3;

    @Rule
    public TestHost host = new TestHost();

    BridgeStandIn bridge;
    LightControlService service;

    /**
     * Clears the property set in scheduleActionIsChosenThroughTheSelector, so later tests get
     * Robolectric's default spinner again.
     */
    @After
    public void spinnersBackToRobolectrics() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void predefinedStateColourAndColourTemperatureReachALightAndAGroup() throws Exception {
        LightControlActivity main = startMainScreenWithAGroup();

        // Each pair is a row name and the bridge light id to watch. Living room is light 1. For
        // the Upstairs group light 3 is watched, and light 2 is checked after the loop.
        for (final String[] target : new String[][] {{"Living room", "1"}, {"Upstairs", "3"}}) {
            LightSelectorActivity selector = openSelector(main, target[0]);
            final String light = target[1];
            // Position 2 in the predefined grid is blue, which the bridge reports as hue 43680.
            click(page(selector, LightSelectorPagerAdapter.FRAGMENT_PREDEFINED, R.id.fls_predefined_gridview), 2); // blue
            TestHost.waitUntil("the light is blue", () -> bridge.getLightState(light).getInt("hue") == 43680);
            touchColour(selector);
            // A touch a third of the way across the picker must leave the light with a hue below
            // blue's 43680.
            TestHost.waitUntil("the light has the touched colour", () -> bridge.getLightState(light).getInt("hue") < 43680);
            // 2500 K is 1,000,000 / 2500 = 400 mireds. The light's colormode must also switch to
            // "ct".
            click(page(selector, LightSelectorPagerAdapter.FRAGMENT_COLOR_TEMPERATURE, R.id.color_temp_gridview), 1); // 2500 K
            TestHost.waitUntil("the light is at 400 mireds", () -> bridge.getLightState(light).getInt("ct") == 400
                    && "ct".equals(bridge.getLightState(light).getString("colormode")));
        }
        // Light 2, the other member of Upstairs, must also have received 400 mireds from the group
        // command.
        assertEquals(400, bridge.getLightState("2").getInt("ct"));
    }

    @Test
    public void colourAndColourTemperatureAreSavedAsPredefinedStatesAndDeleted() throws Exception {
        LightControlActivity main = startMainScreenWithAGroup();
        final LightSelectorActivity selector = openSelector(main, "Living room");
        // Six predefined states exist before anything is saved, so two saves should give 8.
        assertEquals(6, page(selector, LightSelectorPagerAdapter.FRAGMENT_PREDEFINED, R.id.fls_predefined_gridview).getCount());

        touchColour(selector);
        TestHost.waitUntil("the light has the touched colour", () -> bridge.getLightState("1").getString("colormode").equals("hs"));
        // The first save comes while the colour page is shown. The second comes on the
        // colour-temperature page. This gives one preset of each type, at positions 6 and 7.
        shadowOf(selector).clickMenuItem(R.id.menu_save_as_preset);
        click(page(selector, LightSelectorPagerAdapter.FRAGMENT_COLOR_TEMPERATURE, R.id.color_temp_gridview), 1); // 2500 K
        shadowOf(selector).clickMenuItem(R.id.menu_save_as_preset);

        final AdapterView<?> predefined = page(selector, LightSelectorPagerAdapter.FRAGMENT_PREDEFINED, R.id.fls_predefined_gridview);
        TestHost.waitUntil("both are shown", () -> predefined.getCount() == 8);
        LcLightState colour = (LcLightState) predefined.getItemAtPosition(6);
        LcLightState temperature = (LcLightState) predefined.getItemAtPosition(7);
        assertEquals(LcLightState.Type.LS_COLOR, colour.getType());
        float[] hsv = new float[3];
        Color.colorToHSV(colour.getColor(), hsv);
        // Hue in degrees times 182 must equal the bridge hue. For example, 240 degrees gives 240 ×
        // 182 = 43680. The int cast truncates.
        assertEquals(bridge.getLightState("1").getInt("hue"), (int) (hsv[0] * 182.0F));
        assertEquals(LcLightState.Type.LS_COLOR_TEMPERATURE, temperature.getType());
        assertEquals(400, temperature.getCt());

        // Position 7 is deleted before 6, so the first removal does not shift the item still to be
        // deleted.
        for (int position : new int[] {7, 6}) {
            // The long-click listener is called directly, with the position also passed as the id.
            predefined.getOnItemLongClickListener().onItemLongClick(predefined, predefined.getChildAt(position), position, position);
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ls_predefined_lca_delete).performClick();
        }
        TestHost.waitUntil("both are gone", () -> predefined.getCount() == 6);
        // The service's own list must be back to six, not only the grid.
        assertEquals(6, service.getPredefinedStates().size());
    }

    @Test
    public void moodIsExecutedOnALightAndOnAGroup() throws Exception {
        LightControlActivity main = startMainScreenWithAGroup();

        executeMood(openSelector(main, "Living room"), "Energize");
        // The Energize mood must set light 1 to 153 mireds.
        TestHost.waitUntil("the light is energized", () -> bridge.getLightState("1").getInt("ct") == 153);

        executeMood(openSelector(main, "Upstairs"), "Relax");
        TestHost.waitUntil("the group's lights are relaxed", () -> bridge.getLightState("2").getInt("ct") == 469
                && bridge.getLightState("3").getInt("ct") == 469);
        // Light 1 is not in Upstairs, so it keeps the Energize value.
        assertEquals(153, bridge.getLightState("1").getInt("ct"));
    }

    @Test
    public void pagesRestoredAfterTheAppWasKilledStillDriveTheirGroup() throws Exception {
        LightControlActivity main = startMainScreenWithAGroup();
        Intent intent = openSelector(main, "Upstairs").getIntent();
        // A second selector is built from the same intent. It is the one whose state is saved, as
        // if the system had killed it.
        ActivityController<LightSelectorActivity> killed = Robolectric.buildActivity(LightSelectorActivity.class, intent).setup();
        // Showing the page builds the pages beside it too, so their fragments go into the saved
        // bundle.
        page(killed.get(), LightSelectorPagerAdapter.FRAGMENT_PREDEFINED, R.id.fls_predefined_gridview); // with the pages beside it
        Bundle saved = new Bundle();
        killed.pause().saveInstanceState(saved);
        // The new activity is set up from the saved bundle, so its pages come back restored
        // instead of freshly created.
        LightSelectorActivity selector = Robolectric.buildActivity(LightSelectorActivity.class, intent).setup(saved).get();

        click(page(selector, LightSelectorPagerAdapter.FRAGMENT_PREDEFINED, R.id.fls_predefined_gridview), 2); // blue
        TestHost.waitUntil("the group is blue", () -> bridge.getLightState("2").getInt("hue") == 43680 && bridge.getLightState("3").getInt("hue") == 43680);
        click((AdapterView<?>) selector.findViewById(R.id.color_temp_gridview), 1); // 2500 K, on the restored page beside
        TestHost.waitUntil("the group is at 400 mireds", () -> bridge.getLightState("2").getInt("ct") == 400 && bridge.getLightState("3").getInt("ct") == 400);
        executeMood(selector, "Relax");
        TestHost.waitUntil("the group is relaxed", () -> bridge.getLightState("2").getInt("ct") == 469 && bridge.getLightState("3").getInt("ct") == 469);
        // Light 1 is outside the group, so it must still read 366.
        assertEquals(366, bridge.getLightState("1").getInt("ct"));
    }

    @Test
    public void colourTemperatureChosenBeforeTheSelectorIsBoundIsShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, LightControlService.class)); // the bind never completes
        // Only the element index is passed. With the bind blocked, the selector runs without a
        // service.
        LightSelectorActivity selector = Robolectric.buildActivity(LightSelectorActivity.class,
                new Intent(app, LightSelectorActivity.class).putExtra(LightSelectorActivity.KEY_ELEMENT_INDEX, 0)).setup().get();

        click(page(selector, LightSelectorPagerAdapter.FRAGMENT_COLOR_TEMPERATURE, R.id.color_temp_gridview), 1); // 2500 K
        SeekBar bar = (SeekBar) selector.findViewById(R.id.color_temp_seekbar);
        // The listener is called directly with fromUser true, as a drag by the user would do.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 1000, true); // dragged to 3000 K
        TextView shown = (TextView) selector.findViewById(R.id.color_temp_text_ct);
        // The shown text is the failure message, so a failed run prints what was displayed.
        assertTrue(shown.getText().toString(), shown.getText().toString().endsWith(" 3000K"));
    }

    @Test
    public void scheduleActionIsChosenThroughTheSelector() throws Exception {
        // a spinner that selects as the device does: -1 selects nothing
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        LightControlActivity main = startMainScreenWithAGroup();
        ((ViewPager) main.findViewById(R.id.main_view_pager)).setCurrentItem(SCHEDULES_PAGE);
        TestHost.waitUntil("idle", () -> true);
        shadowOf(main).clickMenuItem(R.id.menu_fragment_schedules_add_bulb_schedule);
        final AddEditScheduleActivity editor = Robolectric.buildActivity(AddEditScheduleActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final Spinner lights = (Spinner) editor.findViewById(R.id.add_edit_schedule_select_bulb_spinner);
        // Three entries must be offered before selecting. Selection 1 ends up as light 2 in the
        // schedule address checked below.
        TestHost.waitUntil("the lights are offered", () -> lights.getCount() == 3);
        lights.setSelection(1); // Kitchen
        editor.findViewById(R.id.add_edit_schedule_select_action_button).performClick();
        // The editor starts the selector for a result. The same request intent is handed back
        // through receiveResult, so the editor can match the result to its request.
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        LightSelectorActivity selector = Robolectric.buildActivity(LightSelectorActivity.class, request).setup().get();
        click(page(selector, LightSelectorPagerAdapter.FRAGMENT_COLOR_TEMPERATURE, R.id.color_temp_gridview), 1); // 2500 K
        shadowOf(selector).clickMenuItem(R.id.menu_light_selector_done);
        // Done must finish the selector once it has set its result.
        assertTrue(selector.isFinishing());
        shadowOf(editor).receiveResult(request, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        assertEquals(editor.getText(R.string.activity_add_edit_schedule_action_selected_text),
                ((TextView) editor.findViewById(R.id.add_edit_schedule_select_action_button)).getText());

        editor.findViewById(R.id.add_edit_schedule_save).performClick();
        TestHost.waitUntil("the schedule is on the bridge", () -> bridge.getScheduleCount() == 1
                && service.getAllSchedulesArrayList().size() == 1);
        HueSchedule schedule = service.getAllSchedulesArrayList().get(0);
        // The schedule targets light 2's state and carries ct 400 from the 2500 K choice.
        assertEquals("/api/lc-user/lights/2/state", schedule.getAddress());
        assertEquals(400, schedule.getBody().getInt("ct"));
    }

    // ---------------------------------------------------------------- helpers

    /** The main screen of a service paired with the stand-in, which has group "Upstairs" of lights 2 and 3. */
    private LightControlActivity startMainScreenWithAGroup() throws Exception {
        // Fills the bridge and service fields that the tests and their lambdas use.
        bridge = host.startBridge(80);
        service = host.startPairedService(bridge);
        TestHost.addFirstGroup(service, bridge, "Upstairs", 2, 3);
        return Robolectric.buildActivity(LightControlActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    /** Taps the left icon of the light's row on the Lights page, or of the group's on the Groups page. */
    public static LightSelectorActivity openSelector(LightControlActivity main, String name) throws Exception {
        // Any name other than "Upstairs" is treated as a light row.
        boolean light = !"Upstairs".equals(name);
        ((ViewPager) main.findViewById(R.id.main_view_pager)).setCurrentItem(light ? LIGHTS_PAGE : GROUPS_PAGE);
        final ListView list = (ListView) main.findViewById(light ? R.id.lights_fragment_list_view : R.id.groups_fragment_list_view);
        // A one-element array lets the lambda hand the found row back, because a lambda cannot
        // assign a local variable.
        final View[] row = new View[1];
        // Only rows already laid out as children are searched, so this waits until the row exists.
        TestHost.waitUntil(name + " is listed", () -> (row[0] = rowOf(list, name)) != null);
        // Light rows and group rows use different ids for their left icon.
        row[0].findViewById(light ? R.id.icon : R.id.rittbsii_left_icon).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The click must have started the selector and not some other activity.
        assertEquals(LightSelectorActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LightSelectorActivity.class, next).setup().get();
    }

    /**
     * Returns the first laid-out row containing the exact text, or null. Rows not yet created are
     * not searched.
     */
    private static View rowOf(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * A depth-first search of the view tree for a TextView whose whole text equals the given text.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Shows the selector's page and returns its list or grid once it has items. */
    public static AdapterView<?> page(Activity selector, int page, final int listId) throws Exception {
        ((ViewPager) selector.findViewById(R.id.light_selector_pager)).setCurrentItem(page);
        // The same array trick as in openSelector. The wait also requires at least one child, so
        // the adapter has laid out its items before a click.
        final AdapterView<?>[] list = new AdapterView<?>[1];
        TestHost.waitUntil("the page shows its items", () -> (list[0] = (AdapterView<?>) selector.findViewById(listId)) != null
                && list[0].getChildCount() > 0);
        return list[0];
    }

    public static void click(AdapterView<?> view, int position) {
        // The position doubles as the id. getChildAt counts laid-out children, so it matches the
        // adapter position only while the list starts at its first item.
        view.performItemClick(view.getChildAt(position), position, position);
    }

    /** Touches the colour picker a third of the way across, at full saturation. */
    private static void touchColour(Activity selector) throws Exception {
        ((ViewPager) selector.findViewById(R.id.light_selector_pager)).setCurrentItem(LightSelectorPagerAdapter.FRAGMENT_COLOR);
        // The condition is true at once. The wait gives the colour page time to be shown before it
        // is touched.
        TestHost.waitUntil("idle", () -> true);
        View picker = selector.findViewById(R.id.color_selector);
        // A single ACTION_UP is sent, with the same down time and event time. It lands a third of
        // the way across and 5 px above the bottom edge.
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, picker.getWidth() / 3, picker.getHeight() - 5, 0));
    }

    /**
     * Finds the mood by name among all adapter items, not only those laid out. It fails with an
     * AssertionError if the mood is absent.
     */
    private static void executeMood(LightSelectorActivity selector, String mood) throws Exception {
        AdapterView<?> moods = page(selector, LightSelectorPagerAdapter.FRAGMENT_MOODS, R.id.fragment_mood_list_view);
        for (int i = 0; i < moods.getCount(); i++) {
            if (mood.equals(((LcMood) moods.getItemAtPosition(i)).getName())) {
                click(moods, i);
                return;
            }
        }
        throw new AssertionError("no mood " + mood);
    }
}
