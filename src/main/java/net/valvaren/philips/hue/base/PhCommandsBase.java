/*
 * Shared base for the bridge command classes, holding JSON key names, dimming step sizes and a
 * check that turns a bridge error reply into an exception. checkResponseForError accepts either a
 * JSON array or a single object. It throws PhaException only when an "error" object is found, and
 * returns quietly for success replies and for text it cannot parse as JSON.
 */
package net.valvaren.philips.hue.base;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhCommandsBase {
    private static final String TAG = PhCommandsBase.class.getSimpleName();
    
    protected final static boolean TEST_MODE = false;
    protected final static int TEST_LIGHTS_COUNT = 30;
    
    //
    // Constants
    //
    
    protected static final String BRIDGE_RESPONSE_NULL_TEXT = "Bridge response is null!";
    
    // keys
    public static final String KEY_SUCCESS = "success";
    public static final String KEY_ERROR = "error";
    public static final String KEY_TYPE = "type";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_ID = "id";
    
    // bulbs dimming
    protected final static int HUE_STEP_BULB = 8;
    /**
     * Bulb step sizes per dimming action; the group counterparts below use larger hue, brightness
     * and colour-temperature steps.
     */
    protected final static int SAT_STEP_BULB = 5;
    protected final static int BRIGTNESS_STEP_BULB = 6;
    protected final static int CT_STEP_BULB = 4;
    protected final static int BRIGHTNESS_STEP_BULB_THRESHOLD_LOW = 2;
    protected final static int BRIGHTNESS_STEP_BULB_THRESHOLD_HIGH = 252;
    
    // groups dimming
    protected final static int HUE_STEP_GROUP = 25;
    protected final static int SAT_STEP_GROUP = 8;
    protected final static int BRIGTNESS_STEP_GROUP = 25;
    protected final static int CT_STEP_GROUP = 25; 
    protected final static int BRIGHTNESS_STEP_GROUP_THRESHOLD_LOW = 2;
    protected final static int BRIGHTNESS_STEP_GROUP_THRESHOLD_HIGH = 252;
    
    //
    // Methods
    //
    
    protected void checkResponseForError(String response) throws PhaException{
        // Example: "[{\"success\":{}}]" sets isArray and returns. "[{\"error\":{\"type\":7}}]"
        // hands the first object to the object check, which throws "Type: 7, Address: ,
        // Description: ".
        boolean isArray = false;
        
        try {
            JSONArray ja = new JSONArray(response);
            
            // Only the first element is inspected; an array whose first entry lacks "success"
            // falls through to the object check with that entry.
            if (ja.getJSONObject(0).has(KEY_SUCCESS))
                isArray = true;
            else
                response = ja.getJSONObject(0).toString();
        } catch (JSONException e) {
            // Reached for non-array text and for an empty array, where getJSONObject(0) fails; the
            // whole response then goes to the object check.
            isArray = false;
        }
        
        if (!isArray) {
            try {
                JSONObject jo = new JSONObject(response);        
            
                if (jo.has(KEY_ERROR)) {
                    JSONObject eo = jo.getJSONObject(KEY_ERROR);
                    
                    PhErrorMessage error = new PhErrorMessage();
                    // A missing type becomes 0, and a missing address or description becomes an
                    // empty string, so the message never holds "null" for these.
                    error.setType(eo.has(KEY_TYPE) ? Integer.parseInt(eo.getString(KEY_TYPE)) : 0);
                    error.setAddress(eo.has(KEY_ADDRESS) ? eo.getString(KEY_ADDRESS) : "");
                    error.setDescription(eo.has(KEY_DESCRIPTION) ? eo.getString(KEY_DESCRIPTION) : "");
                    
                    throw new PhaException(error.toString());
                }
            } catch (JSONException e) {}
        }
    }
}
