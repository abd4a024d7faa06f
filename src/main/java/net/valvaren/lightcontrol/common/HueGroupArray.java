/*
 * Rebuilds a list of groups from a JSON array in input order; an element that is not a JSON object
 * is logged and skipped. Unlike HueGroupMap, groups sharing an index are all kept.
 */
package net.valvaren.lightcontrol.common;

import android.util.Log;

import net.valvaren.philips.hue.common.types.HueGroup;

import org.json.JSONArray;
import org.json.JSONException;

public class HueGroupArray extends ArrayBase<HueGroup> {
	/** TAG for logging */
	static final String TAG = HueGroupArray.class.getSimpleName();

	@Override
	public void fromJSONArray(JSONArray json) {
		array.clear();
		for (int i = 0; i < json.length(); i++) {
			HueGroup item = new HueGroup();
			try {
				item.fromJSON(json.getJSONObject(i));
				array.add(item);
			} catch (JSONException ex) {
				Log.w(TAG, ex);
			}
		}
	}
}
