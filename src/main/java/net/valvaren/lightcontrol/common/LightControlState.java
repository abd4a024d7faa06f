package net.valvaren.lightcontrol.common;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

//! Represents internal application state
public class LightControlState {

	//region Members

	//! Flag indicating whether the moods are generated
	boolean mIsDefaultMoodsGenerated = false;

	//! Flag indicating whether the predefined states are generated
	boolean mIsPredefinedStatesGenerated = false;

	//! Flag indicating whether the settings are generated
	boolean mIsSettingsGenerated = false;

	//! The latest installed version of the application
	String mInstalledVersion = "";

	//! Flag indicating whether this device is in the same wi-fi network as the bridge
	boolean mIsActiveConnectionLocal = true;

	//endregion

	//region Members - Keys

	static final String TAG = LightControlState.class.getSimpleName();

	/** Light state Keys **/
	static final String KEY_MOODS_GENERATED          = "moods_generated";
	/**
	 * These keys are the stored format. Changing one makes an older saved state read as defaults.
	 */
	static final String KEY_PREDEFINED_STATES_GENERATED = "predefined_states_generated";
	static final String KEY_SETTINGS_GENERATED       = "settings_generated";
	static final String KEY_INSTALLED_VERSION        = "inst_ver";
	static final String KEY_IS_ACTIVE_CONNECTION_LOCAL = "act_con_local";

	//endregion

	//region Public Interface

	/**
	 * Check whether the moods are generated
	 */
	public boolean isDefeaultMoodsGenerated() {
		return mIsDefaultMoodsGenerated;
	}

	/**
	 * Set whether the moods are generated
	 */
	public void setIsDefaultMoodsGenerated(boolean is) {
		mIsDefaultMoodsGenerated = is;
	}

	/**
	 * Check whether the predefined states are generated
	 */
	public boolean isPredefinedStatesGenerated() {
		return mIsPredefinedStatesGenerated;
	}

	/**
	 * Set whether the predefined states are generated
	 */
	public void setIsPredefinedStatesGenerated(boolean is) {
		mIsPredefinedStatesGenerated = is;
	}
	/**
	 * Check whether the application default settings are generated
	 */
	public boolean isSettingsGenerated() {
		return mIsSettingsGenerated;
	}

	/**
	 * Set whether the application default settings are generated
	 */
	public void setIsSettingsGenerated(boolean is) {
		mIsSettingsGenerated = is;
	}

	/**
	 * Getter for the current installed application version.
	 */
	public String getInstalledVersion() {
		return mInstalledVersion;
	}

	/**
	 * Setter for the current installed application version.
	 * @param version new installed application version
	 */
	public void setInstalledVersion(String version) {
		mInstalledVersion = version;
	}

	/**
	 * Gets the flag indicating whether this device is in the same wi-fi network.
	 * @return The flag indicating whether this device is in the same wi-fi network
	 */
	public boolean isActiveConnectionLocal() {
		return mIsActiveConnectionLocal;
	}

	/**
	 * Sets the flag indicating whether this device is in the same wi-fi network.
	 * @param isLocal TRUE, if the device is in the same wi-fi network, FALSE otherwise
	 */
	public void setIsActiveConnectionLocal(boolean isLocal) {
		mIsActiveConnectionLocal = isLocal;
	}

	/**
	 * Get json object with light state
	 */
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try {
			json.put(KEY_MOODS_GENERATED, mIsDefaultMoodsGenerated);
			json.put(KEY_PREDEFINED_STATES_GENERATED, mIsPredefinedStatesGenerated);
			json.put(KEY_SETTINGS_GENERATED, mIsSettingsGenerated);
			json.put(KEY_INSTALLED_VERSION, mInstalledVersion);
			// Fields are written in order inside one try block. If one put throws, the fields
			// after it are left out of the returned object.
			json.put(KEY_IS_ACTIVE_CONNECTION_LOCAL, mIsActiveConnectionLocal);
		} catch (JSONException e) {
			Log.w(TAG, e);
		}

		return json;
	}

	/**
	 * Fill light state from json
	 * @param json the json object to read from
	 */
	public void fromJSON(JSONObject json) {
		// optBoolean gives false for a missing or non-boolean key.
		mIsDefaultMoodsGenerated = json.optBoolean(KEY_MOODS_GENERATED);
		mIsPredefinedStatesGenerated = json.optBoolean(KEY_PREDEFINED_STATES_GENERATED);
		mIsSettingsGenerated = json.optBoolean(KEY_SETTINGS_GENERATED);
		// A missing version reads as "".
		mInstalledVersion = json.optString(KEY_INSTALLED_VERSION);
		// A missing key keeps the field's default of true, so older saved data stays local.
		mIsActiveConnectionLocal = json.optBoolean(KEY_IS_ACTIVE_CONNECTION_LOCAL, true);
	}

	//endregion
}
