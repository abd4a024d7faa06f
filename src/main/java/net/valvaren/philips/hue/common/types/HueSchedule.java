/*
 * Models a bridge schedule: an id, name and description, a command made of an address, a method
 * and a JSON body, and a trigger time. fromJSON reads the command from a nested "command" object
 * and parses the time with the same pattern that toJSON and toJSONNoId use to write it, so a round
 * trip keeps the time to the second. toJSONNoId differs from toJSON only by leaving out the id.
 */
package net.valvaren.philips.hue.common.types;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.valvaren.collection.JsonArrayEntryBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents the philips HUE Schedule (alarm) object
 */
public class HueSchedule extends JsonArrayEntryBase{

	static final String TAG = "HueSchedule";
	
	static final String KEY_ID = "id";
	static final String KEY_NAME = "name";
	static final String KEY_DESCRIPTION = "description";
	static final String KEY_COMMAND = "command";
	static final String KEY_ADDRESS = "address";
	static final String KEY_METHOD = "method";
	static final String KEY_BODY = "body";
	static final String KEY_TIME = "time";
	
	/**
	 * Local time to the second with a literal T separator and no zone; SimpleDateFormat applies
	 * the device's default time zone when parsing and when formatting.
	 */
	private final static String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	
	String mId;
	String mName;
	String mDescription;
	String mAddress;
	String mMethod;
	JSONObject mBody;
	Date mTime;
	
	public HueSchedule(){
		
		// Set the default values
		mId = "";
		mName = "";
		mDescription = "";
		mAddress = "";
		mMethod = "";
		mBody = new JSONObject();
		// The time defaults to the moment of construction.
		mTime = new Date();
	}
	
	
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

	
	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String value) {
		mDescription = value;
	}

	
	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String value) {
		mAddress = value;
	}

	
	public String getMethod() {
		return mMethod;
	}

	public void setMethod(String value) {
		mMethod = value;
	}

	
	public JSONObject getBody() {
		return mBody;
	}

	public void setBody(JSONObject value) {
		mBody = value;
	}
	
	
	public Date getTime() {
		return mTime;
	}

	public void setTime(Date value) {
		mTime = value;
	}
	
	
	/**
	 * Each call builds its own formatter, so no SimpleDateFormat instance is shared between calls.
	 * A string that does not match the pattern, including the empty string that a missing key
	 * yields, returns the current time rather than null.
	 */
	Date getDateFromString(String stringDate) {
		
		Date resultDate = new Date();
		
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
            resultDate = formatter.parse(stringDate);
			
		} catch (ParseException e) {
			// Keep the default value
		}
		return resultDate;
	}

	
	public JSONObject toJSON() {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put(KEY_ID, mId);
			jsonObject.put(KEY_NAME, mName);
			jsonObject.put(KEY_DESCRIPTION, mDescription);
			
			JSONObject commandObject = new JSONObject();
			commandObject.put(KEY_ADDRESS, mAddress);
			commandObject.put(KEY_METHOD, mMethod);
			// If mBody is null, org.json's put removes the key, so the command object then has no
			// body entry.
			commandObject.put(KEY_BODY, mBody);
			jsonObject.put(KEY_COMMAND, commandObject);
			
			SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
			String dateString = formatter.format(mTime);
			jsonObject.put(KEY_TIME, dateString);

		} catch (JSONException ex) {
			Log.w(TAG, ex);
		}

		return jsonObject;
	}
	
	
	public JSONObject toJSONNoId() {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put(KEY_NAME, mName);
			jsonObject.put(KEY_DESCRIPTION, mDescription);
			
			JSONObject commandObject = new JSONObject();
			commandObject.put(KEY_ADDRESS, mAddress);
			commandObject.put(KEY_METHOD, mMethod);
			commandObject.put(KEY_BODY, mBody);
			jsonObject.put(KEY_COMMAND, commandObject);
			
			SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
			String dateString = formatter.format(mTime);
			jsonObject.put(KEY_TIME, dateString);

		} catch (JSONException ex) {
			Log.w(TAG, ex);
		}

		return jsonObject;
	}
	
	
	
	// Init at json parsing...
	public void fromJSON(JSONObject jsonObject) {
		
		mId = jsonObject.optString(KEY_ID);
		mName = jsonObject.optString(KEY_NAME);
		mDescription = jsonObject.optString(KEY_DESCRIPTION);

		JSONObject commandObject = jsonObject.optJSONObject(KEY_COMMAND);
		if(commandObject != null){
			mAddress = commandObject.optString(KEY_ADDRESS);
			mMethod = commandObject.optString(KEY_METHOD);
			// optJSONObject yields null when the command has no body object, so mBody can be null
			// after parsing, whereas the else branch substitutes an empty object.
			mBody = commandObject.optJSONObject(KEY_BODY);
		} else {
			mAddress = "";
			mMethod = "";
			mBody = new JSONObject();
		}
		
		// A missing time reads as an empty string, which getDateFromString turns into the current
		// time.
		String strTime = jsonObject.optString(KEY_TIME);
		mTime = getDateFromString(strTime);
	}

}
