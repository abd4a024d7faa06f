/*
 * Holds one light group's state and converts it to and from the bridge's JSON. fromJSON reads the
 * state fields from a nested "action" object or, when that is absent, from the top level, then
 * reads the light ids, name and index. toJSON writes the full state back under "action", while
 * toJSONForCreate writes only the lights, as strings, and the name. Light ids are read from
 * strings or numbers and kept as ints. JSON errors are logged with the class tag and swallowed, so
 * callers get a partly filled object or document rather than an exception.
 */
package net.valvaren.philips.hue.common.types;

import android.util.Log;

import net.valvaren.collection.JsonArrayEntryBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HueGroup extends JsonArrayEntryBase{

    private final static String TAG = HueGroup.class.getSimpleName();

    // Tags for json object
    private static final String KEY_ACTION = "action";
    private static final String KEY_COLOR_MODE = "colormode";
    private static final String KEY_CT = "ct";
    private static final String KEY_XY = "xy";
    private static final String KEY_HUE = "hue";
    private static final String KEY_SAT = "sat";
    private static final String KEY_EFFECT = "effect";
    private static final String KEY_BRI = "bri";
    private static final String KEY_ON = "on";
    private static final String KEY_LIGHTS = "lights";
    private static final String KEY_NAME = "name";
    private static final String KEY_INDEX = "index";

    /**
     * The on/off state of the group.
     * On=true, Off=false
     */
    private boolean mOn;

    /**
     * The hue of the group.
     */
    private int mHue;

    /**
     * The brightness of the group.
     */
    private int mBrightness;
    
    /**
     * The saturation of the group.
     */
    private int mSat;
    
    /**
     * The colour temperature of the group.
     */
    private int mCt;
    
    
    /**
     * The x,y colour coordinates.
     */
    private float mX;
    private float mY;
    
    /**
     * The effect of the group.
     */
    private String mEffect;

    /**
     * This string represents the color mode of the group.
     */
    private String mColorMode;

    /**
     * Light ids as parsed from the "lights" array; an entry whose text is not an integer stays 0
     * after fromJSON.
     */
    private int[] mLights;
    
    /**
     * A human readable name for the group.
     */
    private String mName;

    private int mIndex;

	/**
	 * The defaults give an off group in "xy" colour mode with an empty light list, so toJSON on a
	 * fresh object writes every key with a non-null value.
	 */
	public HueGroup() {
        mOn = false;
        mHue = 0;
        mEffect = "";
        mBrightness = 0;
        mSat = 0;
        mCt = 0;
        mColorMode = "xy";

        mX = 0.0f;
        mY = 0.0f;

        mLights = new int[0];
        mName = "";
        mIndex = 0;
	}
	
	
	public boolean getOn() {
		return mOn;
	}

	public void setOn(boolean value) {
		mOn = value;
	}
	
	public int getHue() {
		return mHue;
	}

	public void setHue(int value) {
		mHue = value;
	}
	
	public String getEffect() {
		return mEffect;
	}

	public void setEffect(String value) {
		mEffect = value;
	}
	
	public int getBrightness() {
		return mBrightness;
	}

	public void setBrightness(int value) {
		mBrightness = value;
	}
	
	public int getSat() {
		return mSat;
	}

	public void setSat(int value) {
		mSat = value;
	}
	
	public int getCt() {
		return mCt;
	}

	public void setCt(int value) {
		mCt = value;
	}
	
	public float getX() { return mX; }
	public void setX(float value) { mX = value; }
	
	public float getY() { return mY; }
	public void setY(float value) { mY = value; }
	
	public String getColorMode() {
		return mColorMode;
	}

	public void setColorMode(String value) {
		mColorMode = value;
	}
	
	/**
	 * Returns the internal array itself, so a caller's edits to it change this group.
	 */
	public int[] getLights() {
		return mLights;
	}

	public void setLights(int[] value) {
		mLights = value;
	}
	
	
	public String getName() {
		return mName;
	}

	public void setName(String value) {
		mName = value;
	}
	
	public int getIndex() {
		return mIndex;
	}

	public void setIndex(int value) {
		mIndex = value;
	}
	
	
	/* (non-Javadoc)
	 * @see net.valvaren.collection.JsonArrayEntryBase#fromJSON(org.json.JSONObject)
	 */
	@Override
	public void fromJSON(JSONObject jsonObject){
		try {
			// optJSONObject returns null when "action" is missing or is not an object, which
			// selects the flat layout in the else branch.
			JSONObject actionObject = jsonObject.optJSONObject(KEY_ACTION);
	        
	        if(actionObject != null){
	            
	            // The opt getters fall back to false, 0 or an empty string for missing keys, so an
	            // absent field resets the previous value rather than keeping it.
	            mOn = actionObject.optBoolean(KEY_ON);
	            mHue = actionObject.optInt(KEY_HUE);
	            mEffect = actionObject.optString(KEY_EFFECT);
	            mBrightness = actionObject.optInt(KEY_BRI);
	            mSat = actionObject.optInt(KEY_SAT);
	            mCt = actionObject.optInt(KEY_CT);
	            mColorMode = actionObject.optString(KEY_COLOR_MODE);
	        
	            // getString also accepts numeric entries, turning 0.5 into "0.5" before
	            // parseFloat. An entry that does not parse becomes 0, while an array shorter than
	            // two throws JSONException and ends the whole parse.
	            if(actionObject.has(KEY_XY)) {
					JSONArray fractionalXy = actionObject.getJSONArray(KEY_XY);

					mX = parseFloat(fractionalXy.getString(0), 0f);
					mY = parseFloat(fractionalXy.getString(1), 0f);
				} else {
					mX = 0;
					mY = 0;
				}
	        } else {
	            // Flat layout: the same fields are read from the top level, except the colour
	            // mode, which keeps its previous value.
	            mOn = jsonObject.optBoolean(KEY_ON);
	            mHue = jsonObject.optInt(KEY_HUE);
	            mEffect = jsonObject.optString(KEY_EFFECT);
	            mBrightness = jsonObject.optInt(KEY_BRI);
	            mSat = jsonObject.optInt(KEY_SAT);
	            mCt = jsonObject.optInt(KEY_CT);

	            if(jsonObject.has(KEY_XY)) {
					JSONArray fractionalXy = jsonObject.getJSONArray(KEY_XY);

					mX = parseFloat(fractionalXy.getString(0), 0f);
					mY = parseFloat(fractionalXy.getString(1), 0f);
				} else {
					mX = 0;
					mY = 0;
				}
	        }

			// getJSONArray throws when "lights" is missing, so control jumps to the catch below
			// and the name and index keep their previous values.
			JSONArray lightsArray = jsonObject.getJSONArray(KEY_LIGHTS);
			
			mLights = new int[lightsArray.length()];
			// Example: ["1","x","4"] gives {1, 0, 4}; the bad entry is logged and its slot keeps
			// the array default of 0.
			for(int i=0; i < lightsArray.length(); i++) {
				try {
					mLights[i] = Integer.parseInt(lightsArray.getString(i));
				} catch (NumberFormatException ex) {
					Log.w(TAG, ex);
				}
			}
			
			mName = jsonObject.optString(KEY_NAME);
			mIndex = jsonObject.optInt(KEY_INDEX);
		
		} catch (JSONException ex) {
			Log.w(TAG, ex);
		}
	}
	
	
	/* (non-Javadoc)
	 * @see net.valvaren.collection.JsonArrayEntryBase#toJSON()
	 */
	@Override
	public JSONObject toJSON() {

		JSONObject jsonObject = new JSONObject();

		try {
			JSONObject actionObject = new JSONObject();
			actionObject.put(KEY_ON, mOn);
			actionObject.put(KEY_HUE, mHue);
			actionObject.put(KEY_EFFECT, mEffect);
			actionObject.put(KEY_BRI, mBrightness);
			actionObject.put(KEY_SAT, mSat);
			actionObject.put(KEY_CT, mCt);
			
			JSONArray fractionalXy = new JSONArray();
			// Floats are widened to double, so 0.3f is written as 0.30000001192092896 rather than
			// 0.3.
			fractionalXy.put((double)mX);
			fractionalXy.put((double)mY);
			actionObject.put(KEY_XY, fractionalXy);
			
			actionObject.put(KEY_COLOR_MODE, mColorMode);
			
			jsonObject.put(KEY_ACTION, actionObject);
			
			JSONArray lightsArray = new JSONArray();
		    // Lights are written as JSON numbers here, while toJSONForCreate writes them as
		    // strings; fromJSON reads either form.
		    for(int i=0; i<mLights.length; i++){
		    	lightsArray.put(mLights[i]); 
		    }
			jsonObject.put(KEY_LIGHTS, lightsArray);
			
			jsonObject.put(KEY_NAME, mName);
			jsonObject.put(KEY_INDEX, mIndex);
	        
		} catch(JSONException ex) {
			Log.w(TAG, ex);
		}
		
		return jsonObject;
	}
	
	
	/**
	 * Builds the smaller body that holds only the light ids, as strings, and the name; no state
	 * and no index are included.
	 */
	public JSONObject toJSONForCreate(){
		
		JSONObject jsonObject = new JSONObject();
		
		try {			
			JSONArray lightsArray = new JSONArray();
		    for(int i=0; i<mLights.length; i++){
		    	lightsArray.put(Integer.valueOf(mLights[i]).toString()); 
		    }
			jsonObject.put(KEY_LIGHTS, lightsArray);
			
			jsonObject.put(KEY_NAME, mName);
			
		} catch(JSONException ex) {
			Log.w(TAG, ex);
		}
		
		return jsonObject;
	}
	
	
	/**
	 * Returns defaultValue when str is null or not an integer, instead of throwing.
	 */
	private static int parseInt(String str, int defaultValue) {
		
		int result = defaultValue;
		try {
			result = Integer.parseInt(str);
		} catch (NumberFormatException e) {
			// Nothing to do
		}
		
		return result;
	}
	
	/**
	 * Returns defaultValue only on NumberFormatException, when the text is not a number; any other
	 * exception still propagates.
	 */
	private static float parseFloat(String str, float defaultValue) {
		
		float result = defaultValue;
		try {
			result = Float.parseFloat(str);
		} catch (NumberFormatException e) {
			// Nothing to do
		}
		
		return result;
	}
	
}
