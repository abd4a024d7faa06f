/*
 * Hands the outcome of a schedule list fetch, meaning the success flag, the schedules and the
 * PhaException, to each registered OnScheduleEvent listener in list order on the calling thread.
 */
package net.valvaren.lightcontrol.service.events;

import java.util.ArrayList;

import net.valvaren.lib.android.event.EventSourceBase;
import net.valvaren.lib.android.log.SupportLogger;
import net.valvaren.philips.hue.base.PhaException;
import net.valvaren.philips.hue.common.types.HueSchedule;

/**
 * Manages subscriptions/unsubscriptions and fires
 * events to schedule list listeners
 */
public class OnScheduleEventSource extends EventSourceBase<OnScheduleEvent> {

	final static String TAG = OnScheduleEventSource.class.getSimpleName();
	
	/**
	 * Every listener gets the same list instance, so a change one listener makes is seen by the
	 * later ones; a listener's exception is logged and skipped.
	 */
	public void fireSchedulesListUpdated(boolean success, ArrayList<HueSchedule> schedules, PhaException ex) {
		for (int i = 0; i < array.size(); i++)
		{
			try {
				array.get(i).onSchedulesListUpdated(success, schedules, ex);
			} catch (Exception e) {
				SupportLogger.w(TAG, e);
			}
		}
	}
}
