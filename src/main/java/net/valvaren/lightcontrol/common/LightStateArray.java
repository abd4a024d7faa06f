/*
 * Replaces the list of light states with those parsed from a JSON array, in array order.
 */
package net.valvaren.lightcontrol.common;

import android.util.Log;

import net.valvaren.lightcontrol.common.types.LcLightState;

import org.json.JSONArray;
import org.json.JSONException;

public class LightStateArray extends ArrayBase<LcLightState> {

	static final String TAG = LightStateArray.class.getSimpleName();

	@Override
	public void fromJSONArray(JSONArray json) {
		// Because of this clear, an element that fails to parse leaves only a log warning, and
		// later states shift up to fill its position.
		array.clear();

		for (int aIdx = 0; aIdx < json.length(); aIdx++) {
			LcLightState lcLightState = new LcLightState();
			try {
				lcLightState.fromJSON(json.getJSONObject(aIdx));
				array.add(lcLightState);
			} catch (JSONException e) {
				Log.w(TAG, e);
			}
		}
	}

}
