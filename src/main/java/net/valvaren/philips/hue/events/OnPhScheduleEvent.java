/*
 * Listener contract for schedule operations: callbacks report the resolved schedule list, an added
 * schedule and a deleted schedule's index string, each with a success flag and a PhaException.
 */
package net.valvaren.philips.hue.events;

import java.util.ArrayList;
import java.util.EventListener;

import net.valvaren.philips.hue.base.PhaException;
import net.valvaren.philips.hue.common.types.HueSchedule;

public interface OnPhScheduleEvent extends EventListener
{
    void onPhSchedulesListResolved( boolean success, ArrayList<HueSchedule> items, PhaException exception );
    void onPhScheduleAdded( boolean success, HueSchedule item, PhaException exception );
    void onPhScheduleDeleted( boolean success, String index, PhaException exception );
}
