package net.valvaren.philips.hue.groups;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.valvaren.lib.android.log.SupportLogger;
import net.valvaren.philips.hue.base.PhaException;
import net.valvaren.philips.hue.commandsender.Command;
import net.valvaren.philips.hue.commandsender.CommandSender;
import net.valvaren.philips.hue.commandsender.CommandType;
import net.valvaren.philips.hue.common.types.HueGroup;
import net.valvaren.philips.hue.events.OnPhGroupEvent;
import net.valvaren.philips.hue.events.OnPhGroupEventSource;

/**
 * Asynchronous wrapper over the group commands: each call builds a worker thread around the
 * synchronous command and hands it to the shared CommandSender queue. Streamed brightness, colour
 * temperature and hue/saturation requests are thinned out by per-group caches of the last value
 * sent.
 */
public class HueGroupsCommandsAsync extends HueGroupsCommands {
    final private static String TAG = HueGroupsCommandsAsync.class.getSimpleName();

    /**
     * The handler sweep runs every 150 ms, so a cached value is reset at most about 150 ms after
     * it becomes older than CLEAR_TIME.
     */
    private static final long TIMER_PERIOD = 150;
    /**
     * A cached value whose last update is more than 300 ms old is reset, so the next request for
     * that group is always sent even if it is close to the old value.
     */
    private static final long CLEAR_TIME = 300;
    /**
     * Marks "no recent value"; a request that finds this value in the cache is always queued.
     */
    private static final int INITIAL_VALUE = -1;

    // events support
    ArrayList<HueGroup> mGroupsArray = new ArrayList<HueGroup>();
    /**
     * Listeners are notified from the worker thread that ran the command, not from the UI thread.
     */
    OnPhGroupEventSource mEventSource = new OnPhGroupEventSource();

    CommandSender mCommandSender;
    protected Thread mTaskThread;

    // Resets the cached values that have not been updated within CLEAR_TIME
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@SuppressWarnings("unused") Message msg) {
            Date currentDate = new Date();

            // verify if the class-level caching map for brightness is obsolete
            for (Integer key: mLastBrightnessTime.keySet()) {
                Date updateTime = mLastBrightnessTime.get(key);
                if (currentDate.getTime() - updateTime.getTime() > CLEAR_TIME) {
                    // Only the value is reset; the timestamp stays, so this key is rewritten with
                    // INITIAL_VALUE on every later sweep until a new request refreshes it.
                    mLastBrightness.put(key, INITIAL_VALUE);
                }
            }

            // verify if the class-level caching map for  color temperature is obsolete
            for (Integer key: mLastCtTime.keySet()) {
                Date updateTime = mLastCtTime.get(key);
                if (currentDate.getTime() - updateTime.getTime() > CLEAR_TIME) {
                    mLastCt.put(key, INITIAL_VALUE);
                }
            }

            // verify if the class-level caching map for hue is obsolete
            for (Integer key: mLastHueTime.keySet()) {
                Date updateTime = mLastHueTime.get(key);
                if (currentDate.getTime() - updateTime.getTime() > CLEAR_TIME) {
                    mLastHue.put(key, INITIAL_VALUE);
                }
            }

            // verify if the class-level caching map for saturation is obsolete
            for (Integer key: mLastSatTime.keySet()) {
                Date updateTime = mLastSatTime.get(key);
                if (currentDate.getTime() - updateTime.getTime() > CLEAR_TIME) {
                    mLastSat.put(key, INITIAL_VALUE);
                }
            }
        }
    };

    // Create the class level brightness caching map
    private final Map<Integer, Integer> mLastBrightness = new HashMap<Integer, Integer>();

    // Create the class level color temperature caching map
    private final Map<Integer, Integer> mLastCt = new HashMap<Integer, Integer>();

    // Create the class level hue caching map
    private final Map<Integer, Integer> mLastHue = new HashMap<Integer, Integer>();

    // Create the class level saturation caching map
    private final Map<Integer, Integer> mLastSat = new HashMap<Integer, Integer>();

    private final Map<Integer, Date> mLastBrightnessTime = new HashMap<Integer, Date>();
    private final Map<Integer, Date> mLastCtTime = new HashMap<Integer, Date>();
    private final Map<Integer, Date> mLastHueTime = new HashMap<Integer, Date>();
    private final Map<Integer, Date> mLastSatTime = new HashMap<Integer, Date>();

    Timer mTimer;

    /**
     * Starts the cache sweep timer at once; call stop() to cancel it.
     */
    public HueGroupsCommandsAsync(String bridgeAddress, String port, String username, CommandSender sender) {
        super(bridgeAddress, port, username);
        mCommandSender = sender;
        startTimer();
    }

    public void stop() {
        stopTimer();
    }

    /**
     * Cancels any running timer first so repeated calls never leave two timers posting messages.
     */
    private void startTimer() {
        stopTimer();
        mTimer = new Timer();
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Only posts a message so that the map sweep happens on the handler's thread
                // rather than on the Timer thread.
                mHandler.obtainMessage(1).sendToTarget();
            }
        }, 0, TIMER_PERIOD);
    }

    protected void stopTimer() {
        Log.d(TAG, "stopTimer");
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void setOnPhGroupEventListener(OnPhGroupEvent listener) {
        mEventSource.setListener(listener);
    }

    public void removeOnPhGroupEventListener(OnPhGroupEvent listener) {
        mEventSource.removeListener(listener);
    }

    /**
     * All commands are tagged as group commands; the CommandSender decides when the thread
     * actually runs.
     */
    private void addCommandInQueue(Thread thread) {
        Command cmd = new Command();
        cmd.setCommandType(CommandType.CMD_TYPE_GROUP);
        cmd.setThread(thread);
        mCommandSender.addCommandInQueue(cmd);
    }

    /**
     * On success mGroupsArray is replaced by the new list, not refilled, so a list handed out
     * earlier is never changed; that new list is passed to the listener. On failure the listener
     * receives an empty list and the exception, and mGroupsArray keeps its previous contents.
     */
    public void getFullGroupsInfoAsync() {
        mTaskThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<HueGroup> groups = getFullGroupsInfo();
                    mGroupsArray = groups;
                    mEventSource.fireGroupsListResolved(true, mGroupsArray, null);
                } catch (PhaException ex) {
                    Log.w(TAG, ex);
                    mEventSource.fireGroupsListResolved(false, new ArrayList<HueGroup>(), ex);
                }
            }
        });
        addCommandInQueue(mTaskThread);
    }

    /**
     * Returns the list of the last successful getFullGroupsInfoAsync, not a copy.
     */
    public ArrayList<HueGroup> getGroupsArrayList() {
        return mGroupsArray;
    }

    /**
     * Failures in this and the following fire-and-forget setters are only logged; callers get no
     * notification, except that adding and deleting a group fire an event either way.
     */
    public void setGroupNameAsync(final int group, final String name) {
        mTaskThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    setGroupName(group, name);
                } catch (PhaException ex) {
                    SupportLogger.w(TAG, ex);
                }
            }
        });
        addCommandInQueue(mTaskThread);
    }

    public void setGroupLightsAsync(final int group, final String[] bulbs) {
        mTaskThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    setGroupLights(group, bulbs);
                } catch (PhaException ex) {
                    SupportLogger.w(TAG, ex);
                }
            }
        });
        addCommandInQueue(mTaskThread);
    }

    public void addGroupAsync(final HueGroup group) {
        mTaskThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    createGroup(group);
                    mEventSource.fireGroupCreated(true, group, null);
                } catch (PhaException ex) {
                    SupportLogger.w(TAG, ex);
                    mEventSource.fireGroupCreated(false, group, ex);
                }
            }
        });
        addCommandInQueue(mTaskThread);
    }

    public void deleteGroupAsync(final String group) {
        mTaskThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    deleteGroup(group);
                    mEventSource.fireGroupDeleted(true, group, null);
                } catch (PhaException ex) {
                    SupportLogger.w(TAG, ex);
                    mEventSource.fireGroupDeleted(false, group, ex);
                }
            }
        });
        addCommandInQueue(mTaskThread);
    }

    public void setGroupOnAsync(final int group, final boolean isOn) {
        mTaskThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    setGroupOn(group, isOn);
                } catch (PhaException ex) {
                    SupportLogger.w(TAG, ex);
                }
            }
        });
        addCommandInQueue(mTaskThread);
    }

    /**
     * Throttles streamed brightness. A request is queued only if there is no recent cached value,
     * it differs from the last sent value by more than 25, or it is at an end of the range (>= 252
     * or <= 2) so the extremes are always reached. Example: last 100, request 120 is dropped;
     * request 130 is sent.
     */
    public void setGroupBrightnessAsync(final int group, final int brightness) {
        mTaskThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    setGroupBrightness(group, brightness);
                } catch (PhaException ex) {
                    SupportLogger.w(TAG, ex);
                }
            }
        });

        if (!mLastBrightness.containsKey(group))
            mLastBrightness.put(group, INITIAL_VALUE);

        // verify if there is a need to make a change
        int lastBri = mLastBrightness.get(group);
        if ((lastBri == INITIAL_VALUE) ||
                (lastBri + BRIGTNESS_STEP_GROUP) < brightness ||
                (lastBri - BRIGTNESS_STEP_GROUP) > brightness ||
                (brightness >= BRIGHTNESS_STEP_GROUP_THRESHOLD_HIGH) ||
                (brightness <= BRIGHTNESS_STEP_GROUP_THRESHOLD_LOW)) {
            mLastBrightness.put(group, brightness);

            // start the stream setting the brightness
            addCommandInQueue(mTaskThread);
        }

        // save the time of last change
        mLastBrightnessTime.put(group, new Date());
    }

    /**
     * Same throttling as brightness with a 25 step, but with no forced send at either end of the
     * range.
     */
    public void setGroupColorTemperatureAsync(final int group, final int ct) {
        mTaskThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    setGroupColorTemperature(group, ct);
                } catch (PhaException ex) {
                    SupportLogger.w(TAG, ex);
                }
            }
        });

        if (!mLastCt.containsKey(group))
            mLastCt.put(group, INITIAL_VALUE);

        // verify if there is a need to make a change
        int lastCt = mLastCt.get(group);
        if ((lastCt == INITIAL_VALUE) ||
                (lastCt + CT_STEP_GROUP) < ct ||
                (lastCt - CT_STEP_GROUP) > ct) {
            mLastCt.put(group, ct);

            // start the stream setting the color temperature
            addCommandInQueue(mTaskThread);
        }

        // save the time of last change
        mLastCtTime.put(group, new Date());
    }

    /**
     * Hue takes priority. If hue moved by more than 25, the command is sent and saturation is not
     * checked, only cached. Only when hue is within 25 is saturation compared, with a step of 8.
     * Either way the single command carries both hue and sat.
     */
    public void setGroupHueSatAsync(final int group, final int hue, final int sat) {
        mTaskThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    setGroupHueSat(group, hue, sat);
                } catch (PhaException ex) {
                    SupportLogger.w(TAG, ex);
                }
            }
        });

        if (!mLastHue.containsKey(group)) {
            mLastHue.put(group, INITIAL_VALUE);
            // The hue timestamp is seeded here so that the sweep in the handler never meets a hue
            // key without a time.
            mLastHueTime.put(group, new Date());
        }

        // verify that there is needed a change for hue or saturation
        // verify if there is a need to make a change
        int lastHue = mLastHue.get(group);
        if ((lastHue == INITIAL_VALUE) ||
                (lastHue + HUE_STEP_GROUP) < hue ||
                (lastHue - HUE_STEP_GROUP) > hue) {
            // change the hue for sure
            mLastHue.put(group, hue);

            // start the stream setting the hue
            addCommandInQueue(mTaskThread);

            // the command carries the saturation too
            mLastSat.put(group, sat);
            mLastSatTime.put(group, new Date());

            // save the time of last change
            mLastHueTime.put(group, new Date());

        } else {
            if (!mLastSat.containsKey(group))
                mLastSat.put(group, INITIAL_VALUE);

            // value for hue was not changed - verify if should change the saturation
            int lastSat = mLastSat.get(group);
            if ((lastSat == INITIAL_VALUE) ||
                    (lastSat + SAT_STEP_GROUP) < sat ||
                    (lastSat - SAT_STEP_GROUP) > sat) {
                // remember the saturation
                mLastSat.put(group, sat);

                // start the stream setting the saturation
                addCommandInQueue(mTaskThread);
            }

            // save the time of last change
            mLastSatTime.put(group, new Date());
        }
    }

    /**
     * Combined commands bypass the caches and are always queued.
     */
    public void setGroupOnBrightnessHueSatAsync(final int group, final boolean on, final int brightness, final int hue, final int sat) {
        mTaskThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    setGroupOnBrightnessHueSat(group, on, brightness, hue, sat);
                } catch (PhaException ex) {
                    SupportLogger.w(TAG, ex);
                }
            }
        });
        addCommandInQueue(mTaskThread);
    }

    public void setGroupOnBrightnessColorTemperatureAsync(final int group, final boolean on, final int brightness, final int ct) {
        mTaskThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    setGroupOnBrightnessColorTemperature(group, on, brightness, ct);
                } catch (PhaException ex) {
                    SupportLogger.w(TAG, ex);
                }
            }
        });
        addCommandInQueue(mTaskThread);
    }

}
