/*
 * Sends configuration requests to a bridge over HTTP through a RestEasyApi client, building each
 * URL from the address, port and user given to the constructor. The finished commands follow the
 * same shape: format the URL and body, send, reject a null response, then check the JSON reply.
 * Any failure is logged and rethrown as PhaException, and other exceptions are wrapped in one. The
 * setters, the update start and the whitelist removal count as successful only when the first
 * element of the reply array has a "success" key.
 */
package net.valvaren.philips.hue.configuration;

import net.valvaren.lib.android.log.SupportLogger;
import net.valvaren.philips.hue.base.PhCommandsBase;
import net.valvaren.philips.hue.base.PhaException;
import net.valvaren.philips.hue.common.types.HueConfiguration;
import net.valvaren.rest.RestClientInterface;
import net.valvaren.rest.RestEasyApi;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class represent the Philips HUE Configuration commands.
 */
public class HueConfigurationCommands extends PhCommandsBase {

	private static final String DEVICE_TYPE = "LightControl.Us";
	private static final String TAG = HueConfigurationCommands.class.getSimpleName();

	protected String mAddress;
	protected String mPort;
	protected String mUsername;
	protected RestClientInterface mRest;


	public HueConfigurationCommands(String bridgeAddress, String hueApiPort, String userSecret) {

		mAddress = bridgeAddress;
		mPort = hueApiPort;
		mUsername = userSecret;

		mRest = new RestEasyApi();
	}

	/**
	 * Posts to the bare /api path, which carries no user segment; the reply goes to the base
	 * class's checkResponseForError, and a PhaException thrown there passes through unchanged.
	 */
	public void createUser(String devicetype, String userSecret) throws PhaException {

		try {
			String url = String.format("http://%s:%s/api", mAddress, mPort);

			String body = String.format("{\"devicetype\":\"%s\",\"username\":\"%s\"}", DEVICE_TYPE, userSecret);

			String response = mRest.post(url, body);

			if (response == null) {
				throw new PhaException("Response is empty!");
			}

			checkResponseForError(response);

		} catch (Exception ex) {

			SupportLogger.w(TAG, ex);

			if (ex instanceof PhaException) {
				throw (PhaException) ex;
			} else {
				throw new PhaException(ex);
			}
		}

	}


	/**
	 * Get the bridge configuration
	 */
	public HueConfiguration getConfiguration() throws PhaException {

		HueConfiguration config = new HueConfiguration();

		try {
			String url = String.format("http://%s:%s/api/%s/config", mAddress, mPort, mUsername);

			String response = mRest.get(url);

			if (response == null) {
				throw new PhaException("Response is empty!");
			}

			// The reply is parsed as an object; a reply that is a JSON array throws JSONException
			// here and is wrapped in the catch below.
			JSONObject jsonConfiguration = new JSONObject(response);

			config.fromJSON(jsonConfiguration);

		} catch (Exception ex) {

			SupportLogger.w(TAG, ex);

			if (ex instanceof PhaException) {
				throw (PhaException) ex;
			} else {
				throw new PhaException(ex);
			}
		}

		return config;
	}


	public void modifyConfiguration() {

	}


	/**
	 * Set bridge config property
	 */
	public void setBridgeProperty(String propertyName, String propertyValue) throws PhaException {

		try {
			String url = String.format("http://%s:%s/api/%s/config", mAddress, mPort, mUsername);

			// propertyValue is inserted unquoted, so it must already be a JSON literal: for "name"
			// and "\"Lab\"" the body is {"name":"Lab"}, which is why setBridgeName quotes its
			// argument.
			String body = String.format("{\"%s\":%s}", propertyName, propertyValue);

			String response = mRest.put(url, body);

			if (response == null) {
				throw new PhaException("Response is empty!");
			}

			JSONArray jsonResponse = new JSONArray(response);

			// An empty reply array makes getJSONObject(0) throw, and that exception is wrapped
			// like any other parse failure.
			JSONObject responseObject = jsonResponse.getJSONObject(0);

			if (!responseObject.has("success")) {
				throw new PhaException(String.format("Error setting the %s!", propertyName));
			}

		} catch (Exception ex) {

			SupportLogger.w(TAG, ex);

			if (ex instanceof PhaException) {
				throw (PhaException) ex;
			} else {
				throw new PhaException(ex);
			}
		}
	}


	/**
	 * Set bridge proxy port
	 */
	public void setProxyPort(int portNumber) throws PhaException {

		try {
			String url = String.format("http://%s:%s/api/%s/config", mAddress, mPort, mUsername);

			// Example: port 8080 gives the body {"proxyport":8080}.
			String body = String.format("{\"proxyport\":%d}", portNumber);

			String response = mRest.put(url, body);

			if (response == null) {
				throw new PhaException("Response is empty!");
			}

			JSONArray jsonResponse = new JSONArray(response);

			JSONObject responseObject = jsonResponse.getJSONObject(0);

			if (!responseObject.has("success")) {
				throw new PhaException("Error setting the proxy port!");
			}

		} catch (Exception ex) {

			SupportLogger.w(TAG, ex);

			if (ex instanceof PhaException) {
				throw (PhaException) ex;
			} else {
				throw new PhaException(ex);
			}
		}
	}


	/**
	 * Set bridge name
	 */
	public void setBridgeName(String name) throws PhaException {

		// quote adds the surrounding quotes and escapes special characters, so a name that
		// contains a quote character still forms valid JSON.
		setBridgeProperty("name", JSONObject.quote(name));
	}


	/**
	 * Start the bridge software update
	 */
	public void startBridgeUpdate() throws PhaException {

		try {
			String url = String.format("http://%s:%s/api/%s/config", mAddress, mPort, mUsername);

			String body = String.format("{\"swupdate\":{\"updatestate\":3}}");

			String response = mRest.put(url, body);

			if (response == null) {
				throw new PhaException("Response is empty!");
			}

			JSONArray jsonResponse = new JSONArray(response);

			JSONObject responseObject = jsonResponse.getJSONObject(0);

			if (!responseObject.has("success")) {
				throw new PhaException(String.format("Error starting the bridge update!"));
			}

		} catch (Exception ex) {

			SupportLogger.w(TAG, ex);

			if (ex instanceof PhaException) {
				throw (PhaException) ex;
			} else {
				throw new PhaException(ex);
			}
		}
	}


	/**
	 * Remove the user secret from the whitelist
	 */
	public void deleteUserFromWhitelist(String userSecret) throws PhaException {

		try {
			// Deletes the whitelist entry keyed by userSecret, using a path under this object's
			// own mUsername.
			String url = String.format("http://%s:%s/api/%s/config/whitelist/%s", mAddress, mPort, mUsername, userSecret);

			String response = mRest.delete(url);

			if (response == null) {
				throw new PhaException("Response is empty!");
			}

			JSONArray jsonResponse = new JSONArray(response);

			// A first element without "success", such as an error entry, fails too.
			if (!jsonResponse.getJSONObject(0).has("success")) {
				throw new PhaException("Error deleting the user from the whitelist!");
			}

		} catch (Exception ex) {

			SupportLogger.w(TAG, ex);

			if (ex instanceof PhaException) {
				throw (PhaException) ex;
			} else {
				throw new PhaException(ex);
			}
		}
	}


	public void getFullState() {

	}

}
