/*
 * Sorts a group list with HueGroupComparatorName and then hands it to each registered
 * OnGroupArrayUpdate listener. The sort runs in place on the list the caller passed in.
 */
package net.valvaren.lightcontrol.service.events;

import java.util.ArrayList;
import java.util.Collections;

import net.valvaren.lib.android.event.EventSourceBase;
import net.valvaren.lib.android.log.SupportLogger;
import net.valvaren.lightcontrol.common.comparators.HueGroupComparatorName;
import net.valvaren.philips.hue.common.types.HueGroup;

/**
 * Manages subscriptions/unsubscriptions and fires
 * events to array groups update listeners
 */
public class OnGroupArrayUpdateEventSource extends EventSourceBase<OnGroupArrayUpdate> {

	final static String TAG = OnGroupArrayUpdateEventSource.class.getSimpleName();
	
	/**
	 * Every listener receives the same sorted list object, and so does the caller after return. A
	 * listener that throws is logged and skipped, so the listeners after it still receive the
	 * list.
	 */
	public void fire(ArrayList<HueGroup> groups) {
		// Sort before fire
		Collections.sort(groups, new HueGroupComparatorName(false));
		// Fire it
		for (int i = 0; i < array.size(); i++)
		{
			try {
				array.get(i).onGroupsArrayUpdated(groups);
			} catch (Exception e) {
				SupportLogger.w(TAG, e);
			}
		}
	}	
}
