/*
 * Rebuilds the map from a JSON array of bulb objects, keying each parsed LcBulb by its ID.
 */
package net.valvaren.lightcontrol.common;

import net.valvaren.lib.android.log.SupportLogger;
import net.valvaren.lightcontrol.common.types.LcBulb;

import org.json.JSONArray;
import org.json.JSONException;

public class LcBulbMap extends MapBase<String, LcBulb> {

	private static final String TAG = LcBulbMap.class.getSimpleName();

	@Override
	public void fromJSONArray(JSONArray json) {
		// Old entries go first. An element that isn't an object or throws JSONException is logged
		// and skipped, and a repeated ID keeps the later bulb.
		mMap.clear();

		for (int aIdx = 0; aIdx < json.length(); aIdx++ ) {
			LcBulb lcBulb = new LcBulb();
			try {
				lcBulb.fromJSON(json.getJSONObject(aIdx));
				mMap.put(lcBulb.getId(), lcBulb);
			} catch (JSONException e) {
				SupportLogger.w(TAG, e);
			}
		}
	}

}
