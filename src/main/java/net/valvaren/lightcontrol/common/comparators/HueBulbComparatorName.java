/*
 * Orders bulbs by name, ignoring case, and reverses the order when built with descending set to
 * true.
 */
package net.valvaren.lightcontrol.common.comparators;

import java.util.Comparator;

import net.valvaren.philips.hue.common.types.HueBulb;

public class HueBulbComparatorName implements Comparator<HueBulb> {
	boolean mDescending = false;

    public HueBulbComparatorName() { }
	
	public HueBulbComparatorName(boolean descending) {
		mDescending = descending;
	}
	
	@Override
	public int compare(HueBulb lhs, HueBulb rhs) {
		// Null bulbs sort before non-null ones in both directions; for example, with descending
		// set, comparing (null, b) still gives -1.
		return (lhs == null && rhs == null)
				? 0 
				: (lhs == null ? -1 
					: (rhs == null ? 1
						: (mDescending ? rhs.getName().compareToIgnoreCase(lhs.getName()) : lhs.getName().compareToIgnoreCase(rhs.getName())) ));
	}
}
