/*
 * Broadcasts a configuration result to every listener held in the inherited array, in index order.
 * Each listener call sits in its own try block, so an exception is logged as a warning and the
 * remaining listeners are still called.
 */
package net.valvaren.lightcontrol.service.events;

import net.valvaren.lib.android.event.EventSourceBase;
import net.valvaren.lib.android.log.SupportLogger;
import net.valvaren.philips.hue.base.PhaException;
import net.valvaren.philips.hue.common.types.HueConfiguration;

public class OnConfigurationEventSource extends EventSourceBase<OnConfigurationEvent> {

	final static String TAG = "OnConfigurationEventSource";
	
	public void fireConfigurationReceived(boolean success, HueConfiguration config, PhaException ex) {
		for (int i = 0; i < array.size(); i++)
		{
			try {
				array.get(i).onConfigurationReceived(success, config, ex);
			} catch (Exception e) {
				SupportLogger.w(TAG, e);
			}
		}
	}
}
