/*
 * Holds the state of one lamp and converts it to and from JSON. On flag, brightness, hue,
 * saturation, xy and colour temperature sit under a nested state object; type, name, model,
 * software version and eight point symbols sit at the top level. fromJSON fills the fields, toJSON
 * rebuilds the same layout, and getColor derives an ARGB colour from hue and saturation. The index
 * is kept only in memory.
 */
package net.valvaren.philips.hue.common.types;

import android.graphics.Color;
import android.util.Log;

import net.valvaren.collection.JsonArrayEntryBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HueBulb extends JsonArrayEntryBase {

	public static final String CM_XY = "xy";            // Color mode for X/Y color
	public static final String CM_CT = "ct";            // Color mode for Color Temperature
	public static final String CM_HUE_SAT = "hs";       // Color mode for Hue/Saturation

	private static final String TAG = "HueBulb";

	private static final String KEY_ON = "on";
	private static final String KEY_BRI = "bri";
	private static final String KEY_HUE = "hue";
	private static final String KEY_SAT = "sat";
	private static final String KEY_XY = "xy";
	private static final String KEY_CT = "ct";
	private static final String KEY_ALERT = "alert";
	private static final String KEY_EFFECT = "effect";
	private static final String KEY_COLOR_MODE = "colormode";
	private static final String KEY_REACHABLE = "reachable";
	private static final String KEY_TYPE = "type";
	private static final String KEY_NAME = "name";
	private static final String KEY_MODEL_ID = "modelid";
	private static final String KEY_SW_VERSION = "swversion";
	private static final String KEY_STATE = "state";
	private static final String KEY_POINT_SYMBOL = "pointsymbol";
	private boolean mOn;
	private int mBrightness;
	private int mHue;
	private int mSaturation;
	private float mX;
	private float mY;
	private int mCt; // Color temperature
	private String mAlert = "";
	private String mEffect = "";
	private String mColorMode = "";
	private boolean mReachable;
	private String mType = "";
	private String mName = "";
	private String mModelId = "";
	private String mSwVersion = "";
	/**
	 * Slots 0 to 7 map to JSON keys "1" to "8"; entries stay null until fromJSON fills them.
	 */
	private final String[] mPointSymbols = new String[8];

	// Additional values
	private int mIndex;
	private int mColor;

	public boolean getOn() { return mOn; }

	public void setOn(boolean value) { mOn = value; }

	public int getBrightness() { return mBrightness; }

	public void setBrightness(int value) { mBrightness = value; }

	public int getHue() { return mHue; }

	public void setHue(int value) { mHue = value; }

	public int getSaturation() { return mSaturation; }

	public void setSaturation(int value) { mSaturation = value; }

	public float getX() { return mX; }

	public void setX(float value) { mX = value; }

	public float getY() { return mY; }

	public void setY(float value) { mY = value; }

	public int getCt() { return mCt; }

	public void setCt(int value) { mCt = value; }

	public String getAlert() { return mAlert; }

	public void setAlert(String value) { mAlert = value; }

	public String getEffect() { return mEffect; }

	public void setEffect(String value) { mEffect = value; }

	public String getColorMode() { return mColorMode; }

	public void setColorMode(String value) { mColorMode = value; }

	public boolean getIsReachable() { return mReachable; }

	public void setIsReachable(boolean value) { mReachable = value; }

	public String getName() {
		return mName;
	}

	public void setName(String value) {
		mName = value;
	}

	public int getColor() {
		return fromHueToColor();
	}

	public void setColor(int value) {
		mColor = value;
	}

	public int getIndex() {
		return mIndex;
	}

	public void setIndex(int value) {
		mIndex = value;
	}

	/**
	 * Falls back to defaultVal on any text Integer.parseInt rejects: "254" gives 254, but "abc" or
	 * "1.5" give defaultVal.
	 */
	int parseInt(String number, int defaultVal) {
		try {
			return Integer.parseInt(number);
		} catch (NumberFormatException ex) {
			return defaultVal;
		}
	}


	@Override
	public void fromJSON(JSONObject json) {
		// State fields change only when a state object is present; without one they keep their
		// previous values, while the top-level fields below are always overwritten.
		JSONObject state = json.optJSONObject(KEY_STATE);
		if (state != null) {
			// Values are read through optString and then parsed, so a JSON number 254 or boolean
			// true first becomes the text "254" or "true"; unparseable text yields 0 or false.
			mOn = Boolean.parseBoolean(state.optString(KEY_ON));
			mBrightness = parseInt(state.optString(KEY_BRI), 0);
			mHue = parseInt(state.optString(KEY_HUE), 0);
			mSaturation = parseInt(state.optString(KEY_SAT), 0);
			JSONArray xy = state.optJSONArray(KEY_XY);
			if (xy != null) {
				// The first two array entries become X and Y; without an xy array both are reset
				// to 0.
				mX = Float.parseFloat(xy.optString(0));
				mY = Float.parseFloat(xy.optString(1));
			} else {
				mX = 0;
				mY = 0;
			}
			mCt = parseInt(state.optString(KEY_CT), 0);
			mAlert = state.optString(KEY_ALERT);
			mEffect = state.optString(KEY_EFFECT);
			mColorMode = state.optString(KEY_COLOR_MODE);
			mReachable = state.optBoolean(KEY_REACHABLE);
		}
		mType = json.optString(KEY_TYPE);
		mName = json.optString(KEY_NAME);
		mModelId = json.optString(KEY_MODEL_ID);
		mSwVersion = json.optString(KEY_SW_VERSION);
		JSONObject pointSymbol = json.optJSONObject(KEY_POINT_SYMBOL);
		if (pointSymbol != null) {
			// Keys "1" to "8" fill slots 0 to 7; with no pointsymbol object the previous symbols
			// stay.
			for (int i = 0; i < mPointSymbols.length; i++) {
				mPointSymbols[i] = pointSymbol.optString(Integer.toString(i + 1));
			}
		}

	}

	@Override
	public JSONObject toJSON() {
		// Writes numbers and booleans as native JSON values, which fromJSON's string-based reading
		// accepts back. A JSONException stops the filling, and the partly built object is still
		// returned after a logged warning.
		JSONObject result = new JSONObject();
		JSONObject state = new JSONObject();
		try {
			state.put(KEY_ON, mOn);
			state.put(KEY_BRI, mBrightness);
			state.put(KEY_HUE, mHue);
			state.put(KEY_SAT, mSaturation);
			JSONArray xy = new JSONArray();
			xy.put(mX);
			xy.put(mY);
			state.put(KEY_XY, xy);
			state.put(KEY_CT, mCt);
			state.put(KEY_ALERT, mAlert);
			state.put(KEY_EFFECT, mEffect);
			state.put(KEY_COLOR_MODE, mColorMode);
			state.put(KEY_REACHABLE, mReachable);
			result.put(KEY_STATE, state);
			result.put(KEY_TYPE, mType);
			result.put(KEY_NAME, mName);
			result.put(KEY_MODEL_ID, mModelId);
			result.put(KEY_SW_VERSION, mSwVersion);
			JSONObject pointSymbol = new JSONObject();
			// Slots never filled are null, and JSONObject.put with a null value removes the key,
			// so those symbols are absent from the output.
			for (int i = 0; i < mPointSymbols.length; i++) {
				pointSymbol.put(Integer.toString(i + 1), mPointSymbols[i]);
			}
			result.put(KEY_POINT_SYMBOL, pointSymbol);

		} catch (JSONException ex) {
			Log.w(TAG, ex);
		}
		return result;
	}

	/**
	 * Maps hue onto degrees by dividing by 182 (32768 gives about 180) and saturation onto 0..1 by
	 * dividing by 255, with value fixed at 1, so brightness never affects the result. Example: hue
	 * 0 and saturation 255 give HSV (0, 1, 1), which is opaque red 0xFFFF0000.
	 */
	private int fromHueToColor() {
		float[] hsv = new float[] { mHue / 182.0f, mSaturation / 255.0f, 1 };
		return Color.HSVToColor(hsv);
	}

}
