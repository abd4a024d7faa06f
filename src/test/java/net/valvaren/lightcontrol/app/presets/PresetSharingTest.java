/*
 * Tests the sharing round trip. Presets are shared from the presets page as an ACTION_SEND text
 * that ends in an http link, and that link, opened as a VIEW intent on the main screen, leads to
 * ImportPresetActivity, which imports moods and then presets with two presses of its button. The
 * first test imports the preset as it is, then imports it again with edit-before-import and
 * overwrite checked, and finishes it through PresetEditorTest's editor helpers. The second test
 * feeds import JSON directly, once with only presets and once with only moods. Each result is
 * checked through the service's preset list.
 */
package net.valvaren.lightcontrol.app.presets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;

import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.app.ImportPresetActivity;
import net.valvaren.lightcontrol.app.LightControlActivity;
import net.valvaren.lightcontrol.common.types.LcPreset;
import net.valvaren.lightcontrol.common.types.LcPresetEntry;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.lightcontrol.service.TestHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PresetSharingTest {

    @Rule
    public TestHost host = new TestHost();

    @Test
    public void sharedLinkImportsAsIsAndThroughTheEditor() throws Exception {
        final LightControlService service = host.startPairedService(host.startBridge(80));
        LcPreset evening = new LcPreset();
        evening.setName("Evening");
        // Each entry pairs a mood id with a light's element index; these are the two mood ids the
        // imports must keep in this order.
        evening.addEntry(new LcPresetEntry("system-mood-energize", 1));
        evening.addEntry(new LcPresetEntry("system-mood-on", 2));
        // The preset is added before the main screen is built so the presets page lists it when it
        // binds.
        service.addPreset(evening);

        final LightControlActivity main = Robolectric.buildActivity(LightControlActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ((ViewPager) main.findViewById(R.id.main_view_pager)).setCurrentItem(2);
        final ListView presets = (ListView) main.findViewById(R.id.fragment_presets_list_view);
        TestHost.waitUntil("the presets page lists the preset", () -> presets.getChildCount() == 1);
        // The share action opens a dialog with one checkbox row per preset.
        shadowOf(main).clickMenuItem(R.id.menu_fragment_presets_share);
        final AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        ListView shareList = (ListView) share.findViewById(R.id.dialog_share_presets_list_view);
        ((CheckBox) shareList.getAdapter().getView(0, null, shareList).findViewById(R.id.row_check_box_check_box)).performClick();
        share.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button shares the selection and closes the dialog; the test waits for the
        // close before it reads the started intent.
        TestHost.waitUntil("the button is handled", () -> !share.isShowing());
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        String link = text.substring(text.indexOf("http://"));

        service.deletePreset(evening.getId()); // as on a phone that doesn't have it yet
        ImportPresetActivity importer = openImport(link);
        importer.findViewById(R.id.activity_import_preset_button_import).performClick(); // the moods
        importer.findViewById(R.id.activity_import_preset_button_import).performClick(); // the preset
        // ArrayList equality follows order, so the imported preset must carry both mood ids in
        // their original order.
        assertEquals(1, service.getPresets().size());
        LcPreset imported = service.getPresets().get(0);
        assertEquals("Evening", imported.getName());
        assertEquals(moods(evening), moods(imported));

        importer = openImport(link);
        // The first press imports the moods; the boxes are then checked so that the preset step
        // opens the editor instead of saving straight away.
        importer.findViewById(R.id.activity_import_preset_button_import).performClick();
        ((CheckBox) importer.findViewById(R.id.activity_import_preset_check_edit_preset_before_import)).setChecked(true);
        ((CheckBox) importer.findViewById(R.id.activity_import_preset_check_edit_overwrite_preset)).setChecked(true);
        importer.findViewById(R.id.activity_import_preset_button_import).performClick();
        // With edit-before-import checked, the preset press starts the editor, and the shared
        // helper picks up that intent.
        AddEditPresetActivity editor = PresetEditorTest.openEditor(shadowOf(importer).getNextStartedActivity());
        // The mood is passed as null because shared entries already carry their moods, so only the
        // bulbs are picked.
        PresetEditorTest.pickEntry(editor, 0, "Living room", null);
        PresetEditorTest.pickEntry(editor, 1, "Kitchen", null);
        editor.findViewById(R.id.add_edit_preset_save).performClick();
        assertTrue(editor.isFinishing());
        // Overwrite replaces the preset imported earlier, so the count stays at 1 and the same id
        // finds the edited preset.
        assertEquals(1, service.getPresets().size());
        LcPreset edited = service.getPresetById(imported.getId());
        assertEquals(moods(evening), moods(edited));
        // The indexes 1 and 2 come from the bulbs picked in the editor, Living room and Kitchen.
        assertEquals(1, edited.getArray().get(0).getElementIndex());
        assertEquals(2, edited.getArray().get(1).getElementIndex());
    }

    @Test
    public void importDataWithoutMoodsOrWithoutPresetsOpens() throws Exception {
        LightControlService service = host.startPairedService(host.startBridge(80));
        LcPreset evening = new LcPreset();
        evening.setName("Evening");
        evening.addEntry(new LcPresetEntry("system-mood-on", 1));
        Intent data = new Intent(RuntimeEnvironment.getApplication(), ImportPresetActivity.class);
        // Only a presets key is given, so the moods step has nothing to import, and the preset is
        // written as LcPreset's own JSON.
        ImportPresetActivity.setInputParams(data, "{\"presets\":[" + evening.toJSON() + "]}");
        ImportPresetActivity importer = Robolectric.buildActivity(ImportPresetActivity.class, data).setup().get();
        importer.findViewById(R.id.activity_import_preset_button_import).performClick(); // no moods
        importer.findViewById(R.id.activity_import_preset_button_import).performClick(); // the preset
        assertEquals("Evening", service.getPresets().get(0).getName());

        // The same intent is reused with only an empty moods array, so the second press finds no
        // presets and closes the importer.
        ImportPresetActivity.setInputParams(data, "{\"moods\":[]}");
        importer = Robolectric.buildActivity(ImportPresetActivity.class, data).setup().get();
        importer.findViewById(R.id.activity_import_preset_button_import).performClick(); // the moods
        importer.findViewById(R.id.activity_import_preset_button_import).performClick(); // no presets: done
        assertTrue(importer.isFinishing());
    }

    /**
     * Builds the main screen with a VIEW intent for the link, asserts that the screen forwarded it
     * to ImportPresetActivity, and then builds the importer from that forwarded intent.
     */
    private static ImportPresetActivity openImport(String link) throws Exception {
        LightControlActivity viewer = Robolectric.buildActivity(LightControlActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        Intent next = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ImportPresetActivity.class.getName(), next.getComponent().getClassName());
        ImportPresetActivity importer = Robolectric.buildActivity(ImportPresetActivity.class, next).setup().get();
        return importer;
    }

    /**
     * Lists the entries' mood ids in entry order, so comparing two lists checks both the ids and
     * their order.
     */
    private static ArrayList<String> moods(LcPreset preset) {
        ArrayList<String> moods = new ArrayList<String>();
        for (LcPresetEntry e : preset.getArray()) {
            moods.add(e.getMoodId());
        }
        return moods;
    }
}
