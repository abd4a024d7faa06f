/*
 * Reads, creates, edits and deletes schedules on a bridge through REST calls built from the
 * address, port and username given to the constructor. getFullSchedulesInfo combines the two
 * reads, listing ids first and then fetching each one. Writes pass the reply to the inherited
 * checkResponseForError. Every public method logs a failure, rethrows a PhaException unchanged and
 * wraps any other exception in one.
 */
package net.valvaren.philips.hue.schedules;

import java.util.ArrayList;
import java.util.Iterator;

import net.valvaren.lib.android.log.SupportLogger;
import net.valvaren.philips.hue.base.PhCommandsBase;
import net.valvaren.philips.hue.base.PhaException;
import net.valvaren.philips.hue.common.types.HueSchedule;
import net.valvaren.rest.RestClientInterface;
import net.valvaren.rest.RestEasyApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HueSchedulesCommands extends PhCommandsBase {
	private static final String TAG = "HueSchedulesCommands";
	
	protected String mAddress;
	protected String mPort;
	protected String mUsername;
	protected RestClientInterface mRest;
	
	public HueSchedulesCommands(String bridgeAddress, String port, String username) {
		super();
		mAddress = bridgeAddress;
		mPort = port;
		mUsername = username;
		mRest = new RestEasyApi();
	}
	
	/**
	 * Returns the top-level keys of the schedules object as ids, in the order keys() yields them.
	 * A body such as {"1":{...},"2":{...}} gives {"1","2"}, and {} gives an empty array.
	 */
	public String[] getAllSchedules() throws PhaException {
		String address = String.format("http://%s:%s/api/%s/schedules",
			mAddress, mPort, mUsername);
		
		try {
			String response = mRest.get(address);
			if(response == null) {
				throw new PhaException("Schedules response is null!");
			}
			
			SupportLogger.d(TAG, "Schedules response: " + response);
			JSONObject jObject = new JSONObject(response);
			// The array is sized before the loop, which removes each key once it is copied.
			String[] schedules = new String[jObject.length()];
			
			int i = 0;
			Iterator<String> keys = jObject.keys();
			while(keys.hasNext())
			{
				String key = keys.next();
				schedules[i++] = key;
				keys.remove();
			}
			
			SupportLogger.d(TAG, "Schedules count: " + schedules.length);
			
			return schedules;
		} catch(Exception ex) {
			SupportLogger.w(TAG, ex);
			if(ex instanceof PhaException) {
				throw((PhaException)ex);
			} else {
				throw new PhaException(ex);
			}
		}
	}
	
	/**
	 * Makes one GET per id, and a schedule whose fetch fails is logged and left out, so the list
	 * may be shorter than the id array. A failure to list the ids propagates.
	 */
	public ArrayList<HueSchedule> getFullSchedulesInfo() throws PhaException {
		ArrayList<HueSchedule> al = null;
		String scheduleIds[] = getAllSchedules();
		
		if(scheduleIds == null || scheduleIds.length == 0) {
			SupportLogger.w(TAG, "getFullSchedulesInfo - returns empty array");
			al = new ArrayList<HueSchedule>();
		} else {
			al = new ArrayList<HueSchedule>(scheduleIds.length);
			
			for(String scheduleId : scheduleIds) {
				try {
					al.add(getScheduleAttributes(scheduleId));
				} catch(Exception ex) {
					SupportLogger.w(TAG, ex);
				}
			}
		}
		
		return al;
	}
	
	/**
	 * Posts the schedule without its id, then writes the id the bridge assigned into the same
	 * object and returns it.
	 */
	public HueSchedule createSchedule(HueSchedule schedule) throws PhaException {
		try {
			String address = String.format("http://%s:%s/api/%s/schedules",
				mAddress, mPort, mUsername);
			String body = schedule.toJSONNoId().toString();
			String response = mRest.post(address, body);
			
			if(response == null) {
				throw new PhaException("Create schedule response is null!");
			}
			
			checkResponseForError(response);
			
			// If the success id cannot be read, the schedule gets an empty id rather than an
			// exception.
			schedule.setId(getCreatedScheduleId(response));
			return schedule;
		} catch(Exception ex) {
			SupportLogger.w(TAG, ex);
			if(ex instanceof PhaException) {
				throw((PhaException)ex);
			} else {
				throw new PhaException(ex);
			}
		}
	}
	
	/**
	 * Sends the schedule's name, description, command and time to the bridge schedule of its id.
	 */
	public HueSchedule editSchedule(HueSchedule schedule) throws PhaException {
		// The same object is returned unchanged, since the bridge reply is only checked for an
		// error.
		try {
			String address = String.format("http://%s:%s/api/%s/schedules/%s",
				mAddress, mPort, mUsername, schedule.getId());
			String response = mRest.put(address, schedule.toJSONNoId().toString());
			
			if(response == null) {
				throw new PhaException("Edit schedule response is null!");
			}
			
			checkResponseForError(response);
			return schedule;
		} catch(Exception ex) {
			SupportLogger.w(TAG, ex);
			if(ex instanceof PhaException) {
				throw((PhaException)ex);
			} else {
				throw new PhaException(ex);
			}
		}
	}
	
	/**
	 * Fetches one schedule by id; the id is set from the argument after fromJSON, so it overrides
	 * anything fromJSON may have set.
	 */
	public HueSchedule getScheduleAttributes(final String id) throws PhaException {
		HueSchedule result = new HueSchedule();
		
		try {
			String address = String.format("http://%s:%s/api/%s/schedules/%s",
				mAddress, mPort, mUsername, id);
			String response = mRest.get(address);
			if(response == null) {
				throw new PhaException("getScheduleAttributes response from the bridge is null!");
			}
			
			result.fromJSON(new JSONObject(response));
			result.setId(id);
		} catch(Exception ex) {
			SupportLogger.w(TAG, ex);
			if(ex instanceof PhaException) {
				throw((PhaException)ex);
			} else {
				throw new PhaException(ex);
			}
		}
		
		return result;
	}
	
	/**
	 * Sends a single string attribute, so setScheduleName("Wake", 2) puts {"name":"Wake"} to
	 * .../schedules/2. The id is an int here, unlike the string ids the other methods take.
	 */
	public void setScheduleAttribute(final String attribute, final String value, final int id) throws PhaException {
		try {
			String address = String.format("http://%s:%s/api/%s/schedules/%d",
				mAddress, mPort, mUsername, id);
			String body = new JSONObject().put(attribute, value).toString();
			
			String response = mRest.put(address, body);
			if(response == null) {
				throw new PhaException("Create schedule response is null!");
			}
			
			checkResponseForError(response);
		} catch(Exception ex) {
			SupportLogger.w(TAG, ex);
			if(ex instanceof PhaException) {
				throw((PhaException)ex);
			} else {
				throw new PhaException(ex);
			}
		}
	}
	
	public void setScheduleName(final String name, final int id) throws PhaException {
		setScheduleAttribute("name", name, id);
	}
	
	public void deleteSchedule(final String id) throws PhaException {
		try {
			String address = String.format("http://%s:%s/api/%s/schedules/%s",
				mAddress, mPort, mUsername, id);
			String response = mRest.delete(address);
			
			if(response == null) {
				throw new PhaException("Delete schedule response is null!");
			}
			
			checkResponseForError(response);
		} catch(Exception ex) {
			SupportLogger.w(TAG, ex);
			if(ex instanceof PhaException) {
				throw((PhaException)ex);
			} else {
				throw new PhaException(ex);
			}
		}
	}
	
	/**
	 * Reads success.id from the first element of a reply shaped like [{"success":{"id":"3"}}],
	 * giving "3". Any other shape is logged and yields an empty string, as does a success without
	 * an id.
	 */
	String getCreatedScheduleId(String response) {
		String id = "";
		try {
			JSONArray jArray = new JSONArray(response);
			JSONObject jObject = jArray.getJSONObject(0);
			JSONObject sObject = jObject.getJSONObject("success");
			
			id = sObject.optString("id");
		} catch (JSONException ex) {
			SupportLogger.w(TAG, ex);
		}
	
		return id;
	}
}
