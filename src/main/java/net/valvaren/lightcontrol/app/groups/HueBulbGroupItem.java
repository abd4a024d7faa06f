/*
 * Adds a selected flag, with a plain getter and setter, to HueBulb.
 */
package net.valvaren.lightcontrol.app.groups;

import net.valvaren.philips.hue.common.types.HueBulb;

public class HueBulbGroupItem extends HueBulb {
	private boolean mSelected;

	public boolean isSelected() {
		return mSelected;
	}

	public void setSelected(boolean value) {
		mSelected = value;
	}
}
