/*
 * Orders schedules by the natural ordering of their getTime values, and reverses that order when
 * built with descending set to true by swapping the two operands.
 */
package net.valvaren.lightcontrol.common.comparators;

import java.util.Comparator;

import net.valvaren.philips.hue.common.types.HueSchedule;

public class HueScheduleComparatorDate implements Comparator<HueSchedule> {
	boolean mDescending = false;

    public HueScheduleComparatorDate() { }
	
	public HueScheduleComparatorDate(boolean descending) {
		mDescending = descending;
	}
	
	@Override
	public int compare(HueSchedule lhs, HueSchedule rhs) {
		return mDescending ? rhs.getTime().compareTo(lhs.getTime()) : lhs.getTime().compareTo(rhs.getTime());
	}
}
