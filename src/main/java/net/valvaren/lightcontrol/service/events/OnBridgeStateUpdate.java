/*
 * Listener contract for the bridge connection being established and being lost.
 */
package net.valvaren.lightcontrol.service.events;

import java.util.EventListener;

public interface OnBridgeStateUpdate extends EventListener {
	public void onBridgeConnected();
	public void onBridgeConnectionLost();
}
