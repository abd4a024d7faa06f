/*
 * Orders presets by name, ignoring case, so "Relax" sorts after "evening" in ascending order and
 * before it when the descending flag is set.
 */
package net.valvaren.lightcontrol.common.comparators;

import java.util.Comparator;

import net.valvaren.lightcontrol.common.types.LcPreset;

public class PresetComparatorName implements Comparator<LcPreset>
{
	boolean mDescending = false;

    public PresetComparatorName() { }

	public PresetComparatorName(boolean descending) {
		mDescending = descending;
	}
	
	@Override
	public int compare(LcPreset lhs, LcPreset rhs) {
		return mDescending ? rhs.getName().compareToIgnoreCase(lhs.getName()) : lhs.getName().compareToIgnoreCase(rhs.getName());
	}

}
