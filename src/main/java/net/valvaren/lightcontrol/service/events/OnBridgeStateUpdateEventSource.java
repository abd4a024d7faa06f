/*
 * Tells each registered OnBridgeStateUpdate listener, in list order and on the calling thread,
 * that the bridge connection came up or was lost. An exception from one listener is logged as a
 * warning and the remaining listeners are still called.
 */
package net.valvaren.lightcontrol.service.events;

import net.valvaren.lib.android.event.EventSourceBase;
import net.valvaren.lib.android.log.SupportLogger;

/**
 * Manages subscriptions/unsubscriptions and fires
 * events to bridge connection state listeners
 */
public class OnBridgeStateUpdateEventSource extends EventSourceBase<OnBridgeStateUpdate> {

	final static String TAG = OnBridgeStateUpdateEventSource.class.getSimpleName();
	
	public void fireOnBridgeConnected() {
		for (int i = 0; i < array.size(); i++)
		{
			try {
				array.get(i).onBridgeConnected();
			} catch (Exception e) {
				SupportLogger.w(TAG, e);
			}
		}
	}
	
	public void fireOnBridgeConnectionLost() {
		for (int i = 0; i < array.size(); i++)
		{
			try {
				array.get(i).onBridgeConnectionLost();
			} catch (Exception e) {
				SupportLogger.w(TAG, e);
			}
		}
	}
}
