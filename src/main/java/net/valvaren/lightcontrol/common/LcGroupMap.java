/*
 * Rebuilds the map from a JSON array of group objects, keying each parsed LcGroup by its ID.
 */
package net.valvaren.lightcontrol.common;

import net.valvaren.lib.android.log.SupportLogger;
import net.valvaren.lightcontrol.common.types.LcGroup;

import org.json.JSONArray;
import org.json.JSONException;

public class LcGroupMap extends MapBase<String, LcGroup> {

	private static final String TAG = LcGroupMap.class.getSimpleName();

	@Override
	public void fromJSONArray(JSONArray json) {
		// Old entries go first. An element that isn't an object or throws JSONException is logged
		// and skipped, and a repeated ID keeps the later group.
		mMap.clear();

		for (int aIdx = 0; aIdx < json.length(); aIdx++ ) {
			LcGroup lcGroup = new LcGroup();
			try {
				lcGroup.fromJSON(json.getJSONObject(aIdx));
				mMap.put(lcGroup.getId(), lcGroup);
			} catch (JSONException e) {
				SupportLogger.w(TAG, e);
			}
		}
	}

}
