/*
 * Holds a named preset (an id, an icon index, a system-object flag and an ordered list of
 * LcPresetEntry items) and converts it to and from a JSONObject. toJSON writes the single-value
 * fields, then each entry's own toJSON into a JSON array in list order. fromJSON reads the fields
 * back and rebuilds the list from fresh entries, so a round trip keeps the entry order. The entry
 * methods pass straight through to the backing ArrayList.
 */
package net.valvaren.lightcontrol.common.types;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;

import net.valvaren.collection.JsonArrayEntryBase;
import net.valvaren.lightcontrol.common.interfaces.ILcPreset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LcPreset extends JsonArrayEntryBase implements ILcPreset {

    static final String KEY_NAME = "name";
    static final String KEY_ID = "id";
    static final String KEY_ICON_INDEX = "iconindex";
    static final String KEY_ARRAY = "array";
    static final String KEY_SYSTEM_OBJECT = "sysobj";

    String mName;
    String mId;
    int mIconIndex;
    boolean mIsSystemObject;
    /**
     * Backing list for the entries; its order is the order written to JSON and restored by
     * fromJSON.
     */
    ArrayList<LcPresetEntry> array = new ArrayList<>();


    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String value) {
        mName = value;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public void setId(String value) {
        mId = value;
    }

    @Override
    public int getIconIndex() {
        return mIconIndex;
    }

    @Override
    public void setIconIndex(int value) {
        mIconIndex = value;
    }

    @Override
    public boolean isSystemObject() {
        return mIsSystemObject;
    }

    @Override
    public void setIsSystemObject(boolean value) {
        mIsSystemObject = value;
    }

    @Override
    public boolean addEntry(LcPresetEntry value) {
        return array.add(value);
    }

    @Override
    public boolean addEntries(Collection<? extends LcPresetEntry> collection) {
        return array.addAll(collection);
    }

    @Override
    public boolean removeEntry(LcPresetEntry value) {
        return array.remove(value);
    }

    @Override
    public LcPresetEntry removeEntry(int index) {
        // Removes by position and shifts later entries down; an index outside 0..size-1 throws
        // IndexOutOfBoundsException from ArrayList.
        return array.remove(index);
    }

    @Override
    public LcPresetEntry getEntry(int index) {
        return array.get(index);
    }

    @Override
    public ArrayList<LcPresetEntry> getArray() {
        return array;
    }

    @Override
    public void clearEntries() {
        array.clear();
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();

        try {
            json.put(KEY_NAME, mName);
            json.put(KEY_ID, mId);
            json.put(KEY_ICON_INDEX, mIconIndex);
            JSONArray ja = new JSONArray();
            for (int i = 0; i < array.size(); i++) {
                    ja.put(array.get(i).toJSON());
            }
            json.put(KEY_ARRAY, ja);
            json.put(KEY_SYSTEM_OBJECT, mIsSystemObject);
        } catch (JSONException ex) {
            // On a put failure the warning is logged and the partly filled object is still
            // returned.
            Log.w("toJSON", ex);
        }

        return json;
    }

    @Override
    public void fromJSON(JSONObject json) {
        // optString, optInt and optBoolean give "", 0 and false for missing keys, so absent fields
        // are reset rather than keeping their old values.
        mName = json.optString(KEY_NAME);
        mId = json.optString(KEY_ID);
        mIconIndex = json.optInt(KEY_ICON_INDEX);
        mIsSystemObject = json.optBoolean(KEY_SYSTEM_OBJECT);
        // Expects the array key to hold a JSON array, since the loop reads its length directly.
        JSONArray ja = json.optJSONArray(KEY_ARRAY);
        // Cleared before loading so fromJSON replaces the entries instead of appending to them.
        array.clear();
        for (int i = 0; i < ja.length(); i++) {
            LcPresetEntry entry = new LcPresetEntry();
            entry.fromJSON(ja.optJSONObject(i));
            array.add(entry);
        }
    }
}
