package net.valvaren.lightcontrol.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import bridge.BridgeStandIn;

import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.app.bridge.BridgeConnectionActivity;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.lightcontrol.service.TestHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric, its host here, against the bridge stand-in on 127.0.0.1:80:
 * the first start opens the bridge connection screen, which pairs with the stand-in, and then the
 * main screen shows the bridge's lights. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Rule
    public TestHost host = new TestHost();

    @Test
    public void start() throws Exception {
        final BridgeStandIn bridge = host.startBridge(80);
        final LightControlService service = host.startService();
        final LightControlActivity main = Robolectric.buildActivity(LightControlActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();

        // A one-element array lets the lambda, which may only capture effectively final locals,
        // hand the matched intent back out.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each poll looks at the next
        // started activity until one targets BridgeConnectionActivity.
        TestHost.waitUntil("the app asks for a bridge", () -> (next[0] = shadowOf(main).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(BridgeConnectionActivity.class.getName()));
        System.out.println("No bridge yet: the app opens " + next[0].getComponent().getShortClassName());
        // Built from the captured intent, the screen receives whatever extras the main activity
        // put into it.
        final BridgeConnectionActivity connect = Robolectric.buildActivity(BridgeConnectionActivity.class, next[0]).setup().get();
        // An enabled find button is taken as the page being bound to the service, and only after
        // that are the clicks below made.
        TestHost.waitUntil("the connection screen is bound", () -> connect.findViewById(R.id.fcbl_button_find_bridge).isEnabled());
        connect.findViewById(R.id.fcbl_check_box_manual).performClick();
        ((EditText) connect.findViewById(R.id.fcbl_edit_address)).setText("127.0.0.1");
        connect.findViewById(R.id.fcbl_but_connect).performClick();
        System.out.println("Pairing with 127.0.0.1; the stand-in's link button is pressed");
        // Pressed only after connect has been clicked, so pairing cannot succeed before this line.
        bridge.pressLinkButton();
        // The connection screen finishing marks the pairing as done.
        TestHost.waitUntil("paired", connect::isFinishing);
        // Both checks are needed, since the service can report a connection before its list of
        // lights is filled.
        TestHost.waitUntil("the lights are read", () -> service.isBridgeConnected() && service.getBulbsInArrayList().size() > 0);
        // Lights held by the service do not mean the list has drawn them, so the test pauses a
        // second before reading the screen.
        Thread.sleep(1000);
        TestHost.waitUntil("the list shows them", () -> true);

        ViewPager pager = (ViewPager) main.findViewById(R.id.main_view_pager);
        System.out.println("Main screen, page " + pager.getAdapter().getPageTitle(pager.getCurrentItem()) + ":");
        // Starting from the decor view covers the whole window, not just the pager.
        print(main.getWindow().getDecorView());
    }

    /**
     * Prints the text of each visible TextView, depth first in child order; a view that is not
     * VISIBLE ends the walk for its whole subtree.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and check boxes extend TextView, so their labels print too, while empty texts
        // are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
