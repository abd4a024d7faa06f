/*
 * Tests the presets page of the main screen. Most tests store one preset for light 2 in the paired
 * service, open the activity on the presets page, and work the single row. Tapping the row runs
 * the preset, and the result is checked in the bridge's light state. Stopping, through the row
 * menu or the stop-all button, is checked by watching the light's color temperature stay fixed for
 * three seconds. Rename, delete and write-to-NFC-tag go through the row's long-click dialog, while
 * one test ticks a ServiceMoodExecutor directly without the page.
 */
package net.valvaren.lightcontrol.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import bridge.BridgeStandIn;

import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.app.LightControlActivity;
import net.valvaren.lightcontrol.app.presets.WriteNfcTagActivity;
import net.valvaren.lightcontrol.common.MoodExecutorData;
import net.valvaren.lightcontrol.common.types.LcLightState;
import net.valvaren.lightcontrol.common.types.LcMood;
import net.valvaren.lightcontrol.common.types.LcPreset;
import net.valvaren.lightcontrol.common.types.LcPresetEntry;
import net.valvaren.lightcontrol.common.types.LcTimeSlotEntry;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.lightcontrol.service.ServiceMoodExecutor;
import net.valvaren.lightcontrol.service.TestHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The presets page of the main screen against the bridge stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenPresetsTest {

    @Rule
    public TestHost host = new TestHost();

    /**
     * main and list are set only by openPresetsPage, so a test must call it before tapRow,
     * longClickRow or rowText.
     */
    BridgeStandIn bridge;
    LightControlService service;
    LightControlActivity main;
    ListView list;

    @Before
    public void startPairedService() throws Exception {
        bridge = host.startBridge(80);
        // The service is kept so that moods and presets can be added to it, and so that results
        // can be checked in it.
        service = host.startPairedService(bridge);
    }

    @Test
    public void tappingAPresetSetsItsLightsOnTheBridge() throws Exception {
        openPresetsPage(preset("Evening", "system-mood-reading"));

        tapRow();

        // Both conditions are checked together, so the wait ends only once light 2 is on and at ct
        // 239.
        TestHost.waitUntil("the kitchen light takes the reading mood",
                () -> bridge.getLightState("2").getBoolean("on") && bridge.getLightState("2").getInt("ct") == 239);
    }

    @Test
    public void stopInTheRowMenuStopsARunningPreset() throws Exception {
        openPresetsPage(preset("Party", runningMood()));
        tapRow();
        // Waiting for 500, one of the two values in runningMood, shows that the preset has started
        // sending before it is stopped.
        TestHost.waitUntil("the preset runs", () -> bridge.getLightState("2").getInt("ct") == 500);

        // Stop sits in the same long-click dialog as rename, delete and write-to-NFC-tag.
        longClickRow().findViewById(R.id.preset_lca_stop).performClick();

        assertLightStaysForThreeSeconds();
    }

    @Test
    public void stopAllStopsTheRunningPresets() throws Exception {
        openPresetsPage(preset("Party", runningMood()));
        tapRow();
        TestHost.waitUntil("the preset runs", () -> bridge.getLightState("2").getInt("ct") == 500);

        main.findViewById(R.id.fragment_presets_button_stop_all).performClick();

        assertLightStaysForThreeSeconds();
    }

    @Test
    public void renameInTheRowMenuRenamesThePreset() throws Exception {
        // The preset is kept so that it can be looked up by id after the rename.
        final LcPreset preset = openPresetsPage(preset("Evening", "system-mood-reading"));

        longClickRow().findViewById(R.id.preset_lca_rename).performClick();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        // The rename dialog opens with the current name filled in, and its view is the EditText
        // itself.
        assertEquals("Evening", ((EditText) shadowOf(rename).getView()).getText().toString());
        ((EditText) shadowOf(rename).getView()).setText("Late evening");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Pending main-thread work is run here, so the service can be checked below with no wait.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Late evening", service.getPresetById(preset.getId()).getName());
        TestHost.waitUntil("the list shows the new name", () -> "Late evening".equals(rowText()));
    }

    @Test
    public void deleteInTheRowMenuRemovesThePreset() throws Exception {
        final LcPreset preset = openPresetsPage(preset("Evening", "system-mood-reading"));

        longClickRow().findViewById(R.id.preset_lca_delete).performClick();

        // The service is checked at once, so the delete click must remove the preset
        // synchronously, while the list update is only awaited.
        assertNull(service.getPresetById(preset.getId()));
        TestHost.waitUntil("the list is empty", () -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void writeToNfcTagOpensTheTagScreenWithThePresetName() throws Exception {
        openPresetsPage(preset("Evening", "system-mood-reading"));

        longClickRow().findViewById(R.id.preset_lca_write_nfc_tag).performClick();

        // The dialog starts the tag screen through an intent, which the shadow records instead of
        // launching; the screen is built here from that intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WriteNfcTagActivity.class.getName(), next.getComponent().getClassName());
        WriteNfcTagActivity write = Robolectric.buildActivity(WriteNfcTagActivity.class, next).setup().get();
        // The preset name is expected wrapped in double quotes.
        assertEquals("\"Evening\"", ((TextView) write.findViewById(R.id.write_nfc_tag_preset_name_text)).getText().toString());
    }

    @Test
    public void aSlotEndsOnceItsSliceHasPassed() throws Exception {
        LcMood mood = new LcMood("Steps"); // two slots of 0 s whose states send nothing
        mood.getTimeSlots().addTimeSlot(new LcTimeSlotEntry());
        mood.getTimeSlots().addTimeSlot(new LcTimeSlotEntry());
        MoodExecutorData data = new MoodExecutorData();
        data.setMood(mood);
        // The executor is driven by calling moodExecutorTask directly rather than through the
        // page; null is passed as its second argument.
        ServiceMoodExecutor executor = new ServiceMoodExecutor(service, null);
        executor.activateMood(data);
        for (int tick = 0; tick < 3; tick++) { // starts the first slot, switches to the second, ends
            executor.moodExecutorTask();
        }
        // After three ticks the mood, which is not set to loop, must have ended.
        assertFalse(executor.isRunning());
    }

    /** A preset for the kitchen light (2, off at the start) with the given mood, as the preset editor saves it. */
    private LcPreset preset(String name, String moodId) {
        LcPreset preset = new LcPreset();
        preset.setName(name);
        // The entry ties the mood id to light number 2, the Kitchen row on the lights page.
        preset.addEntry(new LcPresetEntry(moodId, 2));
        return preset;
    }

    private LcPreset preset(String name, LcMood mood) {
        // The mood is added to the service first, and the preset then refers to it by its id.
        service.addMood(mood);
        return preset(name, mood.getId());
    }

    /** A looping mood that switches between two color temperatures every second. */
    private LcMood runningMood() {
        LcMood mood = new LcMood("Cycle");
        mood.setIsLooping(true);
        for (int ct : new int[] {153, 500}) {
            LcTimeSlotEntry slot = new LcTimeSlotEntry();
            // Because looping is set, the two slots alternate 153, 500, 153 and so on, so a
            // running preset keeps changing ct; assertLightStaysForThreeSeconds relies on that.
            slot.setTimeSlice(1);
            slot.setLightState(new LcLightState(LcLightState.Type.LS_COLOR_TEMPERATURE, ct));
            mood.getTimeSlots().addTimeSlot(slot);
        }
        return mood;
    }

    /** The main screen on the presets page, which lists the one preset. */
    private LcPreset openPresetsPage(LcPreset preset) throws Exception {
        // The preset is added before the activity is built, so the page lists it on its first
        // load.
        service.addPreset(preset);
        main = Robolectric.buildActivity(LightControlActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ((ViewPager) main.findViewById(R.id.main_view_pager)).setCurrentItem(2);
        list = (ListView) main.findViewById(R.id.fragment_presets_list_view);
        // The adapter stays null until the page has set it, hence the null check inside the wait.
        TestHost.waitUntil("the preset is listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        return preset;
    }

    private void tapRow() {
        // A fresh row view from the adapter is passed with position 0 and id 0, the only preset.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    /** The row's action dialog. */
    private AlertDialog longClickRow() {
        // The long-click listener is called directly, and the dialog it opens is then the latest
        // alert dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String rowText() {
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.riti_text)).getText().toString();
    }

    private void assertLightStaysForThreeSeconds() throws Exception {
        // The ct at the moment of stopping is the reference, and any different value read within
        // the next three seconds fails the assertion.
        final int ct = bridge.getLightState("2").getInt("ct");
        // With one-second slots, three seconds would show several changes if the preset were still
        // running.
        final long end = System.currentTimeMillis() + 3000;
        TestHost.waitUntil("three seconds have passed", () -> {
            // The assertion runs on every check until the deadline, not only at the end.
            assertEquals("the light still changes", ct, bridge.getLightState("2").getInt("ct"));
            return System.currentTimeMillis() > end;
        });
        // The service must also report that the preset is not executing, and get(0) is the one
        // preset the test added.
        assertFalse(service.isPresetExecuting(service.getPresets().get(0)));
    }
}
