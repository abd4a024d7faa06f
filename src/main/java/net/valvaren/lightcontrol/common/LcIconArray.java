/*
 * Refills an icon list from a JSON array, keeping the elements' order.
 */
package net.valvaren.lightcontrol.common;

import android.util.Log;

import net.valvaren.lightcontrol.common.types.LcIcon;

import org.json.JSONArray;
import org.json.JSONException;

public class LcIconArray extends ArrayBase<LcIcon> {

	@Override
	public void fromJSONArray(JSONArray json) {
		// Entries that fail to parse are skipped, so each later icon moves down one index.
		array.clear();

		for (int aIdx = 0; aIdx < json.length(); aIdx++) {
			LcIcon lcIcon = new LcIcon();
			try {
				lcIcon.fromJSON(json.getJSONObject(aIdx));
				array.add(lcIcon);
			} catch (JSONException e) {
				Log.w("LcIconArray::fromJSON", e);
			}
		}
	}

}
