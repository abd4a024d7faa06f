/*
 * Holds a bridge's configuration and converts it to and from JSON. It covers proxy port, UTC time,
 * name, a swupdate block, a one-entry whitelist, and network settings such as MAC, IP, netmask,
 * gateway and DHCP. fromJSON reads every value with opt calls, so missing keys fall back to
 * defaults instead of throwing, and toJSON writes the same layout. Dates travel as text in
 * DATE_FORMAT through getDateFromString and formatDate.
 */
package net.valvaren.philips.hue.common.types;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class HueConfiguration {

	private static final String KEY_PROXY_PORT = "proxyport";
	private static final String KEY_UTC = "UTC";
	private static final String KEY_LOCALTIME = "localtime";
	private static final String KEY_TIMEZONE = "timezone";
	private static final String KEY_NAME = "name";
	private static final String KEY_SW_UPDATE = "swupdate";
	private static final String KEY_UPDATE_STATE = "updatestate";
	private static final String KEY_URL = "url";
	private static final String KEY_TEXT = "text";
	private static final String KEY_NOTIFY = "notify";
	private static final String KEY_WHITELIST = "whitelist";
	private static final String KEY_LAST_USE_DATE = "last use date";
	private static final String KEY_CREATE_DATE = "create date";
	private static final String KEY_WHITE_LIST_NAME = "name";
	private static final String KEY_SW_VERSION = "swversion";
	private static final String KEY_PROXY_ADDRESS = "proxyaddress";
	private static final String KEY_MAC = "mac";
	private static final String KEY_LINK_BUTTON = "linkbutton";
	private static final String KEY_IP_ADDRESS = "ipaddress";
	private static final String KEY_NETMASK = "netmask";
	private static final String KEY_GATEWAY = "gateway";
	private static final String KEY_DHCP = "dhcp";
	private static final String KEY_PROXY_COMMUNICATION = "communication";
	private static final String KEY_PROXY_INCOMING = "incoming";
	private static final String KEY_PROXY_OUTGOING = "outgoing";
	private static final String KEY_PROXY_PORTAL_CONNECTION = "portalconnection";
	private static final String KEY_PROXY_PORTAL_STATE = "portalstate";
	private static final String KEY_PROXY_SIGNEDON = "signedon";
	private static final String KEY_PROXY_PORTAL_SERVICES = "portalservices";
	private static final String KEY_API_REVISION = "apiversion";
	private static final String KEY_DEVICE_TYPES = "devicetypes";
	private static final String KEY_LIGHTS = "lights";
	private static final String KEY_BRIDGE = "bridge";

	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss"; // ISO8601
	private static final String KEY_ZIGBEE_CHANNEL = "zigbeechannel";

	int mProxyPort = 0;
	/**
	 * Holds the moment this object was created until fromJSON or setUtc replaces it.
	 */
	Date mUtc = new Date();
	Date mLocaltime;
	TimeZone mTimezone;
	String mName = "";
	int mUpdateState = 0;
	String mUrl = "";
	String mText = "";
	boolean mNotify = false;
	Date mLastUseDate = new Date(0); // Starts from 1970-01-01T00:00:00
	Date mCreateDate = new Date(0); // Starts from 1970-01-01T00:00:00
	String mWhiteListName = "";
	/**
	 * Key of the single whitelist entry; toJSON uses it as the property name, and fromJSON sets it
	 * from the first key it finds.
	 */
	String mWhiteListId = "";
	String mSwVersion = "";
	String mProxyAddress = "";
	String mMac = "";
	boolean mLinkButton = false;
	String mIpAddress = "";
	String mNetMask = "";
	String mGateway = "";
	boolean mDhcp = false;
	String mCommunication;
	boolean mIncoming;
	boolean mOutgoing;
	String mPortalConnection;
	boolean mSignedon;
	boolean mPortalServices;
	String mApiVersion = "";

	int[] mLights;
	boolean mBridge;

	public int getProxyPort() {
		return mProxyPort;
	}

	public void setProxyPort(int value) {
		mProxyPort = value;
	}

	public Date getUtc() {
		return mUtc;
	}

	/**
	 * Text form of mUtc in DATE_FORMAT, as toJSON writes it.
	 */
	public String getUtcString() {
		return formatDate(mUtc);
	}

	public void setUtc(Date value) {
		mUtc = value;
	}

	public String getName() {
		return mName;
	}

	public void setName(String value) {
		mName = value;
	}

	public int getUpdateState() {
		return mUpdateState;
	}

	public void setUpdateState(int value) {
		mUpdateState = value;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String value) {
		mUrl = value;
	}

	public String getText() {
		return mText;
	}

	public void setText(String value) {
		mText = value;
	}

	public boolean getNotify() {
		return mNotify;
	}

	public void setNotify(boolean value) {
		mNotify = value;
	}

	public String getWhiteListId() {
		return mWhiteListId;
	}

	public void setWhiteListId(String value) {
		mWhiteListId = value;
	}

	public Date getLastUseDate() {
		return mLastUseDate;
	}

	public String getLastUseDateString() {
		return formatDate(mLastUseDate);
	}

	public void setLastUseDate(Date value) {
		mLastUseDate = value;
	}

	public Date getCreateDate() {
		return mCreateDate;
	}

	public String getCreateDateString() {
		return formatDate(mCreateDate);
	}

	public void setCreateDate(Date value) {
		mCreateDate = value;
	}

	public String getWhiteListName() {
		return mWhiteListName;
	}

	public void setWhiteListName(String value) {
		mWhiteListName = value;
	}

	public String getSwVersion() {
		return mSwVersion;
	}

	public void setSwVersion(String value) {
		mSwVersion = value;
	}

	public String getProxyAddress() {
		return mProxyAddress;
	}

	public void setProxyAddress(String value) {
		mProxyAddress = value;
	}

	public String getMac() {
		return mMac;
	}

	public void setMac(String value) {
		mMac = value;
	}

	public boolean getLinkButton() {
		return mLinkButton;
	}

	public void setLinkButton(boolean value) {
		mLinkButton = value;
	}

	public String getIpAddress() {
		return mIpAddress;
	}

	public void setIpAddress(String value) {
		mIpAddress = value;
	}

	public String getNetMask() {
		return mNetMask;
	}

	public void setNetMask(String value) {
		mNetMask = value;
	}

	public String getGateway() {
		return mGateway;
	}

	public void setGateway(String value) {
		mGateway = value;
	}

	public boolean getDhcp() {
		return mDhcp;
	}

	public void setDhcp(boolean value) {
		mDhcp = value;
	}

	public String getApiVersion() {
		return mApiVersion;
	}

	public void setApiVersion(String value) {
		mApiVersion = value;
	}

	/**
	 * Returns the epoch Date(0) when the text does not match DATE_FORMAT, so callers never get
	 * null for unparseable input. No zone is set on the formatter, so the text is read in the JVM
	 * default time zone. parse(String) ignores text after the pattern, so a trailing zone letter
	 * is accepted but disregarded.
	 */
	Date getDateFromString(String time) {
		Date date = new Date(0);
		try {
			// A new formatter on each call, because SimpleDateFormat keeps mutable parse state and
			// is not thread-safe.
			date = new SimpleDateFormat(DATE_FORMAT).parse(time);
		} catch (ParseException ignored) {
		}
		return date;
	}

	/**
	 * Formats in the JVM default time zone with second precision; milliseconds are dropped, so a
	 * round trip through fromJSON truncates them.
	 */
	String formatDate(Date date) {
		return new SimpleDateFormat(DATE_FORMAT).format(date);
	}

	public JSONObject toJSON() {
		// Any JSONException ends the filling silently, and the partly built object is returned.
		JSONObject json = new JSONObject();
		try {
			json.put(KEY_PROXY_PORT, mProxyPort);
			json.put(KEY_UTC, formatDate(mUtc));
			json.put(KEY_NAME, mName);
			{
				JSONObject swUpdate = new JSONObject();
				swUpdate.put(KEY_UPDATE_STATE, mUpdateState);
				swUpdate.put(KEY_URL, mUrl);
				swUpdate.put(KEY_TEXT, mText);
				swUpdate.put(KEY_NOTIFY, mNotify);
				json.put(KEY_SW_UPDATE, swUpdate);
			}
			{
				JSONObject whiteListData = new JSONObject();
				whiteListData.put(KEY_LAST_USE_DATE, formatDate(mLastUseDate));
				whiteListData.put(KEY_CREATE_DATE, formatDate(mCreateDate));
				whiteListData.put(KEY_WHITE_LIST_NAME, mWhiteListName);
				JSONObject whiteList = new JSONObject();
				// The whitelist is written as a single entry keyed by mWhiteListId, which matches
				// fromJSON keeping only one entry.
				whiteList.put(mWhiteListId, whiteListData);
				json.put(KEY_WHITELIST, whiteList);
			}

			json.put(KEY_SW_VERSION, mSwVersion);
			json.put(KEY_PROXY_ADDRESS, mProxyAddress);
			json.put(KEY_MAC, mMac);
			json.put(KEY_LINK_BUTTON, mLinkButton);
			json.put(KEY_IP_ADDRESS, mIpAddress);
			json.put(KEY_NETMASK, mNetMask);
			json.put(KEY_GATEWAY, mGateway);
			json.put(KEY_DHCP, mDhcp);
			json.put(KEY_API_REVISION, mApiVersion);

		} catch (JSONException ignored) {
		}
		return json;
	}

	public void fromJSON(JSONObject json) {
		// optInt, optString and optBoolean give 0, an empty string and false for absent keys, so
		// the fields read directly from json are overwritten even when their key is missing.
		mProxyPort = json.optInt(KEY_PROXY_PORT);
		// An absent or malformed UTC value becomes Date(0) through getDateFromString.
		mUtc = getDateFromString(json.optString(KEY_UTC));
		mName = json.optString(KEY_NAME);

		JSONObject swupdate = json.optJSONObject(KEY_SW_UPDATE);
		// Without a swupdate object, the update state, URL, text and notify flag keep their
		// previous values.
		if (swupdate != null) {
			mUpdateState = swupdate.optInt(KEY_UPDATE_STATE);
			mUrl = swupdate.optString(KEY_URL);
			mText = swupdate.optString(KEY_TEXT);
			mNotify = swupdate.optBoolean(KEY_NOTIFY);
		}

		JSONObject whitelist = json.optJSONObject(KEY_WHITELIST);
		if (whitelist != null) {
			// Only the first key the iterator yields is taken as the whitelist id; further entries
			// are ignored. With an empty whitelist the id is cleared and the data lookup finds
			// nothing, so the dates and name stay as they were.
			Iterator <?> keys = whitelist.keys();
			mWhiteListId = "";
			if (keys.hasNext()) {
				// JSONObject keys are strings, so the cast cannot fail.
				String key = (String) keys.next();
				mWhiteListId = key;
			}
			// The dates and name change only if the chosen key maps to an object; any other value
			// leaves them unchanged.
			JSONObject whitelistData = whitelist.optJSONObject(mWhiteListId);
			if (whitelistData != null) {
				mLastUseDate = getDateFromString(whitelistData.optString(KEY_LAST_USE_DATE));
				mCreateDate = getDateFromString(whitelistData.optString(KEY_CREATE_DATE));
				mWhiteListName = whitelistData.optString(KEY_WHITE_LIST_NAME);
			}
		}

		// These fields sit at the top level with no enclosing object, so an absent key resets them
		// to the opt defaults.
		mSwVersion = json.optString(KEY_SW_VERSION);
		mProxyAddress = json.optString(KEY_PROXY_ADDRESS);
		mMac = json.optString(KEY_MAC);
		mLinkButton = json.optBoolean(KEY_LINK_BUTTON);
		mIpAddress = json.optString(KEY_IP_ADDRESS);
		mNetMask = json.optString(KEY_NETMASK);
		mGateway = json.optString(KEY_GATEWAY);
		mDhcp = json.optBoolean(KEY_DHCP);
		mApiVersion = json.optString(KEY_API_REVISION);
	}
}
