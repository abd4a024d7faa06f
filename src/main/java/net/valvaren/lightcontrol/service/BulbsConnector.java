/*
 * Keeps groups and bulbs in memory, each keyed by a string id, behind the bulbs-connector
 * interface. Groups enter through addGroup and are read back by id or as a list, while bulbs are
 * read by id from a separate map. The saved-groups interface and the bridge connector are held
 * through setters; the bridge connector is only stored here.
 */
package net.valvaren.lightcontrol.service;

import java.util.ArrayList;

import net.valvaren.lightcontrol.common.LcBulbMap;
import net.valvaren.lightcontrol.common.LcGroupMap;
import net.valvaren.lightcontrol.common.types.LcBulb;
import net.valvaren.lightcontrol.common.types.LcGroup;
import net.valvaren.lightcontrol.service.interfaces.IBulbsConnector;
import net.valvaren.lightcontrol.service.interfaces.ISavedGroups;
import net.valvaren.philips.hue.BridgeConnector;

public class BulbsConnector implements IBulbsConnector {
    
    /**
     * Bulbs keyed by bulb id, read by getBulbById.
     */
    LcBulbMap mBulbs = new LcBulbMap();
    /**
     * Groups keyed by group id; addGroup writes it, and getGroupById and getGroupsInArrayList read
     * it.
     */
    LcGroupMap mGroups = new LcGroupMap();
    /**
     * Stays null until setSavedGroupsInterface is called, so getSavedGroupsInterface returns null
     * before that.
     */
    ISavedGroups mSavedGroups = null;
    
    /**
     * Set by setBridgeConnector and stays null until then.
     */
    BridgeConnector mBc = null;
    
    @Override
    public ISavedGroups getSavedGroupsInterface() {
        return mSavedGroups;
    }

    @Override
    public void setSavedGroupsInterface(ISavedGroups savedGroup) {
        mSavedGroups = savedGroup;
    }

    @Override
    public void setBridgeConnector(BridgeConnector bc) {
        mBc = bc;
    }

    @Override
    public void addGroup(LcGroup group) {
        // The key comes from group.getId(), so a null group throws NullPointerException here
        // before the map is touched.
        mGroups.add(group.getId(), group);
    }
    
    @Override
    public void editGroup(LcGroup group) {
    }
    
    @Override
    public void deleteGroup(LcGroup group) {
    }
    
    @Override
    public LcGroup getGroupById(String groupId) {
        return mGroups.get(groupId);
    }
    
    @Override
    public ArrayList<LcGroup> getGroupsInArrayList() {
        return mGroups.getArrayList();
    }
    
    @Override
    public ArrayList<LcGroup> getGroupsInArrayListSortedByName(boolean descending) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public LcBulb getBulbById(String bulbId) {
        return mBulbs.get(bulbId);
    }
    
    @Override
    public ArrayList<LcBulb> getBulbsForGroupInArrayList(LcGroup group) {
        // Passes the group's id to the id-based overload, so both overloads give the same result;
        // a null group throws NullPointerException before delegating.
        return getBulbsForGroupInArrayList(group.getId());
    }
    
    @Override
    public ArrayList<LcBulb> getBulbsForGroupInArrayList(String groupId) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setBulbOnAsync(String bulbId, boolean on) {
        
    }
    
    @Override
    public void setBulbBrightnessAsync(String bulbId, int bri) {
        
    }
    
    @Override
    public void setBulbColorTemperatureAsync(String bulbId, int ct) {
        
    }
    
    @Override
    public void setBulbHueSatAsync(String bulbId, int hue, int sat) {
        
    }
    
    @Override
    public void setBulbColorAsync(String bulbId, int color) {
        
    }
    
    @Override
    public void setBulbNameAsync(String bulbId, String name) {
        
    }
    
    @Override
    public void setAllBulbsToState(boolean state) {
        
    }
}
