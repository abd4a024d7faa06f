/*
 * Pairs an integer icon id with an integer resource id and converts the pair to and from a JSON
 * object with keys id and resource_id; both start at zero, and fromJSON reads a missing or
 * non-numeric value as zero.
 */
package net.valvaren.lightcontrol.common.types;

import net.valvaren.collection.JsonArrayEntryBase;

import org.json.JSONException;
import org.json.JSONObject;

public class LcIcon extends JsonArrayEntryBase {
    static final String KEY_ID = "id";
    static final String KEY_RESOURCE_ID = "resource_id";

    int mId;
    int mResourceId;

    public LcIcon() {
        mId = 0;
        mResourceId = 0;
    }

    public int getId() {
        return mId;
    }
    public void setId(int value) {
        mId = value;
    }

    public int getResourceId() {
        return mResourceId;
    }
    public void setResourceId(int value) {
        mResourceId = value;
    }

    public void fromJSON(JSONObject json) {
        mId = json.optInt(KEY_ID);
        mResourceId = json.optInt(KEY_RESOURCE_ID);
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();

        try {
            json.put(KEY_ID, mId);
            json.put(KEY_RESOURCE_ID, mResourceId);
        } catch (JSONException ex) {
        }

        // A JSONException from put is swallowed, returning the object built so far.
        return json;
    }
}
