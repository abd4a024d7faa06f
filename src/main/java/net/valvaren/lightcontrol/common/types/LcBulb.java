/*
 * Holds one bulb's id, name, power state, type, color mode, color, color temperature, brightness
 * and a string-to-string extra-info map, and converts it to and from a flat JSON object. toJSON
 * writes every field, storing enums as text and the map as an array of key/value objects; fromJSON
 * reads the same keys back, with empty strings, false, zero or the INVALID bulb type when keys are
 * missing. Both directions share the key constants below, so renaming one changes the format for
 * reads and writes alike.
 */
package net.valvaren.lightcontrol.common.types;

import java.util.HashMap;
import java.util.Map;

import net.valvaren.collection.JsonArrayEntryBase;
import net.valvaren.lightcontrol.common.enums.LcBulbColorMode;
import net.valvaren.lightcontrol.common.enums.LcBulbType;
import net.valvaren.lightcontrol.common.interfaces.ILcBulb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LcBulb extends JsonArrayEntryBase implements ILcBulb {
    static final private String TAG = LcGroup.class.getSimpleName();

    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";

    private static final String KEY_IS_ON = "is_on";

    private static final String KEY_BULB_TYPE = "bulb_type";
    private static final String KEY_COLOR_MODE = "color_mode";
    private static final String KEY_COLOR = "color";
    private static final String KEY_COLOR_TEMP = "ct";
    private static final String KEY_BRIGHTNESS = "bri";

    private static final String KEY_EXTRA_INFO = "extra_info";
    private static final String KEY_KEY = "key";
    private static final String KEY_VALUE = "value";

    private String mId = "";
    private String mName = "";

    private boolean mIsOn = false;

    private LcBulbType mBulbType = LcBulbType.LCBT_INVALID;
    private LcBulbColorMode mColorMode = LcBulbColorMode.LCBCT_INVALID;
    private int mColor = 0;
    private int mColorTemp = 0;
    private int mBrightness = 0;

    /**
     * getExtraInfo hands out this reference and setExtraInfo replaces it, so fromJSON's clear()
     * empties whatever map a caller passed in or kept.
     */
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

    public LcBulbType getType() {
        return mBulbType;
    }

    public void setType(LcBulbType value) {
        mBulbType = value;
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

    public Map<String, String> getExtraInfo() {
        return mExtraInfo;
    }

    public void setExtraInfo(Map<String, String> value) {
        mExtraInfo = value;
    }

    /**
     * Example: id "b1", brightness 80 and extra info {fw=2} become
     * {"id":"b1",...,"bri":80,"extra_info":[{"key":"fw","value":"2"}]}; array order follows
     * HashMap iteration, which is unspecified.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();

        try {
            json.put(KEY_ID, mId);
            json.put(KEY_NAME, mName);

            json.put(KEY_IS_ON, mIsOn);

            // Written with toString and read back with valueOf, so a round trip needs toString to
            // give the constant name; any other non-empty text makes fromJSON throw
            // IllegalArgumentException.
            json.put(KEY_BULB_TYPE, mBulbType.toString());
            json.put(KEY_COLOR_MODE, mColorMode.toString());
            json.put(KEY_COLOR, mColor);
            json.put(KEY_COLOR_TEMP, mColorTemp);
            json.put(KEY_BRIGHTNESS, mBrightness);

            JSONArray ja = new JSONArray();
            for (String key : mExtraInfo.keySet()) {
                JSONObject jo = new JSONObject();
                jo.put(KEY_KEY, key);
                // A null map value makes put drop the "value" key, and fromJSON then reads it back
                // as "".
                jo.put(KEY_VALUE, mExtraInfo.get(key));

                ja.put(jo);
            }

            json.put(KEY_EXTRA_INFO, ja);

        } catch (JSONException ex) {
        }

        // A JSONException from any put is swallowed, returning the object with the fields written
        // before it.
        return json;
    }

    public void fromJSON(JSONObject json) {
        // The opt getters do not throw on missing keys: they give "", false or 0, so a partial
        // record still loads.
        mId = json.optString(KEY_ID);
        mName = json.optString(KEY_NAME);

        mIsOn = json.optBoolean(KEY_IS_ON);

        // A missing key gives the INVALID members; the color mode also takes the short codes.
        mBulbType = LcBulbType.valueOf(json.optString(KEY_BULB_TYPE, LcBulbType.LCBT_INVALID.name()));
        mColorMode = LcBulbColorMode.fromString(json.optString(KEY_COLOR_MODE));
        mColor = json.optInt(KEY_COLOR);
        mColorTemp = json.optInt(KEY_COLOR_TEMP);
        mBrightness = json.optInt(KEY_BRIGHTNESS);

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
