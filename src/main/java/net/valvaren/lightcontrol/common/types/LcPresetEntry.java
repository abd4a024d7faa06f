/*
 * Describes one preset entry: a mood id, an element index, a brightness and a group flag. Several
 * constructors cover common combinations of these fields, and toJSON and fromJSON convert the
 * entry to and from a flat JSON object. The element index is stored under the key "lightindex"
 * rather than a key matching its field name.
 */
package net.valvaren.lightcontrol.common.types;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class LcPresetEntry {

    static final String KEY_MOOD_ID = "moodid";
    static final String KEY_ELEMENT_INDEX = "lightindex";
    static final String KEY_BRIGHTNESS = "brightness";
    static final String KEY_IS_GROUP = "isgroup";

    String mMoodId;
    int mElementIndex;
    int mBrightness;
    boolean mIsGroup;

    public String getMoodId() {
        return mMoodId;
    }

    public void setMoodId(String value) {
        mMoodId = value;
    }

    public int getElementIndex() {
        return mElementIndex;
    }

    public void setElementIndex(int value) {
        mElementIndex = value;
    }

    public int getBrightness() {
        return mBrightness;
    }

    public void setBrightness(int value) {
        mBrightness = value;
    }

    public boolean isGroup() {
        return mIsGroup;
    }

    public void setIsGroup(boolean value) {
        mIsGroup = value;
    }

    /**
     * Every field starts unset: an empty mood id, index 0, brightness 0 and not a group; calling
     * fromJSON on an empty object yields these same values.
     */
    public LcPresetEntry() {
        mMoodId = "";
        mElementIndex = 0;
        mBrightness = 0;
        mIsGroup = false;
    }

    public LcPresetEntry(boolean isGroup) {
        mMoodId = "";
        mElementIndex = 0;
        mBrightness = 0;
        mIsGroup = isGroup;
    }

    public LcPresetEntry(int brightness, boolean isGroup) {
        mMoodId = "";
        mElementIndex = 0;
        mBrightness = brightness;
        mIsGroup = isGroup;
    }

    /**
     * Unlike the other mood-id constructors, this one sets brightness to 254 instead of taking it
     * as an argument.
     */
    public LcPresetEntry(String moodId, int elementIndex) {
        mMoodId = moodId;
        mElementIndex = elementIndex;
        mBrightness = 254;
        mIsGroup = false;
    }

    public LcPresetEntry(String moodId, int elementIndex, int brightness) {
        mMoodId = moodId;
        mElementIndex = elementIndex;
        mBrightness = brightness;
        mIsGroup = false;
    }

    public LcPresetEntry(String moodId, int elementIndex, int brightness, boolean isGroup) {
        mMoodId = moodId;
        mElementIndex = elementIndex;
        mBrightness = brightness;
        mIsGroup = isGroup;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();

        try {
            json.put(KEY_MOOD_ID, mMoodId);
            json.put(KEY_ELEMENT_INDEX, mElementIndex);
            json.put(KEY_BRIGHTNESS, mBrightness);
            json.put(KEY_IS_GROUP, mIsGroup);
        } catch (JSONException ex) {
            // On a put failure the warning is logged and the keys already written are returned.
            Log.w("toJSON", ex);
        }

        return json;
    }

    /**
     * Each missing key falls back to the org.json opt defaults ("", 0, false), matching the
     * no-argument constructor; a value of the wrong type also falls back instead of throwing.
     */
    public void fromJSON(JSONObject json) {
        mMoodId = json.optString(KEY_MOOD_ID);
        mElementIndex = json.optInt(KEY_ELEMENT_INDEX);
        mBrightness = json.optInt(KEY_BRIGHTNESS);
        mIsGroup = json.optBoolean(KEY_IS_GROUP);
    }
}
