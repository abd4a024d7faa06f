/*
 * Sorts a bulb list with HueBulbComparatorName and then hands it to each registered
 * OnLightArrayUpdate listener. The sort reorders the caller's own list.
 */
package net.valvaren.lightcontrol.service.events;

import java.util.ArrayList;
import java.util.Collections;

import net.valvaren.lib.android.event.EventSourceBase;
import net.valvaren.lib.android.log.SupportLogger;
import net.valvaren.lightcontrol.common.comparators.HueBulbComparatorName;
import net.valvaren.philips.hue.common.types.HueBulb;

/**
 * Manages subscriptions/unsubscriptions and fires
 * events to array lights update listeners
 */
public class OnLightArrayUpdateEventSource extends EventSourceBase<OnLightArrayUpdate> {

	final static String TAG = "OnLightArrayUpdateEventSource";
	
	/**
	 * All listeners share that one sorted list object. An exception from one listener is logged as
	 * a warning, and delivery goes on to the next index.
	 */
	public void fire(ArrayList<HueBulb> lightslist) {
		// Sort before fire
		Collections.sort(lightslist, new HueBulbComparatorName());
		// Fire it
		for (int i = 0; i < array.size(); i++)
		{
			try {
				array.get(i).onLightsArrayUpdated(lightslist);
			} catch (Exception e) {
				SupportLogger.w(TAG, e);
			}
		}
	}	
}
