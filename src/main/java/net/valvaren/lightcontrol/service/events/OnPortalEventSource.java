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
	 * Looper.prepare throws if the calling thread already has a looper, so this must be called at
	 * most once per thread and not from the main thread.
	 */
	public void fireBridgeAddressesResolved(boolean success, String[] addresses, PhaException ex) {
		// Prepare a looper for the calling thread
		Looper.prepare();
		
		// Fire it
		for (int i = 0; i < array.size(); i++)
		{
			// Exceptions from a listener are logged and delivery continues.
			try {
				((OnPortalEvent)array.get(i)).onBridgeAddressesResolved(success, addresses, ex);
			} catch (Exception e) {
				SupportLogger.w(TAG, e);
			}
		}
	}
	
	/**
	 * Calls Looper.prepare, so the same one-call-per-thread rule applies as for address
	 * resolution.
	 */
	public void fireBridgeConnected(boolean success, PhaException ex, String username) {
		// Prepare a looper for the calling thread
		Looper.prepare();
		
		// Fire it
		for (int i = 0; i < array.size(); i++)
		{
			try {
				((OnPortalEvent)array.get(i)).onBridgeConnected(success, ex, username);
			} catch (Exception e) {
				SupportLogger.w(TAG, e);
			}
		}
	}
	
	/**
	 * Also prepares a looper; calling two fire methods on one thread throws before any listener is
	 * reached.
	 */
	public void fireWaitingForBridgeButton(boolean success, PhaException ex) {
		// Prepare a looper for the calling thread
		Looper.prepare();
		
		// Fire it
		for (int i = 0; i < array.size(); i++)
		{
			try {
				((OnPortalEvent)array.get(i)).onWaitingForBridgeButton(success, ex);
			} catch (Exception e) {
				SupportLogger.w(TAG, e);
			}
		}
	}
}
