/*
 * Runs the portal commands on new background threads and reports each outcome through the
 * inherited portal event source, instead of through a return value or exception. Each async method
 * starts its thread at once and stores it in taskThread, replacing the previous reference.
 * Listeners are invoked from that background thread.
 */
package net.valvaren.philips.hue.portal;

import net.valvaren.lib.android.log.SupportLogger;
import net.valvaren.philips.hue.base.PhaException;
import net.valvaren.philips.hue.commandsender.Command;
import net.valvaren.philips.hue.commandsender.CommandSender;
import net.valvaren.philips.hue.commandsender.CommandType;
import net.valvaren.philips.hue.events.OnPhPortalEvent;

public class HuePortalCommandsAsync extends HuePortalCommands {
	final static String TAG = "HuePortalCommandsAsync";
	String[] bridgeAddresses = new String[]{};
	Thread taskThread;
	CommandSender mCommandSender;

	public HuePortalCommandsAsync(String bridgeAddress, String port, String username, CommandSender sender) {
		super(bridgeAddress, port, username);
		
		mCommandSender = sender;
	}
	
	public void setOnPhPortalEventListener(OnPhPortalEvent listener) {
		mPhPortalEventSource.setListener(listener);
	}
	
	public void removeOnPhPortalEventListener(OnPhPortalEvent listener) {
		mPhPortalEventSource.removeListener(listener);
	}
	
	/**
	 * Wraps a thread in a portal-type Command and passes it to the CommandSender supplied at
	 * construction.
	 */
	void addCommandInQueue(Thread thread) {
		Command cmd = new Command();
		cmd.setCommandType(CommandType.CMD_TYPE_PORTAL);
		cmd.setThread(thread);
				
		mCommandSender.addCommandInQueue(cmd);
	}
	
	public void testConnectionAsync(){
		taskThread = new Thread(new Runnable() {
			public void run() {
				// Address and port are read when the thread runs and are echoed in the event, so
				// the listener can tell which bridge the result belongs to.
				String address = mAddress;
				String port = mPort;
				
				try {
					boolean isConnected = testConnection();
					mPhPortalEventSource.fireOnTestConnectionResult(isConnected, address, port, null);
				} catch (PhaException ex) {
					SupportLogger.w(TAG, ex);
					mPhPortalEventSource.fireOnTestConnectionResult(false, address, port, ex);
				}
			}
		});
		taskThread.start();
	}
	
	public void resolveBridgeAddressAsync(){
		taskThread = new Thread(new Runnable() {
			public void run() {
				try {
					// The field is replaced only on success; a failure reports an empty array but
					// leaves the previous addresses in place.
					bridgeAddresses = discoverLocalBridges();
					mPhPortalEventSource.fireBridgeAddressesResolved(true, bridgeAddresses, null);
				} catch (PhaException ex) {
					mPhPortalEventSource.fireBridgeAddressesResolved(false, new String[]{}, ex);
				}
			}
		});
		taskThread.start();
	}
	
	public void connectToBridgeAsync(final String bridgeAddress, final String port,
			final String deviceName){
		taskThread = new Thread(new Runnable() {
			public void run() {
				try {
					ConnectionResult cs = connectToBridge(bridgeAddress, port, deviceName);
					
					// Connection results become events: HCS_CONNECTED passes the new username, and
					// the waiting status is reported without an error.
					switch (cs.mStatus)
					{
					case HCS_CONNECTED:
						mPhPortalEventSource.fireBridgeConnected(true,
								null, cs.mUsername);
						break;
					case HCS_WAITING_FOR_BUTTON:
						mPhPortalEventSource.fireWaitingForBridgeButton(true, null);
						break;
					// HCS_ERROR, HCS_NULL_RESPONSE and HCS_INVALID report a failed connection.
					default:
						// The status name, such as HCS_NULL_RESPONSE, becomes the exception
						// message.
						mPhPortalEventSource.fireBridgeConnected(false,
								new PhaException(cs.mStatus.toString()), null);
						break;
					}
				} catch (PhaException ex) {
					mPhPortalEventSource.fireBridgeConnected(false,
							ex, null);
				}
			}
		});
		taskThread.start();
	}

	/**
	 * Returns the last successful discovery result, or an empty array before one completes.
	 */
	public String[] getLocalBridgeAddresses() {
		return bridgeAddresses;
	}
}
