/*
 * Listener contract for schedule list refreshes, schedule additions and schedule deletions, each
 * reporting success and an exception.
 */
package net.valvaren.lightcontrol.service.events;

import java.util.ArrayList;
import java.util.EventListener;

import net.valvaren.philips.hue.base.PhaException;
import net.valvaren.philips.hue.common.types.HueSchedule;

public interface OnScheduleEvent extends EventListener {
	
	public void onSchedulesListUpdated(boolean success, ArrayList<HueSchedule> schedules, PhaException ex);
	public void onScheduleAdded(boolean success, HueSchedule schedule, PhaException ex);
	public void onScheduleDeleted(boolean success, String scheduleId, PhaException ex);
}
