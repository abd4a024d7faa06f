/*
 * Represents a mood: an id, name, icon index, MoodType, looping and system-object flags and an
 * LcTimeSlotSet, with JSON conversion and a copy method. Constructors run init, which sets an
 * empty id and name, icon index 0, the color-mood type and a fresh slot set, then apply their own
 * arguments. fromJSON reads the keys toJSON writes, and also accepts records that carry an istimed
 * flag instead of a type. clone builds a new mood and copies the slots through a JSON round trip.
 */
package net.valvaren.lightcontrol.common.types;

import android.util.Log;

import net.valvaren.collection.JsonArrayEntryBase;
import net.valvaren.lightcontrol.common.enums.MoodType;
import net.valvaren.lightcontrol.common.interfaces.ILcMood;

import org.json.JSONException;
import org.json.JSONObject;

public class LcMood extends JsonArrayEntryBase implements ILcMood {
    static final String TAG = "Mood";

    static final String KEY_ID = "id";
    static final String KEY_NAME = "name";
    static final String KEY_TIME_SLOTS = "timeslots";
    static final String KEY_IS_LOOPING = "islooping";
    static final String KEY_ICON_INDEX = "iconindex";
    static final String KEY_IS_TIMED = "istimed";
    static final String KEY_TYPE = "type";
    static final String KEY_SYSTEM_OBJECT = "sysobj";

    String mId;
    int mIconIndex;
    LcTimeSlotSet mTimeSlots;
    boolean mIsLooping;
    String mName;
    MoodType mType;
    boolean mIsSystemObject;
    /**
     * Only fromJSON sets this, and only when no type is stored; toJSON does not write it.
     */
    boolean mIsTimeMood;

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
        this.mName = value;
    }

    public boolean isLooping() {
        return mIsLooping;
    }

    public void setIsLooping(boolean value) {
        mIsLooping = value;
    }

    public LcTimeSlotSet getTimeSlots() {
        return mTimeSlots;
    }

    public void setTimeSlots(LcTimeSlotSet value) {
        mTimeSlots = value;
    }

    public int getIconIndex() {
        return mIconIndex;
    }

    public void setIconIndex(int value) {
        mIconIndex = value;
    }

    public MoodType getType() {
        return mType;
    }

    public void setType(MoodType value) {
        mType = value;
    }

    public boolean isSystemObject() {
        return mIsSystemObject;
    }

    public void setIsSystemObject(boolean value) {
        mIsSystemObject = value;
    }

    public LcMood() {
        init();
    }

    public LcMood(final String name){
        init();
        mName = name;
    }

    public LcMood(final String name, boolean isTimeMood) {
        init();

        mName = name;
        mType = MoodType.MT_COLOR_MOOD;
    }

    public LcMood(final String name, final String id, boolean isTimeMood) {
        init();

        mName = name;
        mId = id;
        mType = MoodType.MT_COLOR_MOOD;
    }

    private void init() {
        mId = "";
        mIconIndex = 0;
        mName = "";
        mType = MoodType.MT_COLOR_MOOD;
        mTimeSlots = new LcTimeSlotSet();
    }

    public JSONObject toJSON() {
        JSONObject moodJson = new JSONObject();

        try {
            moodJson.put(KEY_ID, mId);
            moodJson.put(KEY_ICON_INDEX, mIconIndex);
            moodJson.put(KEY_NAME, mName);
            // Read back with MoodType.valueOf, so the round trip relies on toString returning the
            // constant name.
            moodJson.put(KEY_TYPE, mType.toString());
            moodJson.put(KEY_IS_LOOPING, mIsLooping);
            moodJson.put(KEY_TIME_SLOTS, mTimeSlots.toJSON());
            moodJson.put(KEY_SYSTEM_OBJECT, mIsSystemObject);
        } catch (JSONException ex) {
            Log.w(TAG, ex);
        }

        return moodJson;
    }

    public void fromJSON(final JSONObject json) {
        // Only JSONException is caught here: a null json throws NullPointerException and an
        // unknown type name throws IllegalArgumentException out to the caller.
        try  {
            mId = json.optString(KEY_ID);
            mIconIndex = json.optInt(KEY_ICON_INDEX);
            mName = json.optString(KEY_NAME);

            String mt = json.optString(KEY_TYPE);
            // Example: {"istimed":true} with no type gives MT_TIMED_MOOD, while {} gives
            // MT_COLOR_MOOD.
            if (!"".equals(mt)) {
                mType = MoodType.valueOf(mt);
            } else {
                // no type stored: derive it from the timed flag
                mIsTimeMood = json.optBoolean(KEY_IS_TIMED);
                if (mIsTimeMood) {
                    mType = MoodType.MT_TIMED_MOOD;
                } else {
                    mType = MoodType.MT_COLOR_MOOD;
                }
            }

            mIsLooping = json.optBoolean(KEY_IS_LOOPING);
            mIsSystemObject = json.optBoolean(KEY_SYSTEM_OBJECT);

            // The current slot set is refilled in place, so a set taken earlier from getTimeSlots
            // sees the new slots; without the key a new empty set replaces it. A timeslots value
            // that is not an object makes getJSONObject throw JSONException, which is logged after
            // all other fields are read.
            if (json.has(KEY_TIME_SLOTS)) {
                mTimeSlots.fromJSON(json.getJSONObject(KEY_TIME_SLOTS));
            } else {
                mTimeSlots = new LcTimeSlotSet();
            }

        } catch (JSONException ex) {
            Log.w(TAG, ex);
        }
    }

    public LcMood clone() throws CloneNotSupportedException {
        // The result of super.clone() is discarded; the copy is built by hand below.
        super.clone();

        // The new mood's init supplies its own slot set, which the JSON round trip below fills.
        LcMood result = new LcMood();
        result.setIconIndex(this.mIconIndex);
        result.setId(this.mId);
        result.setIsLooping(this.mIsLooping);
        result.setName(this.mName);
        // The slot set is copied, so edits to either mood's slots leave the other's alone.
        result.getTimeSlots().fromJSON(this.mTimeSlots.toJSON());
        result.setType(this.mType);
        result.setIsSystemObject(this.mIsSystemObject);

        return result;
    }
}
