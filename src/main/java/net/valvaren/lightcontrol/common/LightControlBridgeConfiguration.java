package net.valvaren.lightcontrol.common;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//! The configuration of a bridge
public class LightControlBridgeConfiguration {

	//region Members

	//! The unique ID of this bridge
	String mId = "";

	//! The IP address or hostname of the bridge
	String mBridgeAddress = "";

	//! Username assigned to this app by the bridge
	String mBridgeUsername = "";

	//! Array of the groups of this bridge
	HueGroupArray mGroupArray = new HueGroupArray();

	//! Array of the moods currently available on the bridge
	MoodArray mMoodArray = new MoodArray();

	//! Array of the presets created on the bridge
	PresetArray mPresetArray = new PresetArray();

	//endregion

	//region Members - Keys

	static final String TAG = LightControlBridgeConfiguration.class.getSimpleName();

	/** Bridge Configuration Keys **/
	static final String KEY_ID               = "id";
	/**
	 * Short keys are the persisted format. Renaming one loses the stored value on the next read.
	 */
	static final String KEY_BRIDGE_ADDRESS   = "ba";
	static final String KEY_BRIDGE_USERNAME  = "bu";
	static final String KEY_GROUP_ARRAY      = "ga";
	static final String KEY_MOOD_ARRAY   = "ma";
	static final String KEY_PRESET_ARRAY = "pa";
	//endregion

	//region Public Interface

	/**
	 * Get json object with light control bridge configuration
	 */
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try {
			// One failing put is logged and the partial object is still returned. The keys after
			// the failing one are then missing.
			json.put(KEY_ID, mId);
			json.put(KEY_BRIDGE_ADDRESS, mBridgeAddress);
			json.put(KEY_BRIDGE_USERNAME, mBridgeUsername);
			json.put(KEY_GROUP_ARRAY, mGroupArray.toJSONArray());
			json.put(KEY_MOOD_ARRAY, mMoodArray.toJSONArray());
			json.put(KEY_PRESET_ARRAY, mPresetArray.toJSONArray());
		} catch (JSONException e) {
			Log.w(TAG, e);
		}

		return json;
	}

	/**
	 * Fill light control bridge configuration from json
	 * @param json the json object to read from
	 */
	public void fromJSON(JSONObject json) {
		// optString yields "" for a missing key, matching the field defaults.
		mId                   = json.optString(KEY_ID);
		mBridgeAddress        = json.optString(KEY_BRIDGE_ADDRESS);
		mBridgeUsername       = json.optString(KEY_BRIDGE_USERNAME);

		// The arrays are cleared even when the key is absent, so a missing array reads as empty
		// rather than keeping old data.
		mGroupArray.clear();
		JSONArray groups = json.optJSONArray(KEY_GROUP_ARRAY);
		if (groups != null) {
			mGroupArray.fromJSONArray(groups);
		}

		mMoodArray.clear();
		JSONArray moods = json.optJSONArray(KEY_MOOD_ARRAY);
		if (moods != null) {
			mMoodArray.fromJSONArray(moods);
		}

		mPresetArray.clear();
		JSONArray presets = json.optJSONArray(KEY_PRESET_ARRAY);
		if (presets != null) {
			mPresetArray.fromJSONArray(presets);
		}
	}

	//endregion
}
