/*
 * Holds an id and an ordered list of LcTimeSlotEntry items, converted to a JSON object carrying
 * the id and an array of each entry's JSON. fromJSON replaces the list with fresh entries read in
 * array order.
 */
package net.valvaren.lightcontrol.common.types;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LcTimeSlotSet {

    static final String KEY_ID = "id";
    static final String KEY_ARRAY = "array";

    String mId;

    /**
     * Being final, this stays the same list for the object's lifetime, so the list returned by
     * getAllSlots remains the live one even after fromJSON clears and refills it.
     */
    final ArrayList<LcTimeSlotEntry> array = new ArrayList<>();

    public String getId() {
        return mId;
    }

    public void setId(String value) {
        mId = value;
    }

    public boolean addTimeSlot(LcTimeSlotEntry entry) {
        return array.add(entry);
    }

    public boolean addAll(Collection<? extends LcTimeSlotEntry> collection) {
        return array.addAll(collection);
    }

    public boolean removeTimeSlot(LcTimeSlotEntry entry) {
        return array.remove(entry);
    }

    public LcTimeSlotEntry removeTimeSlot(int index) {
        return array.remove(index);
    }

    public ArrayList<LcTimeSlotEntry> getAllSlots() {
        return array;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();

        try {
            json.put(KEY_ID, mId);
            JSONArray ja = new JSONArray();
            for (int i = 0; i < array.size(); i++)
                ja.put(array.get(i).toJSON());
            json.put(KEY_ARRAY, ja);
        } catch (JSONException ex) {
            Log.w("toJSON", ex);
        }

        return json;
    }

    public void fromJSON(JSONObject json) {
        try {
            // A missing id becomes an empty string rather than null.
            mId = json.has(KEY_ID) ? json.getString(KEY_ID) : "";
            // Clearing first means a failed read leaves only the entries parsed before the error.
            array.clear();
            if (json.has(KEY_ARRAY)) {
                JSONArray ja = json.getJSONArray(KEY_ARRAY);
                for (int i = 0; i < ja.length(); i++) {
                    LcTimeSlotEntry entry = new LcTimeSlotEntry();
                    // getJSONObject throws if an element is not an object, stopping the loop at
                    // that point.
                    entry.fromJSON(ja.getJSONObject(i));
                    array.add(entry);
                }
            }
        } catch (JSONException ex) {
            Log.w("fromJSON", ex);
        }
    }
}
