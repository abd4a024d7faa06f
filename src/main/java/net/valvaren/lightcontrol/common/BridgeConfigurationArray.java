/*
 * Rebuilds the list of stored bridge settings from a JSON array, in input order; an element that
 * is not a JSON object is logged and skipped.
 */
package net.valvaren.lightcontrol.common;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stored bridge connection settings, kept in JSON order.
 */
public class BridgeConfigurationArray extends ArrayBase<BridgeConfiguration> {
	/** TAG for logging */
	static final String TAG = BridgeConfigurationArray.class.getSimpleName();

	@Override
	public void fromJSONArray(JSONArray json) {
		// Clearing first leaves only parsed entries, never earlier ones.
		array.clear();
		for (int i = 0; i < json.length(); i++) {
			BridgeConfiguration item = new BridgeConfiguration();
			try {
				item.fromJSON(json.getJSONObject(i));
				array.add(item);
			} catch (JSONException ex) {
				Log.w(TAG, ex);
			}
		}
	}
}
