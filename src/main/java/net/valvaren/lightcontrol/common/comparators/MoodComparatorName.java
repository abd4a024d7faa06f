/*
 * Orders moods by name without regard to case; the descending flag, false by default, reverses the
 * order by comparing rhs against lhs.
 */
package net.valvaren.lightcontrol.common.comparators;

import java.util.Comparator;

import net.valvaren.lightcontrol.common.types.LcMood;

public class MoodComparatorName implements Comparator<LcMood>
{
	boolean mDescending = false;

    public MoodComparatorName() { }
	
	public MoodComparatorName(boolean descending) {
		mDescending = descending;
	}
	
	@Override
	public int compare(LcMood lhs, LcMood rhs) {
		return mDescending ? rhs.getName().compareToIgnoreCase(lhs.getName()) : lhs.getName().compareToIgnoreCase(rhs.getName());
	}
}
