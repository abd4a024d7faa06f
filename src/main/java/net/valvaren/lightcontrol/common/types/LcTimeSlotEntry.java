/*
 * Pairs a time slice and an effect time with an LcLightEffect and an LcLightState, and converts
 * them to and from JSON. fromJSON checks each key with has and falls back to the field defaults of
 * 0, LE_NONE and a new light state.
 */
package net.valvaren.lightcontrol.common.types;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class LcTimeSlotEntry {

    static final String KEY_TIME_SLICE = "timeslice";
    static final String KEY_EFFECT_TIME = "effecttime";
    static final String KEY_LIGHT_EFFECT = "lighteffect";
    static final String KEY_LIGHT_STATE = "lightstate";

    /**
     * These initial values are the same defaults fromJSON uses for missing keys.
     */
    LcLightEffect mLightEffect = LcLightEffect.LE_NONE;
    LcLightState mLightState = new LcLightState();
    int mTimeSlice = 0;
    int mEffectTime = 0;

    public int getTimeSlice() {
        return mTimeSlice;
    }

    public void setTimeSlice(int value) {
        mTimeSlice = value;
    }

    public int getEffectTime() {
        return mEffectTime;
    }

    public void setEffectTime(int value) {
        this.mEffectTime = value;
    }

    public LcLightEffect getLightEffect() {
        return mLightEffect;
    }

    public void setLightEffect(LcLightEffect value) {
        this.mLightEffect = value;
    }

    public LcLightState getLightState() {
        return mLightState;
    }

    public void setLightState(LcLightState value) { this.mLightState = value; }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();

        try {
            json.put(KEY_TIME_SLICE, mTimeSlice);
            json.put(KEY_EFFECT_TIME, mEffectTime);
            json.put(KEY_LIGHT_EFFECT, mLightEffect.toString());
            json.put(KEY_LIGHT_STATE, mLightState.toJSON());
        } catch (JSONException ex) {
            Log.w("toJSON", ex);
        }

        return json;
    }

    public void fromJSON(JSONObject json) {
        try {
            // Unlike the opt methods, getInt throws JSONException when the value is not a number,
            // which ends the load at that field with earlier fields already changed.
            mTimeSlice = json.has(KEY_TIME_SLICE) ? json.getInt(KEY_TIME_SLICE) : 0;
            mEffectTime = json.has(KEY_EFFECT_TIME) ? json.getInt(KEY_EFFECT_TIME) : 0;
            // The effect name must match an LcLightEffect constant exactly; otherwise valueOf
            // throws IllegalArgumentException, which is not a JSONException and so passes through
            // the catch.
            mLightEffect = json.has(KEY_LIGHT_EFFECT)
                    ? LcLightEffect.valueOf(json.getString(KEY_LIGHT_EFFECT))
                    : LcLightEffect.LE_NONE;
            // A present state is loaded into the existing object, so references from getLightState
            // stay current; a missing one swaps in a new object that those references will not
            // see.
            if (json.has(KEY_LIGHT_STATE))
                mLightState.fromJSON(json.getJSONObject(KEY_LIGHT_STATE));
            else
                mLightState = new LcLightState();
        } catch (JSONException ex) {
            Log.w("fromJSON", ex);
        }
    }
}
