package net.valvaren.lightcontrol.service;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import net.valvaren.lightcontrol.common.MoodExecutorData;
import net.valvaren.lightcontrol.common.types.LcLightState;
import net.valvaren.lightcontrol.common.types.LcMood;
import net.valvaren.lightcontrol.common.types.LcTimeSlotEntry;
import net.valvaren.philips.hue.BridgeConnector;
import net.valvaren.philips.hue.common.types.HueBulb;
import net.valvaren.philips.hue.common.types.HueGroup;
import net.valvaren.supportfunctions.SupportFunctions;

/**
 * It executes Mood for selected light or group.
 * There are multiple instances of the executor and each executor is related to a light or group.
 * Only one mood can be executed for a bulb or group. When another mood is selected for the same
 * light/group the current running mood is stopped and the new one starts to execute.
 */
public class ServiceMoodExecutor {

	LightControlService mService;
	BridgeConnector mBc;

	/**
	 * The timer thread only posts a message here, so each mood step runs on the thread that owns
	 * this Handler.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			moodExecutorTask();
		}
	};

	LcMood mActiveMood;
	MoodExecutorData mActiveMoodData;
	int mCurrentSlot;
	
	Date mStartTime;
	int mTimeInMilliseconds;
	boolean mIsRunning;
	boolean mIsBrightnessSet;
	Timer mTimer;
	
	public ServiceMoodExecutor(LightControlService service, BridgeConnector bc) {
		mService = service;
		mBc = bc;
	}

	// =========================================================================
	// PUBLIC INTERFACE
	// =========================================================================

	public void activateMood(MoodExecutorData moodData) {
		// The mood state is reset before the timer restarts, so a reused executor starts again
		// from the first slot.
		mActiveMoodData = moodData;
		mActiveMood = moodData.getMood();
		mCurrentSlot = 0;
		mTimeInMilliseconds = 0;
		mIsRunning = false;
		mIsBrightnessSet = false;

		stopMood();
		startTimer();
	}

	public void stopMood() {
		stopTimer();
	}

	// =========================================================================
	// INTERNAL METHODS
	// =========================================================================

	MoodExecutorData getMoodExecutorData() {
		return mActiveMoodData;
	}
	
	// A mood without slots counts as starting with "off"
	boolean isFirstStateOff() {
		// true when there are no slots or the first slot is an on/off state that is off; any other
		// first state gives false.
		boolean result = true;
		
		if (!mActiveMood.getTimeSlots().getAllSlots().isEmpty()) {
			result = false;
			LcTimeSlotEntry ts = mActiveMood.getTimeSlots().getAllSlots().get(0);
			LcLightState ls = ts.getLightState();
			if (ls.getType() == LcLightState.Type.LS_ON_OFF) {
				if (!ls.isOn()) {
					result = true;
				}
			}
		}
		
		return result;
	}

	/**
	 * Sends one light state to the target; when the bridge has no native groups, a group is set
	 * one bulb at a time. Unknown types send nothing.
	 */
	public void setState(LcLightState state, MoodExecutorData.TargetType tType) {
		HueBulb bulb;
		HueGroup group;
		
		LcLightState.Type lsType = state.getType();
		switch (lsType) {
		case LS_COLOR:
			int h = SupportFunctions.getHueFromColor(state.getColor());
			int s = SupportFunctions.getSatFromColor(state.getColor());
			switch (tType) {
			case TT_LIGHT:
				bulb = mActiveMoodData.getLight();
				mBc.setBulbOnBrigtnessHueSatAsync(bulb.getIndex(), true, mActiveMoodData.getBrightness(), h, s);
				break;
			case TT_GROUP:
				group = mActiveMoodData.getGroup();
				if (mService.getNativeGroupsSupported()) {
					mBc.setGroupOnBrightnessHueSatAsync(group.getIndex(), true, mActiveMoodData.getBrightness(), h, s);
				} else {
					for (int i : group.getLights()) {
						mBc.setBulbOnBrigtnessHueSatAsync(i, true, mActiveMoodData.getBrightness(), h, s);
					}
				}
				break;
			default:
				break;
			}
			break;
		case LS_COLOR_TEMPERATURE:
			switch (tType) {
			case TT_LIGHT:
				bulb = mActiveMoodData.getLight();
				mBc.setBulbOnBrigtnessColorTemperatureAsync(bulb.getIndex(), true, mActiveMoodData.getBrightness(), state.getCt());
				break;
			case TT_GROUP:
				group = mActiveMoodData.getGroup();
				if (mService.getNativeGroupsSupported()) {
					mBc.setGroupOnBrightnessColorTemperatureAsync(group.getIndex(), true, mActiveMoodData.getBrightness(), state.getCt());
				} else {
					for (int i : group.getLights()) {
						mBc.setBulbOnBrigtnessColorTemperatureAsync(i, true, mActiveMoodData.getBrightness(), state.getCt());
					}
				}
				break;
			default:
				break;
			}
			break;
		case LS_ON_OFF:
			switch (tType) {
			case TT_LIGHT:
				bulb = mActiveMoodData.getLight();
				mBc.setBulbOnAsync(bulb.getIndex(), state.isOn());
				break;
			case TT_GROUP:
				group = mActiveMoodData.getGroup();
				if (mService.getNativeGroupsSupported()) {
					mBc.setGroupOnAsync(group.getIndex(), state.isOn());
				} else {
					for (int i : group.getLights()) {
						mBc.setBulbOnAsync(i, state.isOn());
					}
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Moves to the next slot, wrapping to 0 for a looping mood; returns false after the last slot
	 * of a non-looping mood.
	 */
	private boolean prepareNextSlot() {
		mCurrentSlot++;
		if (mCurrentSlot >= mActiveMood.getTimeSlots().getAllSlots().size()) {
			if (mActiveMood.isLooping()) {
				mCurrentSlot = 0;
			} else {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Runs every 200 ms. No slots stops at once, one slot is applied once and stops, and more
	 * slots advance by elapsed time.
	 */
	public void moodExecutorTask() {
		LcTimeSlotEntry slot;
		ArrayList<LcTimeSlotEntry> ts;
		int slotsCount;
		int timeSlice;
		LcLightState state;
		MoodExecutorData.TargetType tType;
		
		slotsCount = mActiveMood.getTimeSlots().getAllSlots().size();
		if (slotsCount == 0) {
			stopMood();
		} else if (slotsCount == 1) {
			// This is static mood
			slot = mActiveMood.getTimeSlots().getAllSlots().get(0);
			state = slot.getLightState();
			tType = mActiveMoodData.getType();

			setState(state, tType);
			stopMood();
		} else {
			ts = mActiveMood.getTimeSlots().getAllSlots();
			if (ts.size() <= mCurrentSlot) {
				prepareNextSlot();
			} else {
				// Get the next slot to run
				slot = ts.get(mCurrentSlot);
				timeSlice = slot.getTimeSlice();
				state = slot.getLightState();
				
				if (!mIsRunning) {
					// Start of the timeSlot
					// Store start time
					mStartTime = new Date();
					mIsRunning = true;
					
					// Set state
					setState(state, mActiveMoodData.getType());
				} else {
					// Slot already running, check if time is passed
					Date currentTime = new Date();
					// Elapsed time is in whole seconds; the slot switches once its slice has passed,
					// so a 5 s slice switches after 5 s.
					long elapsedTime = (currentTime.getTime() - mStartTime.getTime()) / 1000;
					if (elapsedTime >= timeSlice) {
						// Current slot time is passed
						if (!prepareNextSlot()) {
							stopTimer();
						} else {
							// Get the new slot in the list
							slot = mActiveMood.getTimeSlots().getAllSlots().get(mCurrentSlot);
							state  = slot.getLightState();
		
							// Store start time
							mStartTime = new Date();

							// Set state
							setState(state, mActiveMoodData.getType());
						}
					}
				}
			}
		}
	}
	
	// =========================================================================
	// TIMER
	// =========================================================================
	
	protected void startTimer() {
		stopTimer();

		mTimer = new Timer();
		// Fires first with no delay, then every 200 ms until the timer is cancelled.
		mTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				mHandler.obtainMessage(1).sendToTarget();
			}
		}, 0, 200);
	}

	protected void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Only reports whether the timer still exists; a finished mood counts as stopped because the
	 * timer is cancelled and cleared.
	 */
	public boolean isRunning() {
		return (mTimer != null);
	}
}
