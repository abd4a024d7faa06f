/*
 * Keeps one ServiceMoodExecutor per light or group, keyed by a string such as "light-3" or
 * "group-2". executeMood replaces any executor that has the same key. It then stops and drops
 * every other executor whose target shares a bulb with the new one, so no bulb is driven by two
 * moods at once.
 */
package net.valvaren.lightcontrol.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.valvaren.lib.android.log.SupportLogger;
import net.valvaren.lightcontrol.common.MoodExecutorData;
import net.valvaren.philips.hue.BridgeConnector;
import net.valvaren.philips.hue.common.types.HueGroup;
import net.valvaren.supportfunctions.SupportFunctions;

/**
 * Container of ServiceMoodExecutor objects.<br>
 * There are two types of executors: for bulb and for group.<br>
 * Only one Mood can be executed for Bulb or Group and only one executor object for a Bulb or Group
 * can be created/started.
 */
public class ServiceMoodExecutorSet {
	private static final String TAG = ServiceMoodExecutorSet.class.getSimpleName();

	LightControlService mService;
	BridgeConnector mBc;

	boolean mEnabled;
	/**
	 * The key is "light-<index>" or "group-<index>". The value is the executor started for that
	 * target, and it stays in the map after setLight or setGroup stops it.
	 */
	Map<String, ServiceMoodExecutor> mExecutors = new HashMap<String, ServiceMoodExecutor>();
	
	public ServiceMoodExecutorSet(LightControlService service, BridgeConnector bc) {
		mService = service;
		mBc = bc;
		mEnabled = false;
	}
	
	// =========================================================================
	// PUBLIC INTERFACE
	// =========================================================================

	public boolean isEnabled() {
		return mEnabled;
	}
	
	public void enable() {
		mEnabled = true;
	}
	
	public void disable() {
		mEnabled = false;
	}
	
	public void executeMood(MoodExecutorData moodData) {
		int index = 0;
		String key;
		String typeString = "";
		
		MoodExecutorData.TargetType type = moodData.getType();
		if (type == MoodExecutorData.TargetType.TT_LIGHT) {
			index = moodData.getLight().getIndex();
			typeString = "light";
		} else if (type == MoodExecutorData.TargetType.TT_GROUP) {
			index = moodData.getGroup().getIndex();
			typeString = "group";
		}
		
		// Index 0 is rejected. This also covers a target type that is neither light nor group,
		// since index then keeps its initial 0.
		if (index == 0) {
			SupportLogger.w(TAG, "Index of bulb/group is 0 and it shouldn't be! No execution!");
		} else {
			// For example, a group with index 2 gives the key "group-2".
			key = String.format("%s-%d", typeString, index);
			
			// The old executor is removed before the overlap check, so it is not compared with the
			// new mood's bulbs. The new executor is added only after that check, so it never stops
			// itself.
			if (mExecutors.containsKey(key)) {
				mExecutors.get(key).stopMood();
				mExecutors.remove(key);
			}
			
			checkStopRemoveRunningMoods(moodData);
			
			ServiceMoodExecutor executor = new ServiceMoodExecutor(mService, mBc);
			mExecutors.put(key, executor);
			mExecutors.get(key).activateMood(moodData);
		}
	}
	
	/**
	 * Stops the light's running mood but leaves its executor in the map. isRunning no longer
	 * counts it, and a later executeMood for the same key replaces it; setGroup works the same way
	 * for groups.
	 */
	public void setLight(int index) {
		String key = String.format("light-%d", index);
		if (mExecutors.containsKey(key)) {
			mExecutors.get(key).stopMood();
		}
	}
	
	public void setGroup(int index) {
		String key = String.format("group-%d", index);
		if (mExecutors.containsKey(key)) {
			mExecutors.get(key).stopMood();
		}
	}
	
	public void stopAllMoods() {
		// Looping over a copy of the keys lets the loop remove entries without a
		// ConcurrentModificationException.
		String[] keyArray = mExecutors.keySet().toArray(new String[0]);
		// Remove all currently running moods
		for (String key : keyArray) {
			mExecutors.get(key).stopMood();
			mExecutors.remove(key);
		}
	}
	
	// =========================================================================
	// INTERNAL METHODS
	// =========================================================================
	
	void checkStopRemoveRunningMoods(MoodExecutorData moodData) {
		ServiceMoodExecutor ex;
		
		// Compares bulb indexes, not keys. For example, if group-1 holds bulbs 2 and 3 and a new
		// mood for light-3 arrives, group-1 is stopped and removed.
		Integer[] newBulbs = getLightIndexes(moodData);
		String[] keyArray = mExecutors.keySet().toArray(new String[0]);
		// Remove all currently running moods which use one of the bulbs specified for setting
		for (String key : keyArray) {
			ex = mExecutors.get(key);
			Integer[] currentBulbs = getLightIndexes(ex.getMoodExecutorData());
			
			// After a match the loop keeps checking the remaining bulbs; a second match only stops
			// and removes the same executor again, which has no further effect.
			for (Integer bulb : currentBulbs) {
				if (SupportFunctions.contains(newBulbs, bulb)) {
					// This bulb is about to used by another mood, stop this mood
					ex.stopMood();
					mExecutors.remove(key);
				}
			}
		}
	}

	
	Integer[] getLightIndexes(MoodExecutorData moodData) {
		ArrayList<Integer> indexes = new ArrayList<Integer>();
		
		MoodExecutorData.TargetType tType = moodData.getType();
		switch (tType) {
		case TT_LIGHT:
			indexes.add(moodData.getLight().getIndex());
			break;
		case TT_GROUP:
			HueGroup group = moodData.getGroup();
			// A null group gives no indexes, so its executor never overlaps another and is never
			// stopped by the overlap check.
			if (group != null) {
				for (int i : group.getLights()) {
					indexes.add(i);
				}
			}
			break;
		default:
			break;
		}
		
		return indexes.toArray(new Integer[0]);
	}
	
	/**
	 * True while at least one executor still has its timer; executors stopped by setLight,
	 * setGroup or a mood that has finished stay in the map but do not count.
	 */
	public boolean isRunning() {
        for (String key : mExecutors.keySet().toArray(new String[0])) {
			if (mExecutors.get(key).isRunning()) {
				return true;
			}
        }

        return false;
	}
}
