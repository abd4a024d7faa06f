/*
 * Wraps a Hue bridge connection behind one entry point that forwards each call to one of five
 * async command objects: lights, portal, groups, configuration and schedules. Username, address
 * and port are held here and copied into those objects when they are built. Changing the username
 * or the address throws away all five objects and builds new ones. The lights, portal and groups
 * objects also share a single CommandSender, which lives as long as this connector. Results reach
 * the caller through the listeners registered via the setter methods, not through return values.
 */
package net.valvaren.philips.hue;

import java.util.ArrayList;
import java.util.UUID;

import net.valvaren.lib.android.log.SupportLogger;
import net.valvaren.philips.hue.commandsender.CommandSender;
import net.valvaren.philips.hue.common.types.HueGroup;
import net.valvaren.philips.hue.common.types.HueSchedule;
import net.valvaren.philips.hue.configuration.HueConfigurationCommandsAsync;
import net.valvaren.philips.hue.events.OnPhConfigurationEvent;
import net.valvaren.philips.hue.events.OnPhGroupEvent;
import net.valvaren.philips.hue.events.OnPhLightEvent;
import net.valvaren.philips.hue.events.OnPhPortalEvent;
import net.valvaren.philips.hue.events.OnPhScheduleEvent;
import net.valvaren.philips.hue.groups.HueGroupsCommandsAsync;
import net.valvaren.philips.hue.lights.HueLightsCommandsAsync;
import net.valvaren.philips.hue.portal.HuePortalCommandsAsync;
import net.valvaren.philips.hue.schedules.HueSchedulesCommandsAsync;

public class BridgeConnector {
    static final String TAG = BridgeConnector.class.getSimpleName();
    
    /**
     * Used only when the constructor gets an empty string; setUsername stores whatever it is
     * given, empty included.
     */
    static final String DEFAULT_USERNAME = "LightControlUser";
    
    /**
     * Stays null until setBridgeAddress is called, so the first set of command objects is built
     * with a null address.
     */
    protected String mAddress;
    protected String mUsername;
    /**
     * Kept as a string because it is handed on unchanged to every command object.
     */
    protected String mPort;
    
    protected Thread taskThread;
    protected HueLightsCommandsAsync mHlAsync;
    protected HuePortalCommandsAsync mHpAsync;
    protected HueGroupsCommandsAsync mHgAsync;
    protected HueConfigurationCommandsAsync mHcAsync;
    protected HueSchedulesCommandsAsync mHsAsync;
    /**
     * Created once in init and never replaced by reInitComponents, so commands queued before a
     * reconfiguration stay in the same queue.
     */
    protected CommandSender mCommandSender;

    
    /**
     * A null username is stored as is, since only the empty string is swapped for the default.
     */
    public BridgeConnector(String username) {
        SupportLogger.d(TAG, "BridgeConnector(String username)");

        if ("".equals(username))
            mUsername = DEFAULT_USERNAME;
        else
            mUsername = username;
        
        // Must run after mUsername is set, because the command objects copy the username when they
        // are built.
        init();
    }
    
    private void init(){    
        mPort = "80";
        // The sender comes first, so the first lights, portal and groups objects share it too.
        mCommandSender = new CommandSender();
        // Builds the five command objects using port "80" and a null address.
        reInitComponents();
    }
    
    //
    // Common
    //
    
    // getter
    public String getUsername() {
        return mUsername;
    }
    
    // setter
    public void setUsername(String value) {
        SupportLogger.d(TAG, "setUsername(String value)");

        mUsername = value;
        
        // Replaces every command object, so any listener registered through this class before this
        // call is left on the discarded instances.
        reInitComponents();
    }
    
    /**
     * A random UUID is 36 characters including four dashes, so the result is 32 hex characters.
     */
    public static String generateUsername() {
        return UUID.randomUUID().toString().replace("-", "");
    }
    
    public String getConnectionAddress() {
        return mAddress;
    }
    
    public String getConnectionPort() {
        return mPort;
    }
    
    /**
     * Answered by the current portal object, so it reflects the address and username it was last
     * built with.
     */
    public String[] getBridgeAddresses() {
        return mHpAsync.getLocalBridgeAddresses();
    }
    
    public void setBridgeAddress(String address, String port) {
        SupportLogger.d(TAG, "setBridgeAddress(String value)");

        mAddress = address;
        mPort = port;
        
        // Rebuilds the command objects in the same way as setUsername, with the same effect on
        // listeners registered earlier.
        reInitComponents();
    }
    
    /**
     * The configuration and schedules objects are built without the shared sender; the other three
     * all get it. Its order matters: init must create mCommandSender before the first call.
     */
    void reInitComponents() {
        
        mHlAsync = new HueLightsCommandsAsync(mAddress, mPort, mUsername, mCommandSender);
        mHpAsync = new HuePortalCommandsAsync(mAddress, mPort, mUsername, mCommandSender);
        mHgAsync = new HueGroupsCommandsAsync(mAddress, mPort, mUsername, mCommandSender);
        mHcAsync = new HueConfigurationCommandsAsync(mAddress, mPort, mUsername);
        mHsAsync = new HueSchedulesCommandsAsync(mAddress, mPort, mUsername);
    }
    
    public void testConnection() {
        mHpAsync.testConnectionAsync();
    }
    
    /**
     * Stops only the lights and groups objects, then the shared sender; the portal, configuration
     * and schedules objects get no stop call here.
     */
    public void stopBridgeConnector() {
        mHlAsync.stop();
        mHgAsync.stop();        
        mCommandSender.stopCommandSender();
    }
    
    /**
     * Reports the queue of the shared sender, which holds commands from the lights, portal and
     * groups objects together.
     */
    public int getCommandSenderQueuedSize() {
        return mCommandSender.getQueuedSize();
    }
    
    //
    // Listeners
    //
    
    public void setOnPhPortalEventListener(OnPhPortalEvent listener) {
        mHpAsync.setOnPhPortalEventListener(listener);
    }
    
    public void removeOnPortalEventListener(OnPhPortalEvent listener) {
        mHpAsync.removeOnPhPortalEventListener(listener);
    }
    
    public void setOnPhLightEventListener(OnPhLightEvent listener) {
        mHlAsync.setOnPhLightEventListener(listener);
    }
    
    public void removePhLightEventListener(OnPhLightEvent listener) {
        mHlAsync.removeOnPhLightEventListener(listener);
    }
    
    public void setOnPhGroupEventListener(OnPhGroupEvent listener) {
        mHgAsync.setOnPhGroupEventListener(listener);
    }
    
    public void removePhGroupEventListener(OnPhGroupEvent listener) {
        mHgAsync.removeOnPhGroupEventListener(listener);
    }
    
    public void setOnPhConfigurationEventListener(OnPhConfigurationEvent listener) {
        mHcAsync.setOnConfigurationEventListener(listener);
    }
    
    public void removePhConfigurationEventListener(OnPhConfigurationEvent listener) {
        mHcAsync.removeOnPhConfigurationEventListener(listener);
    }
    
    public void setOnPhScheduleEventListener(OnPhScheduleEvent listener) {
        mHsAsync.setOnPhScheduleUpdateListener(listener);
    }
    
    public void removePhScheduleEventListener(OnPhScheduleEvent listener) {
        mHsAsync.removeOnPhScheduleUpdateListener(listener);
    }
    
    //
    // Portal
    //
    
    public void resolveBridgeAddressAsync() {
        mHpAsync.resolveBridgeAddressAsync();
    }
    
    public void connectToBridgeAsync(String address, String port, String deviceName) {
        // Uses the address and port passed in, not the stored ones, and does not update mAddress
        // or mPort.
        mHpAsync.connectToBridgeAsync(address, port, deviceName);
    }
    
    //
    // Lights
    //
    
    public void resolveFullLightsInfoAsync() {
        mHlAsync.resolveFullBulbsInfoAsync();
    }
    
    public void searchForNewLightsAsync() {
        mHlAsync.searchForNewLightsAsync();
    }
    
    public void resolveNewLightsAsync() {
        mHlAsync.resolveNewLightsAsync();
    }
    
    public void setBulbOnAsync(int light, boolean isOn) {
        mHlAsync.setBulbOnAsync(light, isOn);
    }
    
    public void setBulbHueSatAsync(int light, int hue, int sat) {
        mHlAsync.setBulbHueSatAsync(light, hue, sat);
    }
    
    public void setBulbOnBrigtnessHueSatAsync(int light, boolean on, int brightness, int hue, int sat) {
        mHlAsync.setBulbOnBrigtnessHueSatAsync(light, on, brightness, hue, sat);
    }
    
    public void setBulbOnBrigtnessColorTemperatureAsync(int light, boolean on, int brightness, int ct) {
        mHlAsync.setBulbOnBrigtnessColorTemperatureAsync(light, on, brightness, ct);
    }
    
    public void setBulbColorTemperatureAsync(int light, int ct) {
        mHlAsync.setBulbColorTemperatureAsync(light, ct);
    }
    
    public void setBulbBrightnessAsync(int light, int brightnes) {
        mHlAsync.setBulbBrightnessAsync(light, brightnes);
    }
    
    public void setBulbNameAsync(int light, String name) {
        mHlAsync.setBulbNameAsync(light, name);
    }
    
    public void deleteBulbAsync(int light) {
        mHlAsync.deleteBulbAsync(light);
    }
    
    //
    // Groups
    //
    
    public void resolveFullGroupsInfoAsync() {
        mHgAsync.getFullGroupsInfoAsync();
    }
    
    public ArrayList<HueGroup> getGroupsArrayList() {
        // Returns whatever list the current groups object holds, presumably filled by an earlier
        // resolveFullGroupsInfoAsync.
        return mHgAsync.getGroupsArrayList();
    }
    
    public void addGroupAsync(HueGroup group) {
        mHgAsync.addGroupAsync(group);
    }
    
    public void deleteGroupAsync(String group) {
        mHgAsync.deleteGroupAsync(group);
    }
    
    public void setGroupNameAsync(int group, String name) {
        mHgAsync.setGroupNameAsync(group, name);
    }
    
    public void setGroupLightsAsync(int group, String[] lights) {
        mHgAsync.setGroupLightsAsync(group, lights);
    }
    
    public void setGroupOnAsync(int group, boolean isOn) {
        mHgAsync.setGroupOnAsync(group, isOn);
    }
    
    public void setGroupHueSatAsync(int group, int hue, int sat) { 
        mHgAsync.setGroupHueSatAsync(group, hue, sat);
    }
    
    public void setGroupOnBrightnessHueSatAsync(int group, boolean on, int brightness, int hue, int sat) {
        mHgAsync.setGroupOnBrightnessHueSatAsync(group, on, brightness, hue, sat);
    }
    
    public void setGroupOnBrightnessColorTemperatureAsync(int group, boolean on, int brightness, int ct) {
        mHgAsync.setGroupOnBrightnessColorTemperatureAsync(group, on, brightness, ct);
    }
    
    public void setGroupColorTemperatureAsync(int group, int ct) {
        mHgAsync.setGroupColorTemperatureAsync(group, ct);
    }
    
    public void setGroupBrightnessAsync(int group, int brightnes) {
        mHgAsync.setGroupBrightnessAsync(group, brightnes);
    }
    
    //
    // Bridge config
    //
    
    public void getBridgeConfigurationAsync() {
        mHcAsync.getConfigurationAsync();
    }
    
    public void setBridgeUpdateStateAsync(String state) {
        mHcAsync.setUpdateStateAsync(state);
    }
    
    public void startBridgeUpdateAsync() {
        // Shorthand for setBridgeUpdateStateAsync with the fixed state string "3".
        setBridgeUpdateStateAsync("3");
    }
    
    //
    // Schedules
    //
    
    public void getAllSchedulesAsync() {
        mHsAsync.getAllSchedulesAsync();
    }
    
    public void addScheduleAsync(HueSchedule schedule) {
       mHsAsync.addSchedulesAsync(schedule);
    }
    
    public void editScheduleAsync(HueSchedule schedule) {
       mHsAsync.editSchedulesAsync(schedule);
    }
    
    public void deleteScheduleAsync(String id) {
        mHsAsync.deleteSchedulesAsync(id);
    }
}
