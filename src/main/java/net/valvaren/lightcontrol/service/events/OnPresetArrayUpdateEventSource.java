package net.valvaren.lightcontrol.service.events;

import java.util.ArrayList;
import java.util.Collections;

import net.valvaren.lib.android.event.EventSourceBase;
import net.valvaren.lib.android.log.SupportLogger;
import net.valvaren.lightcontrol.common.comparators.PresetComparatorName;
import net.valvaren.lightcontrol.common.types.LcPreset;

/**
 * Manages subscriptions/unsubscriptions and fires
 * events to array presets update listeners
 */
public class OnPresetArrayUpdateEventSource extends EventSourceBase<OnPresetArrayUpdate> {

	final static String TAG = OnPresetArrayUpdateEventSource.class.getSimpleName();
	
	/**
	 * Sorts the passed list in place by preset name; all listeners share that one sorted instance.
	 */
	public void fire(ArrayList<LcPreset> presets) {
		// Sort before fire
		Collections.sort(presets, new PresetComparatorName());
		// Fire it
		for (int i = 0; i < array.size(); i++)
		{
			// A failing listener is logged and skipped so later listeners are still called.
			try {
				// Every listener gets the same sorted list object, so a listener that changes it
				// changes what later listeners see. An Error still ends the loop.
				array.get(i).onPresetsArrayUpdated(presets);
			} catch (Exception e) {
				SupportLogger.w(TAG, e);
			}
		}
	}	
}
