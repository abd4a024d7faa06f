/*
 * Contract for reading and changing bulbs and groups through a BridgeConnector supplied by
 * setBridgeConnector. It also exposes a pluggable ISavedGroups through a getter and setter pair.
 * It declares per-bulb setters for on state, brightness, hue and saturation, colour, colour
 * temperature and name, plus group lookup, listing, add, edit and delete, and a switch for all
 * bulbs at once.
 */
package net.valvaren.lightcontrol.service.interfaces;

import java.util.ArrayList;

import net.valvaren.lightcontrol.common.types.LcBulb;
import net.valvaren.lightcontrol.common.types.LcGroup;
import net.valvaren.philips.hue.BridgeConnector;

public interface IBulbsConnector {
	
	// Basic bulb interface
	public LcBulb getBulbById(String lightId);
	public void setBridgeConnector(BridgeConnector mBridgeConnector);
	public void setBulbOnAsync(String lightId, boolean on);
	public void setBulbBrightnessAsync(String lightId, int brightness);
	public void setBulbHueSatAsync(String lightId, int hue, int sat);
	public void setBulbColorAsync(String lightId, int color);
	public void setBulbColorTemperatureAsync(String lightId, int temperature);
	public void setBulbNameAsync(String lightId, String name);
	
	// Support interface for groups
	public LcGroup getGroupById(String groupId);
	public ArrayList<LcGroup> getGroupsInArrayList();
	/**
	 * The flag chooses whether special groups appear in the name-sorted list.
	 */
	public ArrayList<LcGroup> getGroupsInArrayListSortedByName(boolean inclSpecial);
	public ArrayList<LcBulb> getBulbsForGroupInArrayList(String groupId);
	/**
	 * This overload takes the group object, while the one above takes its id.
	 */
	public ArrayList<LcBulb> getBulbsForGroupInArrayList(LcGroup group);
	
	// Group management
	public void addGroup(LcGroup group);
	public void deleteGroup(LcGroup group);
	public void editGroup(LcGroup group);
	
	// Set state for all bulbs
	public void setAllBulbsToState(boolean on);
	
	// Saved groups interface
	public ISavedGroups getSavedGroupsInterface();
	/**
	 * The saved-groups implementation can be swapped through this setter and read back with
	 * getSavedGroupsInterface.
	 */
	public void setSavedGroupsInterface(ISavedGroups savedGroups);
}
