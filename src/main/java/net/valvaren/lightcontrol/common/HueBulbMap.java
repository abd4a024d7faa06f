package net.valvaren.lightcontrol.common;

import net.valvaren.lib.android.log.SupportLogger;
import net.valvaren.philips.hue.common.types.HueBulb;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Bulbs keyed by their bridge light index. A later entry with the same index replaces the earlier
 * one.
 */
public class HueBulbMap extends MapBase<Integer, HueBulb> {

	private static final String TAG = HueBulbMap.class.getSimpleName();

	@Override
	public void fromJSONArray(JSONArray json) {
		// The old contents are dropped before parsing. An entry that fails to parse is logged and
		// skipped, and the rest are still read.
		mMap.clear();

		for (int aIdx = 0; aIdx < json.length(); aIdx++ ) {
			// A new bulb per entry, so a failed parse leaves no partial bulb in the map.
			HueBulb hueBulb = new HueBulb();
			try {
				hueBulb.fromJSON(json.getJSONObject(aIdx));
				// The key is read after fromJSON, so it is the parsed index.
				mMap.put(hueBulb.getIndex(), hueBulb);
			} catch (JSONException e) {
				SupportLogger.w(TAG, e);
			}
		}
	}

}
