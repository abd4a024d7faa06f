/*
 * Runs configuration commands from the base class on a new background thread for each call and
 * reports the outcome through OnPhConfigurationEventSource. The configuration fetch and the update
 * start return at once. Success fires an event with true and the result, and failure fires false
 * with the PhaException. Events are delivered on the worker thread, not on the caller's thread.
 */
package net.valvaren.philips.hue.configuration;

import net.valvaren.lib.android.log.SupportLogger;
import net.valvaren.philips.hue.base.PhaException;
import net.valvaren.philips.hue.common.types.HueConfiguration;
import net.valvaren.philips.hue.events.OnPhConfigurationEvent;
import net.valvaren.philips.hue.events.OnPhConfigurationEventSource;

public class HueConfigurationCommandsAsync extends HueConfigurationCommands {

	private static final String TAG = HueConfigurationCommandsAsync.class.getSimpleName();

	/**
	 * Holds only the most recently started thread; each async call overwrites it, and earlier
	 * threads keep running without a reference here.
	 */
	protected Thread taskThread;

	public HueConfigurationCommandsAsync(String bridgeAddress, String hueApiPort, String userSecret) {
		super(bridgeAddress, hueApiPort, userSecret);
	}

	protected OnPhConfigurationEventSource mPhConfigEventSource = new OnPhConfigurationEventSource();

	public void setOnConfigurationEventListener(OnPhConfigurationEvent listener) {
		mPhConfigEventSource.setListener(listener);
	}

	public void removeOnPhConfigurationEventListener(OnPhConfigurationEvent phEventListener) {
		mPhConfigEventSource.removeListener(phEventListener);
	}


	public void createUserAsync(String devicetype, String userSecret) {

	}


	public void getConfigurationAsync() {

		taskThread = new Thread(new Runnable() {

			@Override
			public void run() {

				try {

					// The blocking HTTP request runs on this worker thread, so the calling thread
					// is never held up.
					HueConfiguration config = getConfiguration();

					mPhConfigEventSource.fireConfigurationReceived(true, config, null);


				} catch (PhaException ex) {

					SupportLogger.w(TAG, ex);

					mPhConfigEventSource.fireConfigurationReceived(false, null, ex);
				}
			}
		});

		taskThread.start();
	}


	/**
	 * Start the bridge software update
	 */
	public void setUpdateStateAsync(String state) {

		taskThread = new Thread(new Runnable() {

			@Override
			public void run() {

				try {

					startBridgeUpdate();

					mPhConfigEventSource.fireConfigurationBridgeUpdateStarted(true, null);

				} catch (PhaException ex) {

					SupportLogger.w(TAG, ex);

					mPhConfigEventSource.fireConfigurationBridgeUpdateStarted(false, ex);
				}
			}
		});

		taskThread.start();
	}


	public void modifyConfigurationAsync() {

	}


	public void deleteUserFromWhitelistAsync(String userSecret) {

	}


	public void getFullStateAsync() {

	}

}
