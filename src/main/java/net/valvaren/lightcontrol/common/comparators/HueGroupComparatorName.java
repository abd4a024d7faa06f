/*
 * Orders groups by name, ignoring case; descending mode swaps the operands, so "Kitchen" sorts
 * before "attic" instead of after it.
 */
package net.valvaren.lightcontrol.common.comparators;

import java.util.Comparator;

import net.valvaren.philips.hue.common.types.HueGroup;

public class HueGroupComparatorName implements Comparator<HueGroup> {
	boolean mDescending = false;

    public HueGroupComparatorName() { }

	public HueGroupComparatorName(boolean descending) {
		mDescending = descending;
	}
	
	@Override
	public int compare(HueGroup lhs, HueGroup rhs) {
		return mDescending ? rhs.getName().compareToIgnoreCase(lhs.getName()) : lhs.getName().compareToIgnoreCase(rhs.getName());
	}
}
