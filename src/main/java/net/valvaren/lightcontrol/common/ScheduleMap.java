/*
 * Rebuilds the map from a JSON array and keys each parsed HueSchedule by its id; an element that
 * throws JSONException is logged and skipped.
 */
package net.valvaren.lightcontrol.common;

import net.valvaren.lib.android.log.SupportLogger;
import net.valvaren.philips.hue.common.types.HueSchedule;

import org.json.JSONArray;
import org.json.JSONException;

public class ScheduleMap extends MapBase<String,HueSchedule> {
	/** TAG for logging */
	private static final String TAG = ScheduleMap.class.getSimpleName();
	
	@Override
	public void fromJSONArray(JSONArray json) {
		mMap.clear();
		for (int i = 0; i < json.length(); i++)
		{
			HueSchedule item = new HueSchedule();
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
