/*
 * Rebuilds the map from a JSON array and keys each parsed LcPreset by its id; an element that
 * throws JSONException is logged and skipped.
 */
package net.valvaren.lightcontrol.common;

import net.valvaren.lib.android.log.SupportLogger;
import net.valvaren.lightcontrol.common.types.LcPreset;

import org.json.JSONArray;
import org.json.JSONException;

public class PresetMap extends MapBase<String,LcPreset> {
	/** TAG for logging */
	private static final String TAG = PresetMap.class.getSimpleName();
	
	@Override
	public void fromJSONArray(JSONArray json) {
		mMap.clear();
		for (int i = 0; i < json.length(); i++)
		{
			LcPreset item = new LcPreset();
			try {
				item.fromJSON(json.getJSONObject(i));		
				// A later element with the same id overwrites the earlier one, so duplicates
				// collapse.
				mMap.put(item.getId(), item);
			} catch (JSONException ex) {
				SupportLogger.w(TAG, ex);
			}
		}
	}
}
