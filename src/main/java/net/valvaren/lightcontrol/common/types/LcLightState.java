/*
 * Describes one light setting: a Type saying whether it carries color temperature, color, on/off
 * or brightness, the matching values, an icon index and force-on and system-object flags.
 * Constructors and fromJSON all start from init's defaults and then overwrite the fields they are
 * given. equals compares the stored values one by one, and toJSON and fromJSON share the key
 * constants below.
 */
package net.valvaren.lightcontrol.common.types;

import android.util.Log;

import net.valvaren.collection.JsonArrayEntryBase;

import org.json.JSONException;
import org.json.JSONObject;

public class LcLightState extends JsonArrayEntryBase {
    static final String TAG = "LightState";

    /**
     * Marks that no brightness is set; init uses it, and fromJSON falls back to it when brightness
     * is missing, unlike the other numbers, which fall back to 0.
     */
    public static final int INVALID_BRIGHTNESS =  -1;

    private static final String KEY_TYPE = "type";
    private static final String KEY_CT = "ct";
    private static final String KEY_COLOR = "color";
    private static final String KEY_BRIGHTNESS = "brightness";
    private static final String KEY_IS_ON = "ison";
    private static final String KEY_FORCE_ON = "force_on";
    private static final String KEY_SYSTEM_OBJECT = "sysobj";
    private static final String KEY_ICON_INDEX = "iconindex";

    public enum Type {
        LS_COLOR_INVALID,
        LS_COLOR_TEMPERATURE,
        LS_COLOR,
        LS_ON_OFF,
        LS_BRIGHTNESS,
    };

    int  mIconIndex;
    Type mType;
    int  mCT;
    int  mColor;
    boolean mIsOn;
    int  mBrightness;
    boolean mForceOn;
    boolean mIsSystemObject;

    public int getIconIndex() { return mIconIndex; }
    public void setIconIndex(int value) { mIconIndex = value; }

    public Type getType() { return mType; }
    public void setType(Type value) { mType = value; }

    public int getCt() { return mCT; }
    public void setCt(int value) { mCT = value; }

    public int getColor() { return mColor; }
    public void setColor(int value) { mColor = value; }

    public boolean isOn() { return mIsOn; }
    public void setIsOn(boolean value) { mIsOn = value; }

    public int getBrightness() { return mBrightness; }
    public void setBrightness(int value) { mBrightness = value; }

    public boolean getForceOn() { return mForceOn; }
    public void setForceOn(boolean value) { mForceOn = value; }

    public boolean isSystemObject() { return mIsSystemObject; }
    public void setIsSystemObject(boolean value) { mIsSystemObject = value; }

    public LcLightState() {
        init();
    }

    public LcLightState(Type type) {
        init();

        mType = type;
    }

    public LcLightState(Type type, int ct) {
        init();

        mType = type;
        mCT = ct;
    }

    public LcLightState(Type type, boolean on) {
        init();

        mType = type;
        mIsOn = on;
    }

    /**
     * Being final, it cannot be overridden, so every constructor runs this version.
     */
    final void init() {
        mType = Type.LS_COLOR_INVALID;
        // Icon index 5 survives only for objects built here or fromJSON(null); a record without
        // iconindex reads 0.
        mIconIndex = 5;
        mCT = 0;
        mColor = 0;
        mBrightness = INVALID_BRIGHTNESS;
        mIsSystemObject = false;
    }

    /**
     * Overloads rather than overrides equals(Object), so callers holding an Object reference, and
     * collections, do not reach it; a null argument throws NullPointerException. Because &&
     * short-circuits, the getters stop being called after the first mismatch.
     */
    public boolean equals(LcLightState state) {
        boolean result = true;

        result = result && state.getType() == mType;
        result = result && state.getIconIndex() == mIconIndex;
        result = result && state.getCt() == mCT;
        result = result && state.getColor() == mColor;
        result = result && state.getBrightness() == mBrightness;
        result = result && state.isSystemObject() == mIsSystemObject;
        result = result && state.isOn() == mIsOn;

        return result;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();

        try {
            json.put(KEY_ICON_INDEX, mIconIndex);
            json.put(KEY_TYPE, mType.toString());
            json.put(KEY_CT, mCT);
            json.put(KEY_COLOR, mColor);
            json.put(KEY_IS_ON, mIsOn);
            json.put(KEY_BRIGHTNESS, mBrightness);
            json.put(KEY_FORCE_ON, mForceOn);
            json.put(KEY_SYSTEM_OBJECT, mIsSystemObject);
        } catch (JSONException ex) {
            // The exception is logged and the object built so far is still returned.
            Log.w(TAG, ex);
        }

        return json;
    }

    public void fromJSON(JSONObject json) {
        // Resetting first means a null json leaves the defaults in place.
        init();

        if (json != null) {
            mIconIndex = json.optInt(KEY_ICON_INDEX);
            // toString writes this enum's constant names, which valueOf reads back; a missing type
            // gives "" and an unknown one, so valueOf throws IllegalArgumentException out of
            // fromJSON.
            mType    = Type.valueOf(json.optString(KEY_TYPE));
            mCT = json.optInt(KEY_CT);
            mColor   = json.optInt(KEY_COLOR);
            mIsOn   = json.optBoolean(KEY_IS_ON);
            mBrightness = json.optInt(KEY_BRIGHTNESS, INVALID_BRIGHTNESS);
            mForceOn = json.optBoolean(KEY_FORCE_ON);
            mIsSystemObject = json.optBoolean(KEY_SYSTEM_OBJECT);
        }
    }
}
