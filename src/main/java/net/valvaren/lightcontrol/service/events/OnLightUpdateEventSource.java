/*
 * Fans out two kinds of light-list events to OnLightUpdate listeners. Both fire methods share the
 * same steps: they sort the passed list in place by HueBulbComparatorName, then call each listener
 * in index order.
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
 * events to lights update listeners
 */
public class OnLightUpdateEventSource extends EventSourceBase<OnLightUpdate> {

	final static String TAG = OnLightUpdateEventSource.class.getSimpleName();
	
	/**
	 * The caller's list is reordered, and every listener gets that same object. A throwing
	 * listener is logged, and the loop continues.
	 */
	public void fireLightsListResolved(ArrayList<HueBulb> lightslist) {
		// Sort before fire
		Collections.sort(lightslist, new HueBulbComparatorName());
		// Fire it
		for (int i = 0; i < array.size(); i++)
		{
			try {
				array.get(i).onLightsListResolved(lightslist);
			} catch (Exception e) {
				SupportLogger.w(TAG, e);
			}
		}
	}
	
	/**
	 * The date string is passed through to listeners unchanged and is not used when sorting. Only
	 * the list is reordered before delivery.
	 */
	public void fireNewLightsListResolved(ArrayList<HueBulb> lightslist, String snDate) {
		// Sort before fire
		Collections.sort(lightslist, new HueBulbComparatorName());
		// Fire it
		for (int i = 0; i < array.size(); i++)
		{
			try {
				array.get(i).onNewLightsListResolved(lightslist, snDate);
			} catch (Exception e) {
				SupportLogger.w(TAG, e);
			}
		}
	}
}
