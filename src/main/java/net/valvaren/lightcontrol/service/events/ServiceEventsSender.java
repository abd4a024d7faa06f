/*
 * Collects "something changed" flags for lights, groups, moods and presets, so that a consumer can
 * later poll them and send events. Producers call the rise methods. A consumer either peeks with
 * the get methods or reads and resets with the getClear methods. Every method is synchronized on
 * the instance, so a rise cannot slip in between the read and the reset of a getClear call.
 */
package net.valvaren.lightcontrol.service.events;

import net.valvaren.lib.android.log.SupportLogger;

public class ServiceEventsSender {
	
	private static final String TAG = ServiceEventsSender.class.getSimpleName();
	
	private boolean mLightsUpdated = false;
	private boolean mGroupsUpdated = false;
	private boolean mMoodsUpdated = false;
	private boolean mPresetsUpdated = false;
	
	/**
	 * These counters apply to lights and groups only. They count rises since the last clear and
	 * are used only for the debug log.
	 */
	private int mLigthsEventRaiseCounter = 0;
	private int mGroupsEventRaiseCounter = 0;
	
	// Raising flags
	public synchronized void riseLightsUpdatedFlag() {
		mLightsUpdated = true;
		mLigthsEventRaiseCounter++;
	}
	public synchronized void riseGroupsUpdatedFlag() {
		mGroupsUpdated = true;
		mGroupsEventRaiseCounter++;
	}
	public synchronized void riseMoodsUpdatedFlag() {
		mMoodsUpdated = true;
	}
	public synchronized void risePresetsUpdatedFlag() {
		mPresetsUpdated = true;
	}
	
	// Reading flags
	public synchronized boolean getLightsUpdatedFlag() {
		// The plain getters leave both the flag and the counter untouched.
		return mLightsUpdated;
	}
	public synchronized boolean getGroupsUpdatedFlag() {
		return mGroupsUpdated;
	}
	public synchronized boolean getMoodsUpdatedFlag() {
		return mMoodsUpdated;
	}
	public synchronized boolean getPresetsUpdatedFlag() {
		return mPresetsUpdated;
	}
	
	// Reading and clearing flags
	public synchronized boolean getClearLightsUpdatedFlag() {
		// Example: three calls to riseLightsUpdatedFlag, then this call, logs a counter of 3 and
		// returns true. A second call returns false and logs nothing.
		boolean temp = mLightsUpdated;
		if (temp) {
			SupportLogger.d(TAG, "Lights update raise counter: " +  mLigthsEventRaiseCounter);
		}
		
		// The flag and counter are reset even when the flag was already false, so the next clear
		// starts counting from zero.
		mLightsUpdated = false;
		mLigthsEventRaiseCounter = 0;
		
		return temp;
	}
	
	public synchronized boolean getClearGroupsUpdatedFlag() {
		boolean temp = mGroupsUpdated;
		if (temp) {
			SupportLogger.d(TAG, "Groups update raise counter: " + mGroupsEventRaiseCounter);
		}
		
		mGroupsUpdated = false;
		mGroupsEventRaiseCounter = 0;
		
		return temp;
	}
	
	public synchronized boolean getClearMoodsUpdatedFlag() {
		boolean temp = mMoodsUpdated;
		
		mMoodsUpdated = false;
		
		return temp;
	}
	
	public synchronized boolean getClearPresetsUpdatedFlag() {
		boolean temp = mPresetsUpdated;
		
		mPresetsUpdated = false;
		
		return temp;
	}
}
