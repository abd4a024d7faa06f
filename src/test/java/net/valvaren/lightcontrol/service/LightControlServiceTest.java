/*
 * Checks the service's persistence and its billing limit, using services created through TestHost.
 * One test saves bridge settings and a group, stops the service, and reads them back from a fresh
 * service. The other attaches a billing activity, confirms that the more-bulbs feature is still
 * for purchase, and feeds a light list longer than the free count to see it cut down.
 */
package net.valvaren.lightcontrol.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;

import net.valvaren.lightcontrol.billing.LcFeatureState;
import net.valvaren.philips.hue.common.types.HueBulb;
import net.valvaren.philips.hue.common.types.HueGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LightControlServiceTest {

    @Rule
    public TestHost host = new TestHost();

    @Test
    public void bridgeConfigurationAndGroupsSavedByTheServiceLoadOnTheNextStart() throws Exception {
        // With no address stored, startService waits until the first connection test has answered,
        // so a late reply cannot overwrite the settings set below.
        LightControlService service = host.startService();
        service.updateBridgeSettingsLocal("127.0.0.1", "paired-user");
        service.updateBridgeSettingsRemote("127.0.0.2", "8080");
        HueGroup group = new HueGroup();
        group.setName("Kitchen");
        group.setLights(new int[] {1, 2});
        service.addGroup(group);
        File groupsFile = new File(service.getFilesDir(), "groups.json");
        // Polls up to 100 times at 50 ms, about 5 seconds, for the groups file to appear.
        for (int i = 0; i < 100 && !groupsFile.exists(); i++) {
            Thread.sleep(50); // the service writes groups on a thread of its own
        }
        // The file can exist before its content is fully written, so the test waits longer before
        // it stops the service.
        Thread.sleep(200);
        service.stopService();

        // A new instance has to read everything from storage, because none of the values are set
        // on it.
        LightControlService next = host.startService();
        assertEquals("paired-user", next.getActiveBridgeUsername());
        assertEquals("127.0.0.1", next.getActiveBridgeLocalAddress());
        assertEquals("127.0.0.2", next.getActiveBridgeRemoteAddress());
        assertEquals("8080", next.getActiveBridgeRemotePort());
        assertEquals(1, next.getGroupsInArrayList().size());
        HueGroup loaded = next.getGroupsInArrayList().get(0);
        assertEquals("Kitchen", loaded.getName());
        assertEquals(2, loaded.getLights().length);
    }

    @Test
    public void bulbListIsCutToTheFreeCountWhileTheStoreAnswersUnpaid() throws Exception {
        LightControlService service = host.startService();
        service.setBillingActivity(Robolectric.buildActivity(Activity.class).setup().get());
        // Idling the main looper lets the billing reply posted there come in before the feature
        // state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LcFeatureState.LC_FEATURE_STATE_FOR_PURCHASE, service.getFeatureMoreBulbsState());

        ArrayList<HueBulb> bulbs = new ArrayList<HueBulb>();
        // With a free count of N, the bulbs get indexes 1 to N+2, which is two more than the free
        // version may keep.
        for (int i = 1; i <= LightControlService.BULB_COUNT_FREE_VERSION + 2; i++) {
            HueBulb bulb = new HueBulb();
            bulb.setIndex(i);
            bulb.setName("Light " + i);
            bulbs.add(bulb);
        }
        // The light-list callback is called directly with success and no error, standing in for a
        // bridge reply.
        service.onPhLightsListResolved(true, bulbs, null);

        assertEquals(LightControlService.BULB_COUNT_FREE_VERSION, service.getBulbsInArrayList().size());
    }
}
