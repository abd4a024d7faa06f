/*
 * Orders schedules by name with case ignored, so "Wake" and "wake" compare as equal; passing true
 * to the constructor swaps the operands to sort in descending order.
 */
package net.valvaren.lightcontrol.common.comparators;

import java.util.Comparator;

import net.valvaren.philips.hue.common.types.HueSchedule;

public class HueScheduleComparatorName implements Comparator<HueSchedule>
{
	boolean mDescending = false;

    public HueScheduleComparatorName() { }
	
	public HueScheduleComparatorName(boolean descending) {
		mDescending = descending;
	}
	
	@Override
	public int compare(HueSchedule lhs, HueSchedule rhs) {
		return mDescending ? rhs.getName().compareToIgnoreCase(lhs.getName()) : lhs.getName().compareToIgnoreCase(rhs.getName());
	}
}
