/*
 * Listener contract for bridge pairing and discovery: button wait, connection with its username,
 * resolved addresses and a connection test; in onPhBridgeConnected the username comes after the
 * exception.
 */
package net.valvaren.philips.hue.events;

import java.util.EventListener;

import net.valvaren.philips.hue.base.PhaException;

public interface OnPhPortalEvent extends EventListener
{
    void onPhWaitingForBridgeButton( boolean isSuccess, PhaException exception );
    void onPhBridgeConnected( boolean isSuccess, PhaException exception, String username );
    void onPhBridgeAddressesResolved( boolean isSuccess, String[] addresses, PhaException exception );
    void onPhTestConnectionResult( boolean isSuccess, String address, String port, PhaException exception );
}
