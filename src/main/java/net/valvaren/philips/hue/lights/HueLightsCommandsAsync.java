/*
 * Runs each light operation of the parent class on its own thread, wrapped as a light-type Command
 * and handed to the CommandSender queue, which decides when it runs. The two list lookups report
 * their result or error to listeners through mPhLightEventSource. The others only log failures.
 * Brightness, colour temperature and hue/saturation calls are thinned per light: a call is queued
 * only when its value differs from the last queued one by more than a step constant. A timer
 * started in the constructor posts to mHandler every CLEAR_TIME ms. That handler forgets last
 * values whose lights have been idle longer than CLEAR_TIME, so the first change after a pause is
 * always sent. Call stop() to end the timer.
 */
package net.valvaren.philips.hue.lights;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.valvaren.lib.android.log.SupportLogger;
import net.valvaren.philips.hue.base.PhaException;
import net.valvaren.philips.hue.commandsender.Command;
import net.valvaren.philips.hue.commandsender.CommandSender;
import net.valvaren.philips.hue.commandsender.CommandType;
import net.valvaren.philips.hue.common.types.HueBulb;
import net.valvaren.philips.hue.events.OnPhLightEvent;
import net.valvaren.philips.hue.events.OnPhLightEventSource;

/**
 * Generates and sends commands to the HUE bridge for execution.
 * 
 */
public class HueLightsCommandsAsync extends HueLightsCommands {
	/** Log tag */
	private static final String TAG = HueLightsCommandsAsync.class.getSimpleName();

	/**
	 * Used both as the timer period and as the idle age in ms; with a last call at t=0 and ticks
	 * every 200 ms, the value is forgotten at the first tick where the age exceeds 200, so between
	 * 200 and 400 ms later.
	 */
	private static final long CLEAR_TIME = 200;
	/**
	 * Marks a light as having no remembered value, which makes the next call for that light always
	 * queue.
	 */
	private static final int INITIAL_VALUE = -1;

	/**
	 * Overwritten by every call, so it only holds the most recently built task.
	 */
	protected java.lang.Thread mTaskThread;
	protected ArrayList<HueBulb> mLightsArrayList;
	protected ArrayList<HueBulb> mNewLightsArrayList;
	protected OnPhLightEventSource mPhLightEventSource;

	/**
	 * Last value queued per light number; it is reset to INITIAL_VALUE by mHandler but never
	 * removed.
	 */
	private final Map<Integer, Integer> mLastBrightness = new HashMap<Integer, Integer>();
	private  final Map<Integer, Integer> mLastCt = new HashMap<Integer, Integer>();
	private  final Map<Integer, Integer> mLastHue = new HashMap<Integer, Integer>();
	private  final Map<Integer, Integer> mLastSat = new HashMap<Integer, Integer>();

	/**
	 * Time of the latest call per light, which mHandler compares against CLEAR_TIME.
	 */
	private  final Map<Integer, Date> mLastBrightnessTime = new HashMap<Integer, Date>();
	private  final Map<Integer, Date> mLastCtTime = new HashMap<Integer, Date>();
	private  final Map<Integer, Date> mLastHueTime = new HashMap<Integer, Date>();
	private  final Map<Integer, Date> mLastSatTime = new HashMap<Integer, Date>();

	Timer mTimer;

	CommandSender mCommandSender;


	/**
	 * Resets the last sent values that are older than CLEAR_TIME,
	 * so that the next change is always sent.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Date ts = new Date();
			
			// Only the value maps are written while a time map is iterated, so the iterator is
			// never invalidated, and get on an iterated key always finds a Date.
			Iterator<Integer> iKey = mLastBrightnessTime.keySet().iterator();
			while(iKey.hasNext()) {
				Integer key = iKey.next();
				if (ts.getTime() - mLastBrightnessTime.get(key).getTime() > CLEAR_TIME) {
					mLastBrightness.put(key, INITIAL_VALUE);
				}
			}

			
			iKey = mLastCtTime.keySet().iterator();
			while(iKey.hasNext()) {
				Integer key = iKey.next();
				if (ts.getTime() - mLastCtTime.get(key).getTime() > CLEAR_TIME) {
					mLastCt.put(key, INITIAL_VALUE);
				}
			}
			
			iKey = mLastHueTime.keySet().iterator();
			while(iKey.hasNext()) {
				Integer key = iKey.next();
				if (ts.getTime() - mLastHueTime.get(key).getTime() > CLEAR_TIME) {
					mLastHue.put(key, INITIAL_VALUE);
				}
			}
			
			iKey = mLastSatTime.keySet().iterator();
			while(iKey.hasNext()) {
				Integer key = iKey.next();
				if (ts.getTime() - mLastSatTime.get(key).getTime() > CLEAR_TIME) {
					mLastSat.put(key, INITIAL_VALUE);
				}
			}
		}
	};

	public HueLightsCommandsAsync(String ipAddr, String port, String userName, CommandSender commandSender) {
		super(ipAddr, port, userName);
		mCommandSender = commandSender;
		mLightsArrayList = new ArrayList<HueBulb>();
		mNewLightsArrayList = new ArrayList<HueBulb>();
		mPhLightEventSource = new OnPhLightEventSource();

		// The timer runs from construction until stop() is called.
		startTimer();
	}

	public void stop() {
		stopTimer();
	}


	/**
	 * Generates new Timer object and starts it to run the
	 * TimerTask task
	 */
	private void startTimer() {
		// Cancels any earlier timer so repeated starts never leave two timers posting.
		stopTimer();

		mTimer = new Timer();
		// The timer thread only posts a message, so the reset logic runs on mHandler's looper
		// thread rather than on the timer thread.
		mTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				mHandler.obtainMessage(1).sendToTarget();
			}
		}, 0, CLEAR_TIME);
	}

	/**
	 * Stops all active tasks that are using the mTimer
	 */
	protected void stopTimer() {
		Log.d(TAG, "stopTimer");

		if(null != mTimer) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Add OnPhLightEvent listener used to inform the objects' that want to know
	 * when the LightsList will be resolved
	 * 
	 * @param listener
	 */
	public void setOnPhLightEventListener(OnPhLightEvent listener) {
		mPhLightEventSource.setListener(listener);
	}

	/**
	 * Removes listener
	 * 
	 * @param listener
	 */
	public void removeOnPhLightEventListener(OnPhLightEvent listener) {
		mPhLightEventSource.removeListener(listener);
	}

	/**
	 * Add command in CommandQueue
	 */
	void addCommandInQueue(java.lang.Thread thread) {
		// The thread is not started here; it travels inside the Command to the sender.
		Command cmd = new Command();
		cmd.setCommandType(CommandType.CMD_TYPE_LIGHT);
		cmd.setThread(thread);

		mCommandSender.addCommandInQueue(cmd);
	}

	/**
	 * Resolves the full info of all lights and fires the result to the listeners
	 */
	public void resolveFullBulbsInfoAsync()	{
		SupportLogger.w(TAG, "resolveFullLightsInfoAsync start");
		mTaskThread = new java.lang.Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mLightsArrayList = getFullLightsInfo();
					// The list is replaced on the task thread before listeners are told.
					mPhLightEventSource.fireLightsListResolved(true, mLightsArrayList, null);
				} catch (PhaException ex) {
					SupportLogger.w(TAG, ex);
					// On failure, listeners get false, an empty list and the exception, never
					// null.
					mPhLightEventSource.fireLightsListResolved(false, new ArrayList<HueBulb>(), ex);
				} 
			}
		});

		addCommandInQueue(mTaskThread);
	}

	public void resolveNewLightsAsync() {

		mTaskThread = new java.lang.Thread(new Runnable() {
			@Override
			public void run() {
				try {
					NewLightsResult newLightsResuslt = getNewLights();
					// The new list and the scan string both come from one NewLightsResult returned
					// by getNewLights.
					mNewLightsArrayList = newLightsResuslt.mNewLights;
					String lastScan = newLightsResuslt.mLastScan;
					mPhLightEventSource.fireNewLightsListResolved(true, mNewLightsArrayList, lastScan, null);
				} catch (PhaException ex) {
					SupportLogger.w(TAG, ex);
					// An empty scan string accompanies the failure result.
					mPhLightEventSource.fireNewLightsListResolved(false, new ArrayList<HueBulb>(), "", ex);
				} 
			}
		});

		addCommandInQueue(mTaskThread);
	}

	public void setBulbOnAsync(final int light, final boolean on) {
		mTaskThread = new java.lang.Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Failures are only logged; no listener hears about them.
					setLightOn(light, on);
				} catch (PhaException ex) {
					SupportLogger.w(TAG, ex);
				} 
			}
		});

		addCommandInQueue(mTaskThread);
	}

	public void setBulbColorTemperatureAsync(final int light, final int mired) {
		mTaskThread = new java.lang.Thread(new Runnable() {
			@Override
			public void run() {
				try {
					setLightColorTemperature(light, mired);
				} catch (PhaException ex) {
					SupportLogger.w(TAG, ex);
				}
			}
		});

		// The first call for a light seeds INITIAL_VALUE, so it is always sent.
		if(!mLastCt.containsKey(light)) {
			mLastCt.put(light, INITIAL_VALUE);
		}
		
		// Send only when the value moved far enough from the last sent one
		int prevMired = mLastCt.get(light);
		// A value exactly CT_STEP_BULB away from the last one is still skipped; only a larger
		// distance in either direction queues.
		if (prevMired == INITIAL_VALUE ||
				prevMired + CT_STEP_BULB < mired ||
				prevMired - CT_STEP_BULB > mired) {
			mLastCt.put(light, mired);
			addCommandInQueue(mTaskThread);
		}

		// Updated even when the call is skipped, so steady dragging keeps the old value alive and
		// only a pause longer than CLEAR_TIME clears it.
		mLastCtTime.put(light, new Date());
	}

	public void setBulbHueSatAsync(final int light, final int hue, final int sat) {
		mTaskThread = new java.lang.Thread(new Runnable() {
			@Override
			public void run() {
				try {
					setLightHueSat(light, hue, sat);
				} catch (PhaException ex) {
					SupportLogger.w(TAG, ex);
				} 
			}
		});

		if(!mLastHue.containsKey(light)) {
			mLastHue.put(light, INITIAL_VALUE);
			// The hue time is set only here and when a command is queued, so skipped hue calls let
			// it age.
			mLastHueTime.put(light, new Date());
		}

		// Send only when the hue or the saturation moved far enough from the last sent one
		int prevHue = mLastHue.get(light);
		if(prevHue == INITIAL_VALUE ||
				prevHue + HUE_STEP_BULB < hue ||
				prevHue - HUE_STEP_BULB > hue) {
			mLastHue.put(light, hue);
			addCommandInQueue(mTaskThread);
			// The command also sends the saturation, so it is remembered for the next sat-only
			// check.
			mLastSat.put(light, sat);
			mLastSatTime.put(light, new Date());
			mLastHueTime.put(light, new Date());
		} else {
			// Reached only when the hue stayed within HUE_STEP_BULB, so a pure saturation change
			// can still queue the same hue-and-sat command.
			if(!mLastSat.containsKey(light)) {
				mLastSat.put(light, INITIAL_VALUE);
			}
			
			int prevSat = mLastSat.get(light);
			if (prevSat == INITIAL_VALUE ||
					prevSat + SAT_STEP_BULB < sat ||
					prevSat - SAT_STEP_BULB > sat) {
				mLastSat.put(light, sat);
				addCommandInQueue(mTaskThread);
			}
			// Refreshed on every sat-only call, whether queued or not.
			mLastSatTime.put(light, new Date());
		}

	}

	public void setBulbOnBrigtnessHueSatAsync(final int light, final boolean on, final int bri, final int hue, final int sat) {
		mTaskThread = new java.lang.Thread(new Runnable() {
			@Override
			public void run() {
				try {
					setLightOnBrigtnessHueSat(light, on, bri, hue, sat);
				} catch (PhaException ex) {
					SupportLogger.w(TAG, ex);
				} 
			}
		});
		
		// Combined calls are never thinned and do not update the remembered values.
		addCommandInQueue(mTaskThread);
	}

	public void setBulbOnBrigtnessColorTemperatureAsync(final int light, final boolean on, final int bri, final int mired) {
		mTaskThread = new java.lang.Thread(new Runnable() {
			@Override
			public void run() {
				try {
					setLightOnBrigtnessColorTemperature(light, on, bri, mired);
				} catch (PhaException ex) {
					SupportLogger.w(TAG, ex);
				} 
			}
		});
		
		addCommandInQueue(mTaskThread);
	}

	public void searchForNewLightsAsync() {
		mTaskThread = new java.lang.Thread(new Runnable() {
			@Override
			public void run() {
				try {
					searchForNewLights();
				} catch (PhaException ex) {
					SupportLogger.w(TAG, ex);
				} 
			}
		});
		
		addCommandInQueue(mTaskThread);
	}

	public void setBulbNameAsync(final int light, final String name) {
		mTaskThread = new java.lang.Thread(new Runnable() {
			@Override
			public void run() {
				try {
					setLightName(light, name);
				} catch (PhaException ex) {
					SupportLogger.w(TAG, ex);
				} 
			}
		});
		
		addCommandInQueue(mTaskThread);
	}

	public void setBulbBrightnessAsync(final int light, final int value) {
		mTaskThread = new java.lang.Thread(new Runnable() {
			@Override
			public void run() {
				try {
					setLightBrightness(light, value);
				} catch (PhaException ex) {
					SupportLogger.w(TAG, ex);
				} 
			}
		});
		
		if(!mLastBrightness.containsKey(light)) {
			mLastBrightness.put(light, INITIAL_VALUE);
		}

		// Send when the value moved far enough or is near the ends of the range
		int prevBri = mLastBrightness.get(light);
		// Values at or beyond the high or low thresholds always queue, so the ends of the range
		// reach the bulb even when they are within one step of the last value.
		if (prevBri == INITIAL_VALUE ||
				prevBri + BRIGTNESS_STEP_BULB < value ||
				prevBri - BRIGTNESS_STEP_BULB > value ||
				value >= BRIGHTNESS_STEP_BULB_THRESHOLD_HIGH ||
				value <= BRIGHTNESS_STEP_BULB_THRESHOLD_LOW) {
			mLastBrightness.put(light, value);
			addCommandInQueue(mTaskThread);
		}

		// Refreshed even for skipped calls, which postpones the reset while changes keep coming.
		mLastBrightnessTime.put(light, new Date());
	}
	public void deleteBulbAsync(final int light) {
		mTaskThread = new java.lang.Thread(new Runnable() {
			@Override
			public void run() {
				try {
					deleteLight(light);
				} catch (PhaException ex) {
					SupportLogger.w(TAG, ex);
				} 
			}
		});

		// The remembered values for the deleted light stay in the maps.
		addCommandInQueue(mTaskThread);
	}
}
