/*
 * Drives the main screen's menu under Robolectric. Before each test the TestHost rule starts a
 * bridge on port 80 and a service already paired with it, and LightControlActivity is built as a
 * launcher would start it. Each test clicks one menu item and checks what follows on the settings,
 * about, unlock, send-log or search screen. TestHost.waitUntil polls wherever the service answers
 * on its own threads. Results are read back through new settings objects, the service's feature
 * state, started intents, or the bridge's light list fetched over HTTP.
 */
package net.valvaren.lightcontrol.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import bridge.BridgeStandIn;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.valvaren.lib.android.log.SupportLogger;
import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.app.bridge.SearchForNewLightsActivity;
import net.valvaren.lightcontrol.billing.LcFeatureState;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.lightcontrol.service.TestHost;
import net.valvaren.lightcontrol.settings.LightControlSettings;
import net.valvaren.lightcontrol.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen's menu against the bridge stand-in and the unpaid store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Rule
    public TestHost host = new TestHost();

    BridgeStandIn bridge;
    LightControlService service;
    LightControlActivity main;

    @Before
    public void openMainScreen() throws Exception {
        bridge = host.startBridge(80);
        service = host.startPairedService(bridge);
        // setup() takes the activity through create, start and resume, so its menu can be clicked
        // at once.
        main = Robolectric.buildActivity(LightControlActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    @Test
    public void settingsChangedOnTheSettingsScreenAreReadBack() throws Exception {
        assertFalse(new LightControlSettings(main).getShowPresetPlayIcon());

        SettingsActivity settings = open(R.id.menu_settings, SettingsActivity.class);
        Preference playIcon = settings.findPreference(settings.getText(R.string.pref_category_presets_show_play_icon_key));
        ListView list = settings.getListView();
        // Preferences are not child views, so the play-icon entry is found by identity among the
        // adapter's items and clicked by its position.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == playIcon) {
                list.performItemClick(null, i, i);
            }
        }

        // A fresh LightControlSettings reads the stored value, so this shows the click was saved,
        // not just shown on screen.
        assertTrue(new LightControlSettings(main).getShowPresetPlayIcon());
    }

    @Test
    public void aboutShowsTheInstalledVersion() {
        shadowOf(main).clickMenuItem(R.id.menu_about);

        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getText(R.string.dialog_about_title), shadowOf(about).getTitle());
        assertEquals("Installed version: 1.0",
                ((TextView) about.findViewById(R.id.dialog_about_text_installed_version)).getText().toString());
    }

    @Test
    public void unlockOffersEveryFeatureAndAPurchaseLeavesItUnpaid() throws Exception {
        // Store setup finishes asynchronously and the state stays LC_FEATURE_STATE_INVALID until
        // then, so the dialog is opened only after setup.
        TestHost.waitUntil("the store is set up", () -> service.getFeatureMoreBulbsState() != LcFeatureState.LC_FEATURE_STATE_INVALID);
        shadowOf(main).clickMenuItem(R.id.menu_unlock);
        AlertDialog unlock = ShadowAlertDialog.getLatestAlertDialog();
        int[] buy = {R.id.dialog_unlock_button_more_bulbs, R.id.dialog_unlock_button_alarms, R.id.dialog_unlock_button_tasks,
                R.id.dialog_unlock_button_widgets, R.id.dialog_unlock_button_advanced_presets};
        for (int id : buy) {
            Button button = (Button) unlock.findViewById(id);
            // Every unlock button must be both enabled and labelled; an empty label would mean the
            // offer text is missing.
            assertTrue(button.isEnabled() && button.getText().length() > 0);
        }

        unlock.findViewById(R.id.dialog_unlock_button_more_bulbs).performClick();
        // Idling the main looper runs the work the click posted before the dialog and state are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(unlock.isShowing());
        // The purchase ends unpaid, so the feature is still offered for purchase and its button
        // stays enabled when the dialog is opened again.
        assertEquals(LcFeatureState.LC_FEATURE_STATE_FOR_PURCHASE, service.getFeatureMoreBulbsState());
        shadowOf(main).clickMenuItem(R.id.menu_unlock);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_unlock_button_more_bulbs).isEnabled());
    }

    @Test
    public void sendLogHandsTheLogToAMailApp() throws Exception {
        new LightControlSettings(main).setFileLogEnabled(true); // as set on the settings screen
        service.setSettingsUpdated();
        service.testConnection(); // something to log
        TestHost.waitUntil("the test is logged", () -> SupportLogger.getLog().contains("Test connection result"));
        // The '&', '#' and spaces in this line must be percent-encoded in the mail URI; an
        // unencoded '&' would make the split below cut the body at "Bed ".
        SupportLogger.i("Lights", "Bed & Bath #2");
        String log = SupportLogger.getLog();

        shadowOf(main).clickMenuItem(R.id.menu_send_log);

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        // The body is taken as the last query field, so it has to come after any other fields in
        // the URI.
        String[] fields = send.getData().getEncodedSchemeSpecificPart().split("[?&]"); // as a mail app reads them
        String body = Uri.decode(fields[fields.length - 1]);
        assertTrue(body, body.startsWith("body=" + log)); // the service's threads may log more meanwhile
    }

    @Test
    public void searchForNewLightsListsTheFoundLightsAndRenamesOne() throws Exception {
        SearchForNewLightsActivity search = open(R.id.menu_search_for_new_lights, SearchForNewLightsActivity.class);
        final ListView list = (ListView) search.findViewById(R.id.new_lights_list_view);
        search.findViewById(R.id.but_find_lights).performClick();

        TestHost.waitUntil("the found lights are listed", () -> list.getAdapter().getCount() == 2);
        assertEquals(5, bridge.getLightCount());
        String found = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.row_icon_text_text)).getText().toString();
        // Either found light may come first, since the list order is not fixed.
        assertTrue(found, found.equals("Porch") || found.equals("Desk lamp"));
        list.performItemClick(null, 0, 0);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("Front door");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Quotes around the name match a whole JSON string value, not a part of a longer name.
        TestHost.waitUntil("the bridge has the new name", () -> lights().contains("\"Front door\""));
        assertFalse(lights().contains("\"" + found + "\""));
    }

    @Test
    public void searchTappedBeforeTheScreenIsBoundStartsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, LightControlService.class)); // the bind never completes
        SearchForNewLightsActivity search = open(R.id.menu_search_for_new_lights, SearchForNewLightsActivity.class);

        search.findViewById(R.id.but_find_lights).performClick();
        // The button staying enabled shows the click started no search while the service was
        // unbound.
        assertTrue(search.findViewById(R.id.but_find_lights).isEnabled());
    }

    private <T extends Activity> T open(int menuItem, Class<T> screen) {
        shadowOf(main).clickMenuItem(menuItem);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The activity is built from the very intent that was started, so any extras the main
        // screen added reach it.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The lights as the bridge stand-in lists them to the paired user. */
    private static String lights() throws Exception {
        // lc-user is the username the service was paired with, so this returns the same lights the
        // app sees.
        try (InputStream in = new URL("http://127.0.0.1/api/lc-user/lights").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
