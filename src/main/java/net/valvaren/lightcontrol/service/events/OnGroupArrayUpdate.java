/*
 * Listener contract for receiving the whole group list after it changes.
 */
package net.valvaren.lightcontrol.service.events;

import java.util.ArrayList;
import java.util.EventListener;

import net.valvaren.philips.hue.common.types.HueGroup;

public interface OnGroupArrayUpdate extends EventListener {
	public void onGroupsArrayUpdated(ArrayList<HueGroup> groups);
}
