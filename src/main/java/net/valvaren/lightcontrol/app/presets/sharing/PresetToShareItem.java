/*
 * Preset with a selection flag, so a share list can mark which presets were picked.
 */
package net.valvaren.lightcontrol.app.presets.sharing;

import net.valvaren.lightcontrol.common.types.LcPreset;

public class PresetToShareItem extends LcPreset {

	private boolean mSelected;

	public boolean isSelected() {
		return mSelected;
	}

	public void setSelected(boolean value) {
		this.mSelected = value;
	}
}
