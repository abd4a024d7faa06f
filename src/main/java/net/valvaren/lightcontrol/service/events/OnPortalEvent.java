/*
 * Listener contract for bridge address lookup, bridge connection with a username, and waiting for
 * the bridge button, each with an exception.
 */
package net.valvaren.lightcontrol.service.events;

import java.util.EventListener;

import net.valvaren.philips.hue.base.PhaException;

public interface OnPortalEvent extends EventListener {
	public void onBridgeAddressesResolved(boolean success, String[] addresses, PhaException ex);
	public void onBridgeConnected(boolean exists, PhaException ex, String username);
	public void onWaitingForBridgeButton(boolean success, PhaException ex);
}
