/*
 * Holds the four string settings for reaching one bridge and maps them to and from a flat JSON
 * object under fixed keys. toJSON writes every field and fromJSON overwrites every field, so an
 * entry reads back as it was written.
 */
package net.valvaren.lightcontrol.common;

import android.util.Log;

import net.valvaren.collection.JsonArrayEntryBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connection settings of one bridge; every field is "" until set.
 */
public class BridgeConfiguration extends JsonArrayEntryBase {

	static final String TAG = BridgeConfiguration.class.getSimpleName();

	/**
	 * These keys are the stored format; renaming one makes settings saved earlier read back as ""
	 * for that field.
	 */
	private static final String KEY_USERNAME = "username";
	private static final String KEY_LOCAL_ADDRESS = "local_address";
	private static final String KEY_REMOTE_ADDRESS = "remote_address";
	private static final String KEY_REMOTE_PORT = "remote_port";

	private String mUsername = "";
	private String mLocalAddress = "";
	private String mRemoteAddress = "";
	private String mRemotePort = "";

	public String getUsername() {
		return mUsername;
	}

	public void setUsername(String value) {
		mUsername = value;
	}

	public String getLocalAddress() {
		return mLocalAddress;
	}

	public void setLocalAddress(String value) {
		mLocalAddress = value;
	}

	public String getRemoteAddress() {
		return mRemoteAddress;
	}

	public void setRemoteAddress(String value) {
		mRemoteAddress = value;
	}

	public String getRemotePort() {
		return mRemotePort;
	}

	public void setRemotePort(String value) {
		mRemotePort = value;
	}

	@Override
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();

		// On JSONException only a warning is logged, and the object is returned holding whatever
		// was put before the failure.
		try {
			json.put(KEY_USERNAME, mUsername);
			json.put(KEY_LOCAL_ADDRESS, mLocalAddress);
			json.put(KEY_REMOTE_ADDRESS, mRemoteAddress);
			json.put(KEY_REMOTE_PORT, mRemotePort);
		} catch (JSONException ex) {
			Log.w(TAG, ex);
		}

		return json;
	}

	@Override
	public void fromJSON(JSONObject json) {
		// optString gives "" for a missing key and converts non-string values, so a stored number
		// 443 under remote_port reads back as "443".
		mUsername = json.optString(KEY_USERNAME);
		mLocalAddress = json.optString(KEY_LOCAL_ADDRESS);
		mRemoteAddress = json.optString(KEY_REMOTE_ADDRESS);
		mRemotePort = json.optString(KEY_REMOTE_PORT);
	}
}
