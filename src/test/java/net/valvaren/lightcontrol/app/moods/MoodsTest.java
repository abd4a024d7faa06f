/*
 * Robolectric tests of the mood editor reached from a light's selector, with moods stored in the
 * paired service. One test builds a timed mood whose slot states come from nested selectors, then
 * renames it, cancels an edit, deletes a slot and deletes the mood. Other tests keep the editor's
 * name and slots across recreate(), save an emptied time as zero, keep a colour when only the name
 * is edited, and bring shared moods back through the link they were sent as. Every test calls
 * startMainScreen first, which fills the service field. The tests reuse openSelector, page and
 * click from LightSelectorTest.
 */
package net.valvaren.lightcontrol.app.moods;

import static net.valvaren.lightcontrol.app.lightselector.LightSelectorTest.click;
import static net.valvaren.lightcontrol.app.lightselector.LightSelectorTest.openSelector;
import static net.valvaren.lightcontrol.app.lightselector.LightSelectorTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import bridge.BridgeStandIn;

import java.util.ArrayList;

import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.app.ImportMoodActivity;
import net.valvaren.lightcontrol.app.LightControlActivity;
import net.valvaren.lightcontrol.app.lightselector.LightSelectorActivity;
import net.valvaren.lightcontrol.app.lightselector.LightSelectorPagerAdapter;
import net.valvaren.lightcontrol.common.enums.MoodType;
import net.valvaren.lightcontrol.common.types.LcLightState;
import net.valvaren.lightcontrol.common.types.LcMood;
import net.valvaren.lightcontrol.common.types.LcTimeSlotEntry;
import net.valvaren.lightcontrol.common.types.LcTimeSlotSet;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.lightcontrol.service.TestHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MoodsTest {

    @Rule
    public TestHost host = new TestHost();

    LightControlService service;

    @Test
    public void timedMoodGetsItsSlotStatesFromTheSelectorAndIsRenamedEditedAndDeleted() throws Exception {
        // Living room is a light row, so the selector acts on a single light.
        LightSelectorActivity selector = openSelector(startMainScreen(), "Living room");
        final AdapterView<?> moods = page(selector, LightSelectorPagerAdapter.FRAGMENT_MOODS, R.id.fragment_mood_list_view);
        shadowOf(selector).clickMenuItem(R.id.menu_add_mood);
        AddEditMoodActivity editor = Robolectric.buildActivity(AddEditMoodActivity.class,
                shadowOf(selector).getNextStartedActivity()).setup().get();
        final EditText name = (EditText) editor.findViewById(R.id.add_edit_mood_name);
        TestHost.waitUntil("a name is proposed", () -> name.getText().toString().startsWith("New mood"));
        name.setText("Sunset");
        ListView slots = timePage(editor);
        // Two clicks add two time slots, indexed 0 and 1 below.
        editor.findViewById(R.id.fragment_mood_time_add_button).performClick();
        editor.findViewById(R.id.fragment_mood_time_add_button).performClick();
        setSlotState(editor, slots, 0, LightSelectorPagerAdapter.FRAGMENT_PREDEFINED, R.id.fls_predefined_gridview, 2); // blue
        setSlotState(editor, slots, 1, LightSelectorPagerAdapter.FRAGMENT_COLOR_TEMPERATURE, R.id.color_temp_gridview, 1); // 2500 K
        editor.findViewById(R.id.add_edit_mood_save).performClick();

        // The mood is looked up in the service straight after save, without polling.
        LcMood mood = service.getMoodByName("Sunset");
        assertEquals(MoodType.MT_TIMED_MOOD, mood.getType());
        ArrayList<LcTimeSlotEntry> saved = mood.getTimeSlots().getAllSlots();
        assertEquals(2, saved.size());
        assertEquals(LcLightState.Type.LS_COLOR, saved.get(0).getLightState().getType());
        assertEquals(0xFF1C1CFF, saved.get(0).getLightState().getColor());
        assertEquals(LcLightState.Type.LS_COLOR_TEMPERATURE, saved.get(1).getLightState().getType());
        assertEquals(400, saved.get(1).getLightState().getCt());

        // The id is kept because the name changes. Later lookups go by id.
        String id = mood.getId();
        longClickMood(moods, "Sunset", R.id.mlc_rename);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sunset", ((EditText) shadowOf(rename).getView()).getText().toString());
        ((EditText) shadowOf(rename).getView()).setText("Relax"); // a default mood's name
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.waitUntil("the mood is renamed", () -> service.getMoodByName("Sunset") == null);
        // A taken name gets a suffix: renaming to "Relax" yields "Relax 1".
        assertEquals("Relax 1", service.getMoodById(id).getName());

        longClickMood(moods, "Relax 1", R.id.mlc_edit);
        editor = Robolectric.buildActivity(AddEditMoodActivity.class, shadowOf(selector).getNextStartedActivity()).setup().get();
        final ListView cancelled = timePage(editor);
        // The cancelled edit must start from the two saved slots.
        TestHost.waitUntil("the slots are loaded", () -> cancelled.getCount() == 2);
        setSlotState(editor, cancelled, 0, LightSelectorPagerAdapter.FRAGMENT_COLOR_TEMPERATURE, R.id.color_temp_gridview, 1);
        editor.findViewById(R.id.add_edit_mood_cancel).performClick();
        // Cancel discards the new state, so slot 0 keeps its blue colour.
        assertEquals(0xFF1C1CFF, service.getMoodById(id).getTimeSlots().getAllSlots().get(0).getLightState().getColor());

        longClickMood(moods, "Relax 1", R.id.mlc_edit);
        editor = Robolectric.buildActivity(AddEditMoodActivity.class, shadowOf(selector).getNextStartedActivity()).setup().get();
        final ListView loaded = timePage(editor);
        TestHost.waitUntil("the slots are loaded", () -> loaded.getCount() == 2);
        // Deleting slot 0 through its long-click dialog leaves the former slot 1 at 400 mireds as
        // the only slot.
        loaded.getOnItemLongClickListener().onItemLongClick(loaded, loaded.getChildAt(0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.d_mood_timed_delete).performClick();
        // With no item picked, Done returns the page's current state, so the slot keeps 400
        // mireds.
        setSlotState(editor, loaded, 0, LightSelectorPagerAdapter.FRAGMENT_COLOR_TEMPERATURE, R.id.color_temp_gridview, -1); // kept
        editor.findViewById(R.id.add_edit_mood_save).performClick();
        saved = service.getMoodById(id).getTimeSlots().getAllSlots();
        assertEquals(1, saved.size());
        assertEquals(400, saved.get(0).getLightState().getCt());

        // The service drops the mood at once, but the list updates later, so only the list is
        // polled.
        longClickMood(moods, "Relax 1", R.id.mlc_delete);
        assertNull(service.getMoodById(id));
        TestHost.waitUntil("the mood is no longer listed", () -> position(moods, "Relax 1") < 0);
    }

    @Test
    public void nameAndTimedSlotsOutlastARotationAndAnEmptiedTimeCountsAsZero() throws Exception {
        LightSelectorActivity selector = openSelector(startMainScreen(), "Living room");
        page(selector, LightSelectorPagerAdapter.FRAGMENT_MOODS, R.id.fragment_mood_list_view);
        shadowOf(selector).clickMenuItem(R.id.menu_add_mood);
        ActivityController<AddEditMoodActivity> controller = Robolectric.buildActivity(AddEditMoodActivity.class,
                shadowOf(selector).getNextStartedActivity()).setup();
        timePage(controller.get());
        controller.get().findViewById(R.id.fragment_mood_time_add_button).performClick();
        // The editor's mInitialized field is read directly to know it has loaded.
        TestHost.waitUntil("a name is proposed", () -> controller.get().mInitialized);
        ((EditText) controller.get().findViewById(R.id.add_edit_mood_name)).setText("Sunrise");
        // recreate destroys and rebuilds the activity as a rotation does. The name and the single
        // slot must survive it.
        AddEditMoodActivity editor = controller.recreate().get();
        TestHost.waitUntil("the editor has started again", () -> editor.mInitialized);
        final ListView slots = timePage(editor);
        TestHost.waitUntil("the slot is listed", () -> slots.getChildCount() == 1);

        slots.getChildAt(0).findViewById(R.id.text_time_select).performClick();
        AlertDialog time = ShadowAlertDialog.getLatestAlertDialog();
        EditText seconds = (EditText) time.findViewById(R.id.dmt_select_time_seconds);
        // An emptied seconds field counts as 0, so +5 gives "5".
        seconds.setText("");
        time.findViewById(R.id.dmt_select_time_s_up_5).performClick();
        assertEquals("5", seconds.getText().toString());
        time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        slots.getChildAt(0).findViewById(R.id.text_time_select).performClick();
        time = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) time.findViewById(R.id.dmt_select_time_seconds)).setText("");
        time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        editor.findViewById(R.id.add_edit_mood_save).performClick();

        assertEquals(0, service.getMoodByName("Sunrise").getTimeSlots().getAllSlots().get(0).getTimeSlice());
    }

    @Test
    public void colourMoodEditedByNameOnlyKeepsItsColour() throws Exception {
        LightControlActivity main = startMainScreen();
        // The mood is built in code and added to the service, so the editor opens an existing
        // colour mood.
        LcLightState blue = new LcLightState(LcLightState.Type.LS_COLOR);
        blue.setColor(0xFF1C1CFF);
        LcTimeSlotEntry slot = new LcTimeSlotEntry();
        slot.setLightState(blue);
        LcMood mood = new LcMood("Blue", true);
        mood.getTimeSlots().addTimeSlot(slot);
        service.addMood(mood);
        LightSelectorActivity selector = openSelector(main, "Living room");
        longClickMood(page(selector, LightSelectorPagerAdapter.FRAGMENT_MOODS, R.id.fragment_mood_list_view), "Blue", R.id.mlc_edit);
        final AddEditMoodActivity editor = Robolectric.buildActivity(AddEditMoodActivity.class,
                shadowOf(selector).getNextStartedActivity()).setup().get();
        TestHost.waitUntil("the editor has read the mood", () -> editor.mInitialized);
        ((EditText) editor.findViewById(R.id.add_edit_mood_name)).setText("Deep blue");
        // Only the name changes before saving. The colour must come through unchanged.
        editor.findViewById(R.id.add_edit_mood_save).performClick();

        assertEquals(0xFF1C1CFF, service.getMoodByName("Deep blue").getTimeSlots().getAllSlots().get(0).getLightState().getColor());
    }

    @Test
    public void sharedMoodsComeBackThroughTheLink() throws Exception {
        LightControlActivity main = startMainScreen();
        for (String name : new String[] {"Sunset", "Dawn"}) {
            LcTimeSlotEntry slot = new LcTimeSlotEntry();
            // Dawn gets 250 mireds and Sunset 450, so the import can be checked per mood.
            slot.setLightState(new LcLightState(LcLightState.Type.LS_COLOR_TEMPERATURE, name.equals("Dawn") ? 250 : 450));
            LcTimeSlotSet slots = new LcTimeSlotSet();
            slots.addTimeSlot(slot);
            LcMood mood = new LcMood(name, true);
            mood.setTimeSlots(slots);
            service.addMood(mood);
        }
        final LightSelectorActivity selector = openSelector(main, "Living room");
        page(selector, LightSelectorPagerAdapter.FRAGMENT_MOODS, R.id.fragment_mood_list_view);

        shadowOf(selector).clickMenuItem(R.id.menu_fragment_mood_share);
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        final ListView shareable = (ListView) share.findViewById(R.id.dialog_share_presets_list_view);
        // Exactly the two added moods must be offered before both are ticked.
        TestHost.waitUntil("the moods are offered", () -> shareable.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            shareable.getChildAt(i).findViewById(R.id.row_check_box_check_box).performClick();
        }
        share.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final Intent[] sent = new Intent[1];
        // The share intent may be started later, so this polls until a started activity is
        // recorded.
        TestHost.waitUntil("the link is sent", () -> (sent[0] = shadowOf(selector).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SEND, sent[0].getAction());
        String text = sent[0].getStringExtra(Intent.EXTRA_TEXT);
        String link = text.substring(text.indexOf("http://"));

        // Both moods are deleted, so their values after import can only come from the link.
        service.deleteMood(service.getMoodByName("Sunset"));
        service.deleteMood(service.getMoodByName("Dawn"));
        // A VIEW intent carrying the link opens the main activity, which starts the importer.
        LightControlActivity opened = Robolectric.buildActivity(LightControlActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        final ImportMoodActivity importer = Robolectric.buildActivity(ImportMoodActivity.class,
                shadowOf(opened).getNextStartedActivity()).setup().get();
        TestHost.waitUntil("the first mood is shown",
                () -> ((TextView) importer.findViewById(R.id.activity_import_mood_text_moods_count)).getText().length() > 0);
        // The import button is pressed once for each of the two moods in the link. Both moods must
        // be back afterwards.
        importer.findViewById(R.id.activity_import_mood_button_import).performClick();
        importer.findViewById(R.id.activity_import_mood_button_import).performClick();

        assertEquals(450, service.getMoodByName("Sunset").getTimeSlots().getAllSlots().get(0).getLightState().getCt());
        assertEquals(250, service.getMoodByName("Dawn").getTimeSlots().getAllSlots().get(0).getLightState().getCt());
    }

    private LightControlActivity startMainScreen() throws Exception {
        BridgeStandIn bridge = host.startBridge(80);
        service = host.startPairedService(bridge);
        return Robolectric.buildActivity(LightControlActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    /**
     * Switches the editor to the time page and waits until its list view exists.
     */
    private static ListView timePage(AddEditMoodActivity editor) throws Exception {
        ((ViewPager) editor.findViewById(R.id.add_edit_mood_pager)).setCurrentItem(MoodPagerActivityAdapter.FRAGMENT_TIME_SELECT);
        TestHost.waitUntil("the time page is shown", () -> editor.findViewById(R.id.fragment_mood_time_list_view) != null);
        return (ListView) editor.findViewById(R.id.fragment_mood_time_list_view);
    }

    /** Taps the slot's icon, picks the item on the selector's page (-1: none) and returns the page's state with Done. */
    private static void setSlotState(AddEditMoodActivity editor, final ListView slots, final int slot, int page, int listId,
            int item) throws Exception {
        // Waits until the slot's row is laid out before tapping its icon.
        TestHost.waitUntil("the slot is listed", () -> slots.getChildCount() > slot);
        slots.getChildAt(slot).findViewById(R.id.icon_state_select).performClick();
        // The selector is started for a result. The same request goes back through receiveResult
        // so the editor applies the state to that slot.
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        LightSelectorActivity selector = Robolectric.buildActivity(LightSelectorActivity.class, request).setup().get();
        AdapterView<?> items = page(selector, page, listId);
        if (item >= 0) {
            click(items, item);
        }
        shadowOf(selector).clickMenuItem(R.id.menu_light_selector_done);
        assertTrue(selector.isFinishing());
        shadowOf(editor).receiveResult(request, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
    }

    /**
     * Waits for the mood in the adapter, long-clicks it through its listener, and taps the chosen
     * action in the dialog. The child index equals the position only while the list is scrolled to
     * its top.
     */
    private static void longClickMood(final AdapterView<?> moods, final String name, int action) throws Exception {
        TestHost.waitUntil(name + " is listed", () -> position(moods, name) >= 0);
        int i = position(moods, name);
        moods.getOnItemLongClickListener().onItemLongClick(moods, moods.getChildAt(i), i, i);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(action).performClick();
    }

    /**
     * Returns the adapter position of the mood with that name, or -1 if there is none.
     */
    private static int position(AdapterView<?> moods, String name) {
        for (int i = 0; i < moods.getCount(); i++) {
            if (name.equals(((LcMood) moods.getItemAtPosition(i)).getName())) {
                return i;
            }
        }
        return -1;
    }
}
