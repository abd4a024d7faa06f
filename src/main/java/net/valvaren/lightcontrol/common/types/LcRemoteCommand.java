/*
 * Describes a command aimed at a target named either by string id or by numeric index, with a
 * CommandType and a light state, and converts it to and from flat JSON. Every constructor first
 * calls init, so any field it does not take starts as an empty id, index 0, RC_INVALID and a new
 * LcLightState. toJSON writes the command type by its enum name and fromJSON parses that name
 * back.
 */
package net.valvaren.lightcontrol.common.types;

import org.json.JSONException;
import org.json.JSONObject;

public class LcRemoteCommand {

    private static final String KEY_OBJECT_ID = "object_id";
    private static final String TAG = LcRemoteCommand.class.getSimpleName();
    private static final String KEY_OBJECT_INDEX = "object_index";
    private static final String KEY_COMMAND_TYPE = "command_type";
    private static final String KEY_LIGHT_STATE = "light_state";


    private String mObjectId;

    private int mObjectIndex;

    private CommandType mCommandType;
    private LcLightState mLightState;

    public String getObjectId() { return mObjectId; }

    public void setObjectId(String value) { mObjectId = value; }

    public int getObjectIndex() { return mObjectIndex; }

    public void setObjectIndex(int value) { mObjectIndex = value; }

    public CommandType getCommandType() {
        return mCommandType;
    }

    public void setCommandType(CommandType value) {
        mCommandType = value;
    }

    public LcLightState getLightState() { return mLightState; }

    public void setLightSate(LcLightState value) { mLightState = value; }

    public LcRemoteCommand() {
        init();
    }

    public LcRemoteCommand(CommandType commandType) {
        init();
        mCommandType = commandType;
    }

    public LcRemoteCommand(CommandType commandType, LcLightState lightState) {
        init();
        mCommandType = commandType;
        mLightState = lightState;
    }

    public LcRemoteCommand(CommandType commandType, LcLightState lightState, int objectIndex) {
        init();
        mCommandType = commandType;
        mLightState = lightState;
        mObjectIndex = objectIndex;
    }

    public LcRemoteCommand(CommandType commandType, LcLightState lightState, String objectId) {
        init();
        mCommandType = commandType;
        mLightState = lightState;
        mObjectId = objectId;
    }

    public LcRemoteCommand(CommandType commandType, String objectId) {
        init();
        mCommandType = commandType;
        mObjectId = objectId;
    }

    /**
     * Gives every constructor the same defaults, so a newly built command always has a light state
     * for fromJSON and toJSON to use.
     */
    private void init() {
        mObjectId = "";
        mObjectIndex = 0;
        mCommandType = CommandType.RC_INVALID;
        mLightState = new LcLightState();
    }

    public void fromJSON(JSONObject json) {
        mObjectId = json.optString(KEY_OBJECT_ID);
        mObjectIndex = json.optInt(KEY_OBJECT_INDEX);
        String commandType = json.optString(KEY_COMMAND_TYPE);
        // The stored text must be one of the CommandType names, for example "RC_GROUP"; a missing
        // key gives "" and valueOf then throws IllegalArgumentException.
        mCommandType = CommandType.valueOf(commandType);
        JSONObject ls = json.optJSONObject(KEY_LIGHT_STATE);
        // Loads into the existing light state object rather than replacing it, so references
        // obtained from getLightState see the new values.
        mLightState.fromJSON(ls);
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();

        try {
            json.put(KEY_OBJECT_ID, mObjectId);
            json.put(KEY_OBJECT_INDEX, mObjectIndex);
            // toString of an enum constant is its name, which is what valueOf in fromJSON expects
            // back.
            json.put(KEY_COMMAND_TYPE, mCommandType.toString());
            json.put(KEY_LIGHT_STATE, mLightState.toJSON());
        } catch (JSONException e) {
        }

        return json;
    }

    public enum CommandType {
        /**
         * Value set by init before any command type is given.
         */
        RC_INVALID,
        RC_BULB,
        RC_GROUP,
        RC_PRESET,
        RC_ALL
    }
}
