/*
 * Listener contract with two callbacks: one for the resolved light list, and one for a list of new
 * lights together with a date string.
 */
package net.valvaren.lightcontrol.service.events;

import java.util.ArrayList;
import java.util.EventListener;

import net.valvaren.philips.hue.common.types.HueBulb;

public interface OnLightUpdate extends EventListener {
	public void onLightsListResolved(ArrayList<HueBulb> lightslist);
	public void onNewLightsListResolved(ArrayList<HueBulb> lightslist, String date);
}
