/*
 * Checks that the light service, once the main screen is closed, keeps running a looping mood with
 * its running notification shown. When all bulbs are switched off, it must stop itself and remove
 * that notification. The mood comes from blinking and is started while the screen is still bound.
 */
package net.valvaren.lightcontrol.widgets;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import bridge.BridgeStandIn;

import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.app.LightControlActivity;
import net.valvaren.lightcontrol.common.MoodExecutorData;
import net.valvaren.lightcontrol.common.types.LcLightState;
import net.valvaren.lightcontrol.common.types.LcMood;
import net.valvaren.lightcontrol.common.types.LcTimeSlotEntry;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.lightcontrol.service.TestHost;
import net.valvaren.philips.hue.common.types.HueBulb;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

/** The service once the app's screens are closed, as the widgets find it. */
@RunWith(RobolectricTestRunner.class)
public class ServiceWithoutScreensTest {

    @Rule
    public TestHost host = new TestHost();

    @Test
    public void showsItIsRunningWhileAMoodRunsAndStopsItselfWhenNothingUsesIt() throws Exception {
        BridgeStandIn bridge = host.startBridge(80);
        final LightControlService service = host.startPairedService(bridge);
        // Robolectric's record of the notifications the service posts; getNotification looks one
        // up by its notify id.
        final ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
        ActivityController<LightControlActivity> main = Robolectric.buildActivity(LightControlActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        shadowOf(Looper.getMainLooper()).idle(); // the main screen binds to the service

        // The mood starts while the main screen is still bound; closing the screen afterwards
        // leaves the mood as the only thing using the service.
        service.executeMood(blinking(1));
        main.pause().stop().destroy();
        // The running notification is looked up by R.string.light_control_service_is_running as
        // its notify id.
        TestHost.waitUntil("the running notification is shown",
                () -> notifications.getNotification(R.string.light_control_service_is_running) != null);

        // Switching all bulbs off ends the work that kept the service busy, so it must stop itself
        // and take the notification down.
        service.setAllBulbsOff();
        TestHost.waitUntil("the service has stopped itself", () -> shadowOf(service).isStoppedBySelf());
        assertNull(notifications.getNotification(R.string.light_control_service_is_running));
    }

    /** A looping mood that switches the light on and off every second. */
    private static MoodExecutorData blinking(int light) {
        LcMood mood = new LcMood("Blink");
        mood.setIsLooping(true);
        // Two slots, on then off, each one time slice long, repeated because the mood loops.
        for (boolean on : new boolean[] {true, false}) {
            LcTimeSlotEntry slot = new LcTimeSlotEntry();
            slot.setLightState(new LcLightState(LcLightState.Type.LS_ON_OFF, on));
            slot.setTimeSlice(1);
            mood.getTimeSlots().addTimeSlot(slot);
        }
        HueBulb bulb = new HueBulb();
        bulb.setIndex(light);
        MoodExecutorData data = new MoodExecutorData();
        data.setMood(mood);
        // Targets the single bulb with the given index, at brightness 254.
        data.setType(MoodExecutorData.TargetType.TT_LIGHT);
        data.setLight(bulb);
        data.setBrightness(254);
        return data;
    }
}
