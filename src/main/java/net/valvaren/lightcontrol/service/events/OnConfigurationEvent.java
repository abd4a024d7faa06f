/*
 * Listener contract for a configuration result, where the success flag, the configuration and any
 * exception arrive together in one callback.
 */
package net.valvaren.lightcontrol.service.events;

import java.util.EventListener;

import net.valvaren.philips.hue.base.PhaException;
import net.valvaren.philips.hue.common.types.HueConfiguration;

public interface OnConfigurationEvent extends EventListener{
	
	public void onConfigurationReceived(boolean success, HueConfiguration config, PhaException ex);
}
