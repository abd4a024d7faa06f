/*
 * Listener contract for receiving the whole light list after it changes.
 */
package net.valvaren.lightcontrol.service.events;

import java.util.ArrayList;
import java.util.EventListener;

import net.valvaren.philips.hue.common.types.HueBulb;

public interface OnLightArrayUpdate extends EventListener {
	public void onLightsArrayUpdated(ArrayList<HueBulb> lights);
}
