package net.valvaren.lightcontrol.service.events;

import android.os.Looper;

import net.valvaren.lib.android.event.EventSourceBase;
import net.valvaren.lib.android.log.SupportLogger;
import net.valvaren.philips.hue.base.PhaException;

/**
 * Manages subscriptions/unsubscriptions and fires
 * events to connection state listeners
 */
public class OnPortalEventSource extends EventSourceBase<OnPortalEvent> {

	final static String TAG = OnPortalEventSource.class.getSimpleName();

	/**
	 * Fired on worker threads where the bridge's event source may already have prepared a looper.
	 */
	public void fireBridgeAddressesResolved(boolean success, String[] addresses, PhaException ex) {
		// Prepare a looper for the calling thread, unless it has one already
		if (Looper.myLooper() == null) Looper.prepare();
		
		// Fire it
		for (int i = 0; i < array.size(); i++)
		{
			// Exceptions from a listener are logged and delivery continues.
			try {
				array.get(i).onBridgeAddressesResolved(success, addresses, ex);
			} catch (Exception e) {
				SupportLogger.w(TAG, e);
			}
		}
	}
	
	public void fireBridgeConnected(boolean success, PhaException ex, String username) {
		// Prepare a looper for the calling thread, unless it has one already
		if (Looper.myLooper() == null) Looper.prepare();
		
		// Fire it
		for (int i = 0; i < array.size(); i++)
		{
			try {
				array.get(i).onBridgeConnected(success, ex, username);
			} catch (Exception e) {
				SupportLogger.w(TAG, e);
			}
		}
	}
	
	public void fireWaitingForBridgeButton(boolean success, PhaException ex) {
		// Prepare a looper for the calling thread, unless it has one already
		if (Looper.myLooper() == null) Looper.prepare();
		
		// Fire it
		for (int i = 0; i < array.size(); i++)
		{
			try {
				array.get(i).onWaitingForBridgeButton(success, ex);
			} catch (Exception e) {
				SupportLogger.w(TAG, e);
			}
		}
	}
}
