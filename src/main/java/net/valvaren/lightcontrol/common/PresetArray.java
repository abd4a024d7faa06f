/*
 * Rebuilds the list from JSON: the inherited array is emptied, each element is parsed into a new
 * LcPreset, and any element that throws JSONException is logged and left out.
 */
package net.valvaren.lightcontrol.common;

import android.util.Log;

import net.valvaren.lightcontrol.common.types.LcPreset;

import org.json.JSONArray;
import org.json.JSONException;

public class PresetArray extends ArrayBase<LcPreset> {
	/** TAG for logging */
	static final String TAG = PresetArray.class.getSimpleName();

	@Override
	public void fromJSONArray(JSONArray json) {
		array.clear();
		for (int i = 0; i < json.length(); i++) {
			LcPreset item = new LcPreset();
			try {
				item.fromJSON(json.getJSONObject(i));
				array.add(item);
			} catch (JSONException ex) {
				Log.w(TAG, ex);
			}
		}
	}
}
