/*
 * Talks to a bridge over plain HTTP through a RestClientInterface to check stored credentials,
 * find bridges on the local network and register a new user. testConnection uses the address, port
 * and username from the constructor. connectToBridge takes its own arguments and returns the new
 * username in a ConnectionResult without storing it. Failures surface as PhaException, and other
 * exceptions are logged and wrapped in one.
 */
package net.valvaren.philips.hue.portal;

import net.valvaren.lib.android.log.SupportLogger;
import net.valvaren.philips.hue.base.PhCommandsBase;
import net.valvaren.philips.hue.base.PhErrorMessage;
import net.valvaren.philips.hue.base.PhaException;
import net.valvaren.philips.hue.events.OnPhPortalEventSource;
import net.valvaren.rest.RestClientApiException;
import net.valvaren.rest.RestClientInterface;
import net.valvaren.rest.RestEasyApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuePortalCommands extends PhCommandsBase {
	private static final String DEVICE_TYPE = "LightControl.Us";
	private static final String KEY_USERNAME = "username";
	private static final String TAG = HuePortalCommands.class.getSimpleName();
	
	protected RestClientInterface mRest;
	protected OnPhPortalEventSource mPhPortalEventSource;
	
	protected String mAddress;
	protected String mPort;
	protected String mUsername;
	
	/**
	 * A new ConnectionResult starts at HCS_INVALID, and connectToBridge replaces that with one of
	 * the other four values before returning.
	 */
	protected enum HueConnectingStatus {
		HCS_INVALID,
		HCS_NULL_RESPONSE,
		HCS_ERROR,
		HCS_WAITING_FOR_BUTTON,
		HCS_CONNECTED
	}
	
	protected class ConnectionResult{
		HueConnectingStatus mStatus;
		String		mUsername;
		
		public ConnectionResult(){
			mStatus = HueConnectingStatus.HCS_INVALID;
			mUsername = null;
		}
	}
	
	public HuePortalCommands(String bridgeAddress, String port, String username) {
		super();
		
		mAddress = bridgeAddress;
		mPort = port;
		mUsername = username;
		mRest = new RestEasyApi();
		mPhPortalEventSource = new OnPhPortalEventSource();
	}
	
	/**
	 * Returns true or throws, never false. It fails on a transport error, a null or unparsable
	 * body, or an error whose type equals ERROR_UNAUTHORIZED_USER; any other error type still
	 * yields true.
	 */
	private boolean testConnectionInner()throws PhaException{
		try {
			String address = String.format("http://%s:%s/api/%s/lights",
					mAddress, mPort, mUsername);
			
			SupportLogger.d(TAG, "Test connection address and port: " + mAddress + ", " +mPort);
			String result;
			try{
				result = mRest.get(address);
				if (result == null) {
					throw new PhaException("Empty result!");
				}
			} catch(RestClientApiException ex){
				throw new PhaException(ex);
			}
			
			try {
				// A non-array body, an empty array or a missing field throws JSONException here,
				// and control falls through to the object parse below.
				JSONObject jObject = new JSONArray(result).getJSONObject(0);
				
				if(jObject.has("error")) {
					int error = Integer.parseInt(jObject.
							getJSONObject("error").getString("type"));
					
					if(PhErrorMessage.ERROR_UNAUTHORIZED_USER == error) {
						throw new PhaException("Unauthorized user!");
					}
				}
			} catch(JSONException e) {
	            // Successful response is not an array and can't be retrieved as JSONArray
				JSONObject jObject = new JSONObject(result);
				
				if(jObject.has("error")) {
					int error = Integer.parseInt(jObject.
							getJSONObject("error").getString("type"));
					
					if(PhErrorMessage.ERROR_UNAUTHORIZED_USER == error) {
						throw new PhaException("Unauthorized user!");
					}
				}
	        }

			return true;
		} catch (JSONException ex) {
			throw new PhaException(ex);
		}
	}
	
	/**
	 * The inner method only returns true or throws, so the logged result is always true.
	 */
	public boolean testConnection() throws PhaException {
		boolean testConnectionResult = testConnectionInner();
		SupportLogger.d(TAG, "Test connection result: " + testConnectionResult);
		return testConnectionResult;
	}

	/**
	 * Returns each entry's internalipaddress in response order, and a null body gives an empty
	 * array rather than an error.
	 */
	public String[] discoverLocalBridges() throws PhaException {
		try {
			String result = mRest.get("http://www.meethue.com/api/nupnp");
			
			String[] bridges;
			
			if(result == null) {
				bridges = new String[0];
			} else {
				JSONArray jsonArray = new JSONArray(result);
				bridges = new String[jsonArray.length()];

		     	for(int i = 0; i < jsonArray.length(); i++){
		     		// The cast needs a JSON string, so a number or a missing field throws and is
		     		// wrapped below.
		     		bridges[i] = (String)jsonArray.getJSONObject(i).get("internalipaddress");
		     	}
			}
			
	     	return bridges;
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
	 * Registers with the bridge named by the arguments, not the stored one; deviceName "Kitchen"
	 * posts {"devicetype":"LightControl.Us#Kitchen"}. Each branch below sets a status or the
	 * method throws, so a returned result never holds HCS_INVALID.
	 */
	public ConnectionResult connectToBridge(String bridgeAddress, String port,
			String deviceName) throws PhaException {
		
		ConnectionResult res = new ConnectionResult();
		
		try {
			String address = String.format("http://%s:%s/api",
					bridgeAddress, port);
			String bodyText = new JSONObject().put("devicetype",
				String.format("%s#%s", DEVICE_TYPE, deviceName)).toString();

			String response = mRest.post(address, bodyText);
			
			if(response == null) {
				res.mStatus = HueConnectingStatus.HCS_NULL_RESPONSE;
			} else {
				try {
					JSONObject jObject = new JSONArray(response).getJSONObject(0);
					
					if(jObject.has("error")) {
						int error = Integer.parseInt(jObject.
								getJSONObject("error").getString("type"));
						
						// Only the link-button error becomes HCS_WAITING_FOR_BUTTON, and every
						// other error type maps to HCS_ERROR.
						if(PhErrorMessage.ERROR_LINK_BUTTON_NOT_PRESSED == error) {
							res.mStatus = HueConnectingStatus.HCS_WAITING_FOR_BUTTON;
						} else {
							res.mStatus = HueConnectingStatus.HCS_ERROR;
						}
					} else {
						// getJSONObject throws when success is absent, so an element with neither
						// key ends in the catch below as HCS_ERROR.
						JSONObject sObject = jObject.getJSONObject("success");
						if(sObject != null) {
							res.mUsername = sObject.optString(KEY_USERNAME);
			            	res.mStatus = HueConnectingStatus.HCS_CONNECTED;
						}else {
							res.mStatus = HueConnectingStatus.HCS_ERROR;
						}
					}
				} catch (JSONException ex) {
					SupportLogger.w(TAG, ex);
					res.mStatus = HueConnectingStatus.HCS_ERROR;
				}
			}
			
			return res;
		} catch(Exception ex) {
			SupportLogger.w(TAG, ex);
			if(ex instanceof PhaException) {
				throw((PhaException)ex);
			} else {
				throw new PhaException(ex);
			}
		}
	}
}
