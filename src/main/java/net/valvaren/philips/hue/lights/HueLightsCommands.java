/*
 * Wraps the lights part of the bridge's HTTP JSON API as calls that block until the reply arrives.
 * Each method builds a URL from the stored address, port and username and sends one GET, PUT, POST
 * or DELETE through the REST client. It then either parses the JSON reply into HueBulb objects or
 * checks the first element of the reply array for an error. getFullLightsInfo chains
 * getLightsArray and getLightFullInfo, so it sends one request for the id list plus one more per
 * light. Failures are logged and reach the caller as PhaException, except per-light failures
 * inside getFullLightsInfo, which are logged and skipped.
 */
package net.valvaren.philips.hue.lights;

import java.util.ArrayList;
import java.util.Iterator;

import net.valvaren.lib.android.log.SupportLogger;
import net.valvaren.philips.hue.base.PhCommandsBase;
import net.valvaren.philips.hue.base.PhaException;
import net.valvaren.philips.hue.common.types.HueBulb;
import net.valvaren.rest.RestClientInterface;
import net.valvaren.rest.RestEasyApi;

import org.json.JSONArray;
import org.json.JSONObject;

public class HueLightsCommands extends PhCommandsBase {
    final private static String TAG = HueLightsCommands.class.getSimpleName();
    /**
     * Created once in the constructor and reused for every request. The write methods turn a null
     * reply from it into a PhaException, while getLightsArray turns a null reply into an empty
     * array.
     */
    protected RestClientInterface mRest;

    // Key words to parse the JSON response for all lights
    private static final String KEY_LAST_SCAN = "lastscan";
    private static final String KEY_NAME = "name";

    /**
     * These three values are put into every URL by String.format without escaping, so they must
     * already be valid URL parts.
     */
    protected String mAddress;
    protected String mPort;
    protected String mUsername;


    public HueLightsCommands(String bridgeAddress, String port, String username) {
        mAddress = bridgeAddress;
        mPort = port;
        mUsername = username;

        // create an instance of the rest library
        mRest = new RestEasyApi();
    }

    /**
     * setIndex runs after fromJSON, so the returned bulb always carries the requested light number
     * as its index, whatever the parse produced.
     */
    public HueBulb getLightFullInfo(int light) throws PhaException {
        // init the HueBulb container
        HueBulb result = new HueBulb();

        String address = String.format("http://%s:%s/api/%s/lights/%d",
                mAddress, mPort, mUsername, light);

        try {
            String response = mRest.get(address);
            JSONObject jObj = new JSONObject(response);

            // Parse JSONObject and initialize the HueBulb object
            result.fromJSON(jObj);

            // set the index of the light
            result.setIndex(light);

            return result;

        } catch (Exception ex) {
            SupportLogger.w(TAG, ex);
            // A PhaException, including one thrown inside the try, is logged and rethrown
            // unchanged. Anything else, such as a JSONException from malformed text, is logged and
            // wrapped, so callers only ever see PhaException. Every method below repeats this
            // pattern.
            if (ex instanceof PhaException) {
                throw (PhaException)ex;
            }
            throw new PhaException(ex);
        }
    }

    /**
     * The reply is one JSON object: the lastscan entry holds the scan time, and every other key is
     * a light number mapped to an object with a name. For example, keys lastscan and 7 give
     * mLastScan from lastscan and one bulb with index 7 and its name.
     */
    public NewLightsResult getNewLights() throws PhaException {
        NewLightsResult result = new NewLightsResult();
        ArrayList<HueBulb> list = new ArrayList<HueBulb>();
        String address = String.format("http://%s:%s/api/%s/lights/new",
                mAddress, mPort, mUsername);

        try {
            String response = mRest.get(address);
            JSONObject jObj = new JSONObject(response);

            // Stays the empty string when the reply has no lastscan key.
            String lastScan = "";

            // Parse JSONObject
            if (jObj.has(KEY_LAST_SCAN)) {
                lastScan = jObj.getString(KEY_LAST_SCAN);
            }

            Iterator<?> iState = jObj.keys();

            // every key other than the scan time is a new light
            while (iState.hasNext()) {
                String key = (String)iState.next();
                // Any other key that is not a decimal number makes parseInt throw. An entry
                // without a name makes getString throw. Either case aborts the whole call with a
                // PhaException instead of skipping that one entry.
                if (!key.equalsIgnoreCase(KEY_LAST_SCAN)) {
                    // create the new HueBulb
                    HueBulb bulb = new HueBulb();
                    // set the bulb index
                    bulb.setIndex(Integer.parseInt(key));
                    // get the JSONOBject which describe the bulb
                    JSONObject jData = jObj.getJSONObject(key);
                    // set the bulb name
                    bulb.setName(jData.getString(KEY_NAME));
                    // add the bulb in the list
                    list.add(bulb);
                }
                // remove the used key
                iState.remove();
            }

            // set the results
            result.mLastScan = lastScan;
            // Bulbs built here only get an index and a name from the reply; fromJSON is not
            // called, so no state fields are filled.
            result.mNewLights = list;

            return result;

        } catch (Exception ex) {
            SupportLogger.w(TAG, ex);
            if (ex instanceof PhaException) {
                throw (PhaException)ex;
            }
            throw new PhaException(ex);
        }
    }

    /**
     * Returns the top-level keys of the lights reply as ids, in the order the JSON key iterator
     * yields them, which is not sorted by this code.
     */
    protected String[] getLightsArray() throws PhaException {
        String address = String.format("http://%s:%s/api/%s/lights",
                mAddress, mPort, mUsername);

        try {
            String response = mRest.get(address);

            // A null reply is treated as no lights rather than an error, unlike the write methods,
            // which throw on null.
            if (response == null) {
                return new String[0];
            }

            SupportLogger.d(TAG, "Lights array response: " + response);

            String[] array;
            JSONObject jObject = new JSONObject(response);

            // The array is sized from length() before iterating, and i advances once per key, so
            // each slot is filled exactly once.
            array = new String[jObject.length()];

            int i = 0;
            for (Iterator<?> iState = jObject.keys(); iState.hasNext();) {
                String key = (String)iState.next();

                array[i] = key;
                iState.remove();
                i++;
            }
            SupportLogger.d(TAG, "Lights count: " + array.length);

            return array;

        } catch (Exception ex) {
            SupportLogger.w(TAG, ex);
            if (ex instanceof PhaException) {
                throw (PhaException)ex;
            }
            throw new PhaException(ex);
        }
    }

    /**
     * Example: if the ids are 1, 2 and 3 and the request for 2 fails, the result holds bulbs 1 and
     * 3, with no error raised. A failure of getLightsArray itself still propagates to the caller.
     */
    public ArrayList<HueBulb> getFullLightsInfo() throws PhaException {
        String[] lightsId = getLightsArray();

        if (lightsId == null || lightsId.length == 0) {
            SupportLogger.w(TAG, "getFullLightsInfo - returns empty array");
            return new ArrayList<HueBulb>();
        }

        // build the array
        ArrayList<HueBulb> al = new ArrayList<HueBulb>(lightsId.length);
        for (String aLightsId : lightsId) {
            try {
                // A non-numeric id also lands in this catch, and only that id is dropped.
                al.add(getLightFullInfo(Integer.parseInt(aLightsId)));

            } catch (Exception ex) {
                SupportLogger.w(TAG, ex);
            }
        }

        return al;
    }

    public void setLightOn(int light, boolean isOn) throws PhaException {
        try {
            String address = String.format("http://%s:%s/api/%s/lights/%d/state",
                    mAddress, mPort, mUsername, light);
            // For example, isOn false sends {"on":false} to the light's state resource.
            String body = String.format("{\"on\":%s}", isOn ? "true" : "false");
            String response = mRest.put(address, body);
            if (response == null) {
                throw new PhaException("Bridge response is null!");
            }

            // verify if the response was successful
            JSONArray jArray = new JSONArray(response);
            // The reply must be a JSON array. Only its first element is passed to
            // checkResponseForError. An empty array makes getJSONObject(0) throw, and that is
            // wrapped into a PhaException.
            JSONObject jObj = jArray.getJSONObject(0);

            checkResponseForError(jObj.toString());

        } catch (Exception ex) {
            SupportLogger.w(TAG, ex);
            if (ex instanceof PhaException) {
                throw (PhaException)ex;
            }
            throw new PhaException(ex);
        }
    }

    public void setLightBrightness(int light, int brightness) throws PhaException {
        try {
            // The light number is formatted with %s here; for an int this gives the same decimal
            // text as %d.
            String address = String.format("http://%s:%s/api/%s/lights/%s/state",
                    mAddress, mPort, mUsername, light);

            // The on flag is derived from brightness. A brightness of 0 or less sends {"on":false,
            // "bri":0} for zero, while 120 sends {"on":true, "bri":120}. The value itself is
            // passed through unclamped.
            String onBodyState = String.format("\"on\":%s", brightness > 0 ? "true" : "false");
            String body = String.format("{%s, \"bri\":%d}", onBodyState, brightness);
            String response = mRest.put(address, body);
            if (response == null) {
                throw new PhaException("Bridge response is null!");
            }

            // verify if the response was successful
            JSONArray jArray = new JSONArray(response);
            JSONObject jObj = jArray.getJSONObject(0);

            checkResponseForError(jObj.toString());

        } catch (Exception ex) {
            SupportLogger.w(TAG, ex);
            if (ex instanceof PhaException) {
                throw (PhaException)ex;
            }
            throw new PhaException(ex);
        }
    }

    public void setLightColorTemperature(int light, int ct) throws PhaException {
        try {
            String address = String.format("http://%s:%s/api/%s/lights/%d/state",
                    mAddress, mPort, mUsername, light);
            // The on flag is fixed to true, so setting a colour temperature also switches the
            // light on; for example, ct 300 sends {"on":true, "ct":300}.
            String body = String.format("{\"on\":%s, \"ct\":%d}", "true", ct);
            String response = mRest.put(address, body);
            if (response == null) {
                throw new PhaException("Bridge response is null!");
            }

            // verify if the response was successful
            JSONArray jArray = new JSONArray(response);
            JSONObject jObj = jArray.getJSONObject(0);

            checkResponseForError(jObj.toString());

        } catch (Exception ex) {
            SupportLogger.w(TAG, ex);
            if (ex instanceof PhaException) {
                throw (PhaException)ex;
            }
            throw new PhaException(ex);
        }
    }

    public void setLightHueSat(int light, int hue, int sat) throws PhaException {
        try {
            String address = String.format("http://%s:%s/api/%s/lights/%d/state",
                    mAddress, mPort, mUsername, light);
            // As with colour temperature, on is always true here, so changing hue and saturation
            // also switches the light on.
            String body = String.format("{\"on\":%s, \"hue\":%d, \"sat\":%d}", "true", hue, sat);
            String response = mRest.put(address, body);
            if (response == null) {
                throw new PhaException("Bridge response is null!");
            }

            // verify if the response was successful
            JSONArray jArray = new JSONArray(response);
            JSONObject jObj = jArray.getJSONObject(0);

            checkResponseForError(jObj.toString());

        } catch (Exception ex) {
            SupportLogger.w(TAG, ex);
            if (ex instanceof PhaException) {
                throw (PhaException)ex;
            }
            throw new PhaException(ex);
        }
    }

    /**
     * Unlike the single-value setters, on comes from the argument and bri is sent as given. So on
     * false with brightness 200 sends both on false and bri 200 in one request.
     */
    public void setLightOnBrigtnessHueSat(int light, boolean on, int brightness, int hue, int sat) throws PhaException {
        try {
            String address = String.format("http://%s:%s/api/%s/lights/%d/state",
                    mAddress, mPort, mUsername, light);
            String body = String.format("{\"on\":%s, \"bri\":%d, \"hue\":%d, \"sat\":%d}",
                    on ? "true" : "false", brightness, hue, sat);
            String response = mRest.put(address, body);
            if (response == null) {
                throw new PhaException("Bridge response is null!");
            }

            // verify if the response was successful
            JSONArray jArray = new JSONArray(response);
            JSONObject jObj = jArray.getJSONObject(0);

            checkResponseForError(jObj.toString());

        } catch (Exception ex) {
            SupportLogger.w(TAG, ex);
            if (ex instanceof PhaException) {
                throw (PhaException)ex;
            }
            throw new PhaException(ex);
        }
    }

    /**
     * Same as the hue/sat combination: on is taken from the argument rather than derived from
     * brightness, and all three values go in one PUT.
     */
    public void setLightOnBrigtnessColorTemperature(int light, boolean on, int brightness, int ct) throws PhaException {
        try {
            String address = String.format("http://%s:%s/api/%s/lights/%d/state",
                    mAddress, mPort, mUsername, light);
            String body = String.format("{\"on\":%s, \"bri\":%d, \"ct\":%d}",
                    on ? "true" : "false", brightness, ct);
            String response = mRest.put(address, body);
            if (response == null) {
                throw new PhaException("Bridge response is null!");
            }

            // verify if the response was successful
            JSONArray jArray = new JSONArray(response);
            JSONObject jObj = jArray.getJSONObject(0);

            checkResponseForError(jObj.toString());

        } catch (Exception ex) {
            SupportLogger.w(TAG, ex);
            if (ex instanceof PhaException) {
                throw (PhaException)ex;
            }
            throw new PhaException(ex);
        }
    }

    /**
     * Starts a light search by POSTing an empty body to the lights collection. The lights it finds
     * are read afterwards with getNewLights, whose reply includes the lastscan time.
     */
    public void searchForNewLights() throws PhaException {
        try {
            String address = String.format("http://%s:%s/api/%s/lights/",
                    mAddress, mPort, mUsername);
            String body = "";
            String response = mRest.post(address, body);
            if (response == null) {
                throw new PhaException("Bridge response is null!");
            }

            // verify if the response was successful
            JSONArray jArray = new JSONArray(response);
            JSONObject jObj = jArray.getJSONObject(0);

            checkResponseForError(jObj.toString());

        } catch (Exception ex) {
            SupportLogger.w(TAG, ex);
            if (ex instanceof PhaException) {
                throw (PhaException)ex;
            }
            throw new PhaException(ex);
        }
    }

    /**
     * The name is written to the light resource itself, not to its state. A null name becomes the
     * text null, because String.valueOf turns null into "null" before quoting. A name a"b is sent
     * escaped as {"name":"a\"b"}.
     */
    public void setLightName(int light, String name) throws PhaException {
        try {
            String address = String.format("http://%s:%s/api/%s/lights/%d",
                    mAddress, mPort, mUsername, light);
            // quote the name so that special characters keep the JSON valid
            String body = String.format("{\"name\":%s}", JSONObject.quote(String.valueOf(name)));
            String response = mRest.put(address, body);
            if (response == null) {
                throw new PhaException("Bridge response is null!");
            }

            // verify if the response was successful
            JSONArray jArray = new JSONArray(response);
            JSONObject jObj = jArray.getJSONObject(0);

            checkResponseForError(jObj.toString());

        } catch (Exception ex) {
            SupportLogger.w(TAG, ex);
            if (ex instanceof PhaException) {
                throw (PhaException)ex;
            }
            throw new PhaException(ex);
        }
    }

    /**
     * Sends an HTTP DELETE with no body for the light and checks the reply the same way as the
     * setters.
     */
    public void deleteLight(int light) throws PhaException {
        try {
            String address = String.format("http://%s:%s/api/%s/lights/%d",
                    mAddress, mPort, mUsername, light);
            String response = mRest.delete(address);
            if (response == null) {
                throw new PhaException("Bridge response is null!");
            }

            // verify if the response was successful
            JSONArray jArray = new JSONArray(response);
            JSONObject jObj = jArray.getJSONObject(0);

            checkResponseForError(jObj.toString());

        } catch (Exception ex) {
            SupportLogger.w(TAG, ex);
            if (ex instanceof PhaException) {
                throw (PhaException)ex;
            }
            throw new PhaException(ex);
        }
    }
}
