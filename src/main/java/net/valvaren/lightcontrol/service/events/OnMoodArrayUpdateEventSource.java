package net.valvaren.lightcontrol.service.events;

import java.util.ArrayList;
import java.util.Collections;

import net.valvaren.lib.android.event.EventSourceBase;
import net.valvaren.lib.android.log.SupportLogger;
import net.valvaren.lightcontrol.common.comparators.MoodComparatorName;
import net.valvaren.lightcontrol.common.types.LcMood;

/**
 * Manages subscriptions/unsubscriptions and fires
 * events to array moods update listeners
 */
public class OnMoodArrayUpdateEventSource extends EventSourceBase<OnMoodArrayUpdate> {

	final static String TAG = OnMoodArrayUpdateEventSource.class.getSimpleName();
	
	/**
	 * Sorts the passed list in place by mood name; all listeners share that one sorted instance.
	 */
	public void fire(ArrayList<LcMood> moods) {
		// Sort before fire
		Collections.sort(moods, new MoodComparatorName());
		// Fire it
		for (int i = 0; i < array.size(); i++)
		{
			// A failing listener is logged and skipped so later listeners are still called.
			try {
				// Every listener gets the same list object, so a listener that changes it changes
				// what later listeners see. An Error still ends the loop.
				array.get(i).onMoodsArrayUpdated(moods);
			} catch (Exception e) {
				SupportLogger.w(TAG, e);
			}
		}
	}	
}
