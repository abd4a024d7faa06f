package net.valvaren.lightcontrol.common;

import net.valvaren.lib.android.log.SupportLogger;
import net.valvaren.philips.hue.common.types.HueGroup;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Groups keyed by their bridge group index. A duplicate index keeps the last one parsed.
 */
public class HueGroupMap extends MapBase<Integer, HueGroup> {

	private static final String TAG = HueGroupMap.class.getSimpleName();

	@Override
	public void fromJSONArray(JSONArray json) {
		// Replaces all contents. Entries that are not objects or fail to parse are logged and
		// skipped.
		mMap.clear();

		for (int aIdx = 0; aIdx < json.length(); aIdx++ ) {
			HueGroup hueGroup = new HueGroup();
			try {
				hueGroup.fromJSON(json.getJSONObject(aIdx));
				// The key is the index read by fromJSON, so the entry's position in the array
				// plays no part.
				mMap.put(hueGroup.getIndex(), hueGroup);
			} catch (JSONException e) {
				SupportLogger.w(TAG, e);
			}
		}
	}

}
