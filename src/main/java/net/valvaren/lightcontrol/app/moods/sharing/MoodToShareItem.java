package net.valvaren.lightcontrol.app.moods.sharing;

import net.valvaren.lightcontrol.common.types.LcMood;

/**
 * A mood carrying only name, id and whether it is ticked in the share dialog.
 */
public class MoodToShareItem extends LcMood {

	/**
	 * Starts false, so no mood is ticked when the dialog opens.
	 */
	private boolean mSelected;

	public boolean isSelected() {
		return mSelected;
	}

	public void setSelected(boolean value) {
		this.mSelected = value;
	}
}
