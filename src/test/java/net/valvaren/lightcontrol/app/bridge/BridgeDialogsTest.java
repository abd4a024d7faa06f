package net.valvaren.lightcontrol.app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import bridge.BridgeStandIn;

import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.app.LightControlActivity;
import net.valvaren.lightcontrol.app.bridge.fragments.FragmentLocal;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.lightcontrol.service.TestHost;
import net.valvaren.lightcontrol.settings.LightControlSettings;
import net.valvaren.philips.hue.base.PhaException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BridgeDialogsTest {

    @Rule
    public TestHost host = new TestHost();

    @Test
    public void connectionInfoShowsTheBridgeAndItsButtonsShowTheConfigurationAndStartTheUpdate() throws Exception {
        final BridgeStandIn bridge = host.startBridge(80);
        // Paired and restarted before the activity is built, so the main screen finds a connected
        // service with its configuration already read.
        restartedPairedService(bridge);
        LightControlActivity main = Robolectric.buildActivity(LightControlActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Set after the activity is built but before the menu opens, so the info dialog sees
        // errors enabled.
        new LightControlSettings(main).setConnectionInfoDlgEnableErrors(true);

        // The menu item is passed straight to onOptionsItemSelected, with no real menu shown.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_bridge_settings));
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bridge connection", shadowOf(info).getTitle().toString());
        assertEquals("Connected to 127.0.0.1:80", text(info, R.id.dialog_bridge_con_info_text));
        RadioButton local = (RadioButton) info.findViewById(R.id.dialog_bridge_con_info_rb_local);
        assertTrue(local.isChecked());
        assertEquals("127.0.0.1:80", local.getText().toString());
        assertTrue(new LightControlSettings(main).getConnectionInfoDlgShowErrors()); // kept, though the box is forced off

        // The configuration dialog becomes the latest one, but info is still held and its update
        // button is used below.
        info.findViewById(R.id.dialog_bridge_con_info_get_bridge_config_but).performClick();
        final AlertDialog config = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bridge configuration", shadowOf(config).getTitle().toString());
        // The configuration is filled in after the dialog opens, so a non-empty name field marks
        // it as loaded.
        TestHost.waitUntil("the configuration is shown", () -> text(config, R.id.dlg_bridge_config_text_name).length() > 0);
        assertEquals("Name: Light bridge stand-in", text(config, R.id.dlg_bridge_config_text_name));
        assertEquals("Software version: 01003542", text(config, R.id.dlg_bridge_config_text_sw_version));
        assertEquals("IP address: 127.0.0.1", text(config, R.id.dlg_bridge_config_text_ip_address));
        assertEquals("Update state: 2", text(config, R.id.dlg_bridge_config_text_update_state));

        Button update = (Button) info.findViewById(R.id.dialog_bridge_con_info_bridge_update_but);
        assertEquals(View.VISIBLE, update.getVisibility());
        update.performClick();
        TestHost.waitUntil("the update has started", () -> bridge.getUpdateState() == 3);
    }

    @Test
    public void mainScreenOffersTheBridgeUpdateOnItsOwnAndItsUpdateButtonStartsIt() throws Exception {
        final BridgeStandIn bridge = host.startBridge(80);
        restartedPairedService(bridge);
        // No menu is opened: the update dialog must come up from the main screen on its own.
        Robolectric.buildActivity(LightControlActivity.class, new Intent(Intent.ACTION_MAIN)).setup();

        final AlertDialog[] shown = new AlertDialog[1];
        // A dialog counts only if it is showing and carries the update title, since another dialog
        // may be the latest while the screen starts.
        TestHost.waitUntil("the update dialog is shown", () -> (shown[0] = ShadowAlertDialog.getLatestAlertDialog()) != null
                && shown[0].isShowing() && "Bridge software update".equals(String.valueOf(shadowOf(shown[0]).getTitle())));
        shown[0].findViewById(R.id.dialog_bridge_new_sw_update_update_button).performClick();

        // The click must both dismiss the dialog and send the update.
        assertFalse(shown[0].isShowing());
        TestHost.waitUntil("the update has started", () -> bridge.getUpdateState() == 3);
    }

    @Test
    public void failedBridgeSearchEndsInNoBridgesAndTheHelpDialog() throws Exception {
        host.startService();
        final BridgeConnectionActivity activity = Robolectric.buildActivity(BridgeConnectionActivity.class).setup().get();
        TestHost.waitUntil("the page is bound", () -> activity.findViewById(R.id.fcbl_button_find_bridge).isEnabled());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.activity_connect_to_bridge_pager);
        // Fragment 0 is the local page, whose discovery callback is driven below.
        final FragmentLocal page = (FragmentLocal) ((ConnectToBridgePagerAdapter) pager.getAdapter()).getFragment(0);

        // as HuePortalCommandsAsync reports an unreachable discovery address, on its worker thread
        Thread worker = new Thread(() -> page.onBridgeAddressesResolved(false, new String[] {},
                new PhaException("discovery address unreachable")));
        // The worker is joined, so the callback has returned before the test waits for the dialog
        // and checks the spinner.
        worker.start();
        worker.join();

        TestHost.waitUntil("the help dialog is shown", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("No bridge found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        Spinner bridges = (Spinner) activity.findViewById(R.id.fcbl_spinner_select_bridge);
        // The spinner holds a single entry, the no-bridges text, and is disabled.
        assertEquals(1, bridges.getCount());
        assertEquals("No bridges found", bridges.getItemAtPosition(0));
        assertFalse(bridges.isEnabled());
        assertFalse(activity.findViewById(R.id.fcbl_but_connect).isEnabled()); // the placeholder is no address
        // Find is left enabled after the failure.
        assertTrue(activity.findViewById(R.id.fcbl_button_find_bridge).isEnabled());
    }

    /** A service started as the app starts it once paired with the stand-in: it reads the configuration at start. */
    private void restartedPairedService(BridgeStandIn bridge) throws Exception {
        // Pairing stores the settings, and the second startService starts a service that reads
        // them.
        host.startPairedService(bridge); // stores the pairing
        final LightControlService service = host.startService();
        // Waiting for update state 2 as well as the connection shows that the configuration has
        // been read.
        TestHost.waitUntil("connected with the configuration read",
                () -> service.isBridgeConnected() && service.getBridgeConfiguration().getUpdateState() == 2);
    }

    /**
     * Reads a TextView in the dialog by id; a missing id gives null and then a
     * NullPointerException on getText.
     */
    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
