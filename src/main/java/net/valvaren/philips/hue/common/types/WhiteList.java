/*
 * Holds one whitelist entry, made of an id, a name and creation and last-use times, with helpers
 * that convert those times to and from a second-precision text pattern with a literal T separator.
 */
package net.valvaren.philips.hue.common.types;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WhiteList {

	private static final String KEY_LAST_USE_DATE = "last use date";
	private static final String KEY_CREATE_DATE = "create date";
	private static final String KEY_NAME = "name";
	private final static String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	
	String mId;
    Date mLastUseDate;
    Date mCreateDate;
    String mName;
    
    public WhiteList() {
    	// Set the default values
    	mId = "";
    	// Both dates default to construction time, so the string getters have a value to format on
    	// a fresh object.
    	mLastUseDate = new Date();
    	mCreateDate = new Date();
    	mName = "";
    		
    }
    
    
    public String getId() {
		return mId;
	}

	public void setId(String value) {
		mId = value;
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
	
	
	public String getName() {
		return mName;
	}

	public void setName(String value) {
		mName = value;
	}
	
	/**
	 * Returns the current time when the string does not match the pattern, so callers cannot tell
	 * a bad value from a real one.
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
	
	String formatDate(Date date) {
		
		SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
		return formatter.format(date);
	}
}
