package net.valvaren.lightcontrol.app.presets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import bridge.BridgeStandIn;

import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.app.LightControlActivity;
import net.valvaren.lightcontrol.common.enums.MoodType;
import net.valvaren.lightcontrol.common.types.LcLightState;
import net.valvaren.lightcontrol.common.types.LcMood;
import net.valvaren.lightcontrol.common.types.LcPreset;
import net.valvaren.lightcontrol.common.types.LcTimeSlotEntry;
import net.valvaren.lightcontrol.common.types.LcTimeSlotSet;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.lightcontrol.service.TestHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PresetEditorTest {

    /**
     * Before each test the rule registers the screen lifecycle tracker, and after it the rule
     * destroys open screens and stops services and bridges, so no timer carries into the next
     * test.
     */
    @Rule
    public TestHost host = new TestHost();

    @Test
    public void presetMadeInTheEditorRunsStopsIsEditedAndDeleted() throws Exception {
        final BridgeStandIn bridge = host.startBridge(80);
        final LightControlService service = host.startPairedService(bridge);
        // The mood is added before the main screen is built so the editor's mood dialog can list
        // "Pulse", and because it loops, isPresetExecuting is still true when it is checked after
        // the run.
        service.addMood(loopingMood("Pulse")); // ct 153, then off, each for a minute: runs until stopped
        final LightControlActivity main = Robolectric.buildActivity(LightControlActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        ((ViewPager) main.findViewById(R.id.main_view_pager)).setCurrentItem(2);
        final ListView presets = (ListView) main.findViewById(R.id.fragment_presets_list_view);
        TestHost.waitUntil("the presets page is bound", () -> presets.getAdapter() != null);

        // The add action starts the editor with startActivity, and openEditor picks up that
        // started intent.
        shadowOf(main).clickMenuItem(R.id.menu_fragment_presets_add);
        AddEditPresetActivity editor = openEditor(main);
        // Each add-bulb click appends an empty row, so the two clicks give rows 0 and 1 for
        // pickEntry.
        shadowOf(editor).clickMenuItem(R.id.menu_add_edit_preset_add_bulb);
        shadowOf(editor).clickMenuItem(R.id.menu_add_edit_preset_add_bulb);
        pickEntry(editor, 0, "Living room", "Pulse");
        pickEntry(editor, 1, "Kitchen", "On");
        editor.findViewById(R.id.add_edit_preset_save).performClick();
        // The editor finishes only once the save has gone through.
        assertTrue(editor.isFinishing());

        // The page fills from the service only after the main looper has run, so the test polls
        // the child count instead of reading it at once.
        TestHost.waitUntil("the page lists the preset", () -> presets.getChildCount() == 1);
        final LcPreset preset = service.getPresets().get(0);
        assertEquals(2, preset.getArray().size());
        // A plain click on the row runs the preset, and the wait checks each light: light 1 gets
        // ct 153 and is on, and light 2 is on.
        presets.performItemClick(presets.getChildAt(0), 0, 0);
        TestHost.waitUntil("the lights take the moods' states", () -> bridge.getLightState("1").getInt("ct") == 153
                && bridge.getLightState("1").getBoolean("on") && bridge.getLightState("2").getBoolean("on"));
        assertTrue(service.isPresetExecuting(preset));

        // longClick returns the newest dialog, which is the row's actions dialog holding the stop,
        // edit and delete buttons.
        longClick(presets, 0).findViewById(R.id.preset_lca_stop).performClick();
        assertFalse(service.isPresetExecuting(preset));

        longClick(presets, 0).findViewById(R.id.preset_lca_edit).performClick();
        final AddEditPresetActivity edit = openEditor(main);
        // The editor loads the existing entries asynchronously, so the test waits for both rows
        // before it long-clicks the second one.
        TestHost.waitUntil("the editor shows both entries", () -> rows(edit).getChildCount() == 2);
        // The listener is called directly with the second row, Kitchen; once it is deleted only
        // Living room is left, which is why element index 1 is expected below.
        rows(edit).getOnItemLongClickListener().onItemLongClick(rows(edit), rows(edit).getChildAt(1), 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0); // delete entry
        ((TextView) edit.findViewById(R.id.add_edit_preset_name)).setText("Reading corner");
        edit.findViewById(R.id.add_edit_preset_save).performClick();
        // Saving an edit keeps the preset's id, so the preset is looked up again by that id rather
        // than by list position.
        assertEquals("Reading corner", service.getPresetById(preset.getId()).getName());
        assertEquals(1, service.getPresetById(preset.getId()).getArray().size());
        assertEquals(1, service.getPresetById(preset.getId()).getArray().get(0).getElementIndex());

        // The delete action removes the preset from the service at once, but the page only drops
        // the row after the looper runs.
        longClick(presets, 0).findViewById(R.id.preset_lca_delete).performClick();
        assertEquals(0, service.getPresets().size());
        TestHost.waitUntil("the page no longer lists it", () -> presets.getChildCount() == 0);
    }

    @Test
    public void groupEntryIsRefusedWhileTheStoreAnswersUnpaid() throws Exception {
        host.startPairedService(host.startBridge(80));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddEditPresetActivity.class);
        // A new-preset intent opens the editor directly, without the main screen in front of it.
        AddEditPresetActivity.setInputParametersNew(intent, null);
        AddEditPresetActivity editor = openEditor(intent);

        shadowOf(editor).clickMenuItem(R.id.menu_add_edit_preset_add_group);
        // The refusal is shown as an alert whose message is the pro-version string for group
        // presets.
        assertEquals(editor.getText(R.string.dialog_pro_version_add_group_preset),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // getCount reads the adapter, so this checks that no entry was added, not just that none
        // is laid out.
        assertEquals(0, rows(editor).getCount());
    }

    private static AddEditPresetActivity openEditor(LightControlActivity main) throws Exception {
        return openEditor(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Builds and sets up the editor, then idles the looper until its entry list is bound, so
     * callers can use rows at once.
     */
    static AddEditPresetActivity openEditor(Intent intent) throws Exception {
        final AddEditPresetActivity editor = Robolectric.buildActivity(AddEditPresetActivity.class, intent).setup().get();
        TestHost.waitUntil("the editor is bound", () -> rows(editor).getAdapter() != null);
        return editor;
    }

    static ListView rows(AddEditPresetActivity editor) {
        return (ListView) editor.findViewById(R.id.add_edit_preset_list_view);
    }

    /** Picks the entry's bulb and then, unless null, its mood through the entry's dialogs. */
    static void pickEntry(AddEditPresetActivity editor, int row, String bulb, String mood) throws Exception {
        // Rows appear only after the looper runs, so the test waits until the asked-for row
        // exists.
        TestHost.waitUntil("the entries are shown", () -> rows(editor).getChildCount() > row);
        // A click on the row's top text opens the bulb dialog, and pick chooses the bulb there by
        // its shown name.
        rows(editor).getChildAt(row).findViewById(R.id.rttbsri_top_text).performClick();
        pick(ShadowAlertDialog.getLatestAlertDialog(), R.id.pick_a_bulb_list_view, bulb);
        // Waiting until the row shows the bulb name makes sure the pick landed before the mood
        // icon is clicked.
        TestHost.waitUntil("the entry shows the bulb", () -> bulb.equals(
                ((TextView) rows(editor).getChildAt(row).findViewById(R.id.rttbsri_top_text)).getText().toString()));
        if (mood != null) {
            // The right-hand icon opens the mood dialog for the same row.
            rows(editor).getChildAt(row).findViewById(R.id.rttbsri_right_icon).performClick();
            pick(ShadowAlertDialog.getLatestAlertDialog(), R.id.pick_a_mood_list_view, mood);
        }
    }

    /**
     * Builds each row fresh from the adapter and clicks the first whose view tree holds a TextView
     * with exactly the given text; if no row matches, the test fails and names the missing entry.
     */
    private static void pick(Dialog dialog, int listId, String name) {
        ListView list = (ListView) dialog.findViewById(listId);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (shows(row, name)) {
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                return;
            }
        }
        fail(name + " is not listed");
    }

    /**
     * Searches the view tree depth-first and needs the whole text to be equal, so "On" does not
     * match a row that reads "Only".
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Long-clicks the page's row and returns the actions dialog it opens. */
    private static Dialog longClick(ListView list, int position) {
        // The listener is called directly with the row view and with the id equal to the position.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Builds a timed, looping mood with two slots, a colour-temperature state of 153 and then an
     * on/off state set to false, and gives it icon index 1.
     */
    private static LcMood loopingMood(String name) {
        LcTimeSlotSet slots = new LcTimeSlotSet();
        LcTimeSlotEntry first = new LcTimeSlotEntry();
        first.setLightState(new LcLightState(LcLightState.Type.LS_COLOR_TEMPERATURE, 153));
        first.setTimeSlice(60);
        slots.addTimeSlot(first);
        LcTimeSlotEntry second = new LcTimeSlotEntry();
        second.setLightState(new LcLightState(LcLightState.Type.LS_ON_OFF, false));
        second.setTimeSlice(60);
        slots.addTimeSlot(second);
        LcMood mood = new LcMood(name);
        mood.setType(MoodType.MT_TIMED_MOOD);
        mood.setIconIndex(1);
        mood.setIsLooping(true);
        mood.setTimeSlots(slots);
        return mood;
    }
}
