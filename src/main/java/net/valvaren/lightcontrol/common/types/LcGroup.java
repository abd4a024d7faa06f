/*
 * Holds one group's id, name, power state, color mode, color, color temperature, brightness, a
 * coherence flag, the ids of its bulbs and a string extra-info map, and converts it to and from a
 * flat JSON object. The layout matches LcBulb's for the shared keys and adds is_coherent and a
 * bulbs array of id strings. toJSON writes every field; fromJSON reads them back with
 * empty-string, false or zero fallbacks, and keeps the current bulb ids and extra info when their
 * arrays are absent. Getters hand out the live array and map, so callers and fromJSON change the
 * same objects.
 */
package net.valvaren.lightcontrol.common.types;

import java.util.HashMap;
import java.util.Map;

import net.valvaren.collection.JsonArrayEntryBase;
import net.valvaren.lightcontrol.common.enums.LcBulbColorMode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LcGroup extends JsonArrayEntryBase {
    static final private String TAG = LcGroup.class.getSimpleName();

    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";

    private static final String KEY_IS_ON = "is_on";

    private static final String KEY_COLOR_MODE = "color_mode";
    private static final String KEY_COLOR = "color";
    private static final String KEY_COLOR_TEMP = "ct";
    private static final String KEY_BRIGHTNESS = "bri";

    private static final String KEY_EXTRA_INFO = "extra_info";
    private static final String KEY_KEY = "key";
    private static final String KEY_VALUE = "value";
    private static final String KEY_BULBS = "bulbs";
    private static final String KEY_IS_COHERENT = "is_coherent";

    private String mId = "";
    private String mName = "";

    private boolean mIsOn = false;

    private LcBulbColorMode mColorMode = LcBulbColorMode.LCBCT_INVALID;
    private int mColor = 0;
    private int mColorTemp = 0;
    private int mBrightness = 0;

    /**
     * New groups start coherent, but fromJSON sets this to false when a record has no is_coherent
     * key.
     */
    private boolean mIsCoherent = true;
    /**
     * Holds bulb ids, not bulb objects; getBulbs returns this array itself, so edits to its
     * elements show up in the next toJSON.
     */
    private String[] mBulbs = new String[0];

    private Map<String, String> mExtraInfo = new HashMap<>();

    public String getId() {
        return mId;
    }

    public void setId(String value) {
        mId = value;
    }

    public String getName() {
        return mName;
    }

    public void setName(String value) {
        mName = value;
    }

    public boolean getIsOn() {
        return mIsOn;
    }

    public void setIsOn(boolean value) {
        mIsOn = value;
    }

    public LcBulbColorMode getColorMode() {
        return mColorMode;
    }

    public void setColorMode(LcBulbColorMode value) {
        mColorMode = value;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int value) {
        mColor = value;
    }

    public int getColorTemp() {
        return mColorTemp;
    }

    public void setColorTemp(int value) {
        mColorTemp = value;
    }

    public int getBrightness() {
        return mBrightness;
    }

    public void setBrightness(int value) {
        mBrightness = value;
    }

    public boolean getIsCoherent() {
        return mIsCoherent;
    }

    public void setIsCoherent(boolean value) {
        mIsCoherent = value;
    }

    public String[] getBulbs() {
        return mBulbs;
    }

    public void setBulbs(String[] value) {
        mBulbs = value;
    }

    public Map<String, String> getExtraInfo() {
        return mExtraInfo;
    }

    public void setExtraInfo(Map<String, String> value) {
        mExtraInfo = value;
    }

    /**
     * Example: a group with bulbs {"b1","b2"} and no extra info writes "bulbs":["b1","b2"] and
     * "extra_info":[].
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();

        try {
            json.put(KEY_ID, mId);
            json.put(KEY_NAME, mName);

            json.put(KEY_IS_ON, mIsOn);

            // Read back through LcBulbColorMode.fromString, which turns a missing or unknown value
            // into LCBCT_INVALID.
            json.put(KEY_COLOR_MODE, mColorMode.toString());
            json.put(KEY_COLOR, mColor);
            json.put(KEY_COLOR_TEMP, mColorTemp);
            json.put(KEY_BRIGHTNESS, mBrightness);

            json.put(KEY_IS_COHERENT, mIsCoherent);

            JSONArray bulbs = new JSONArray();
            for (String b : mBulbs) {
                bulbs.put(b);
            }
            json.put(KEY_BULBS, bulbs);

            JSONArray ja = new JSONArray();
            for (String key : mExtraInfo.keySet()) {
                JSONObject jo = new JSONObject();
                jo.put(KEY_KEY, key);
                jo.put(KEY_VALUE, mExtraInfo.get(key));

                ja.put(jo);
            }

            json.put(KEY_EXTRA_INFO, ja);

        } catch (JSONException ex) {
        }

        // A JSONException from any put is swallowed, so the object is returned with the fields
        // written before it.
        return json;
    }

    public void fromJSON(JSONObject json) {
        // Missing keys give "", false or 0 instead of throwing, so a partial record still loads.
        mId = json.optString(KEY_ID);
        mName = json.optString(KEY_NAME);

        mIsOn = json.optBoolean(KEY_IS_ON);

        // A missing or unknown color_mode gives LCBCT_INVALID; the short codes are read too.
        mColorMode = LcBulbColorMode.fromString(json.optString(KEY_COLOR_MODE));
        mColor = json.optInt(KEY_COLOR);
        mColorTemp = json.optInt(KEY_COLOR_TEMP);
        mBrightness = json.optInt(KEY_BRIGHTNESS);

        mIsCoherent = json.optBoolean(KEY_IS_COHERENT);
        JSONArray bulbs = json.optJSONArray(KEY_BULBS);
        // A missing bulbs array keeps the current ids; a present one replaces them with a new
        // array of the same length, where optString turns non-string entries into text, e.g.
        // ["b1", 7] gives {"b1","7"}.
        if (bulbs != null) {
            int len = bulbs.length();

            mBulbs = new String[len];
            for (int i = 0; i < len; i++) {
                mBulbs[i] = bulbs.optString(i);
            }
        }

        JSONArray ja = json.optJSONArray(KEY_EXTRA_INFO);
        // Without an extra_info array the current map is kept; with one, even empty, it is cleared
        // and refilled.
        if (ja != null) {
            mExtraInfo.clear();

            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.optJSONObject(i);
                // Non-object entries are skipped, an entry lacking "key" is stored under "", and a
                // later duplicate key overwrites the earlier value.
                if (jo != null) {
                    String key = jo.optString(KEY_KEY);
                    String value = jo.optString(KEY_VALUE);

                    mExtraInfo.put(key, value);
                }
            }
        }
    }
}
