/*
 * Rebuilds the list from JSON: the inherited array is emptied, each element is parsed into a new
 * HueSchedule, and any element that throws JSONException is logged and left out.
 */
package net.valvaren.lightcontrol.common;

import android.util.Log;

import net.valvaren.philips.hue.common.types.HueSchedule;

import org.json.JSONArray;
import org.json.JSONException;

public class ScheduleArray extends ArrayBase<HueSchedule> {
	/** TAG for logging */
	static final String TAG = ScheduleArray.class.getSimpleName();

	@Override
	public void fromJSONArray(JSONArray json) {
		array.clear();
		for (int i = 0; i < json.length(); i++) {
			HueSchedule item = new HueSchedule();
			try {
				item.fromJSON(json.getJSONObject(i));
				array.add(item);
			} catch (JSONException ex) {
				Log.w(TAG, ex);
			}
		}
	}
}
