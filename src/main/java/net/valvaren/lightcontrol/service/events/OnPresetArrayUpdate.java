/*
 * Listener contract for receiving the whole preset list after it changes.
 */
package net.valvaren.lightcontrol.service.events;

import java.util.ArrayList;
import java.util.EventListener;

import net.valvaren.lightcontrol.common.types.LcPreset;

public interface OnPresetArrayUpdate extends EventListener {
	public void onPresetsArrayUpdated(ArrayList<LcPreset> presets);
}
