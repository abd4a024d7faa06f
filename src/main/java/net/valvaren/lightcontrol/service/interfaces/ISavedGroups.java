/*
 * Contract for loading and saving a whole HueGroupMap at once.
 */
package net.valvaren.lightcontrol.service.interfaces;

import net.valvaren.lightcontrol.common.HueGroupMap;

public interface ISavedGroups {
	
	public HueGroupMap loadGroups();
	public void saveGroups(HueGroupMap groups);
}
