/*
 * Runs as an Android background service that holds the app's cached model of one light bridge and
 * hands it to bound activities through a binder. The cached model covers bulbs, groups, moods,
 * presets, bridge schedules, local schedule templates and predefined light states. Calls from the
 * UI go out as asynchronous BridgeConnector commands, and the cached maps are updated at once.
 * Bridge callbacks refresh the maps, and changes reach listeners through flags that a 200 ms timer
 * turns into events. A one-second timer drives housekeeping: it rebuilds the connector after a
 * mode or settings change, retests the connection every 60 ticks, and stops the service once
 * nothing reports use. onCreate must run first, because it loads the files that create mAppState
 * and the maps.
 */
package net.valvaren.lightcontrol.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import net.valvaren.lib.android.log.SupportLogger;
import net.valvaren.lightcontrol.billing.LcFeatureState;
import net.valvaren.lightcontrol.billing.LightControlBilling;
import net.valvaren.lightcontrol.billing.OnBillingStateUpdate;
import net.valvaren.lightcontrol.common.BridgeConfiguration;
import net.valvaren.lightcontrol.common.BridgeConfigurationArray;
import net.valvaren.lightcontrol.common.HueBulbMap;
import net.valvaren.lightcontrol.common.HueGroupMap;
import net.valvaren.lightcontrol.common.LightControlState;
import net.valvaren.lightcontrol.common.LightStateArray;
import net.valvaren.lightcontrol.common.MoodExecutorData;
import net.valvaren.lightcontrol.common.MoodMap;
import net.valvaren.lightcontrol.common.PresetMap;
import net.valvaren.lightcontrol.common.ScheduleMap;
import net.valvaren.lightcontrol.common.comparators.HueBulbComparatorName;
import net.valvaren.lightcontrol.common.comparators.HueGroupComparatorName;
import net.valvaren.lightcontrol.common.comparators.HueScheduleComparatorDate;
import net.valvaren.lightcontrol.common.comparators.HueScheduleComparatorName;
import net.valvaren.lightcontrol.common.comparators.MoodComparatorName;
import net.valvaren.lightcontrol.common.comparators.PresetComparatorName;
import net.valvaren.lightcontrol.common.types.LcLightState;
import net.valvaren.lightcontrol.common.types.LcMood;
import net.valvaren.lightcontrol.common.types.LcPreset;
import net.valvaren.lightcontrol.service.events.OnBridgeStateUpdate;
import net.valvaren.lightcontrol.service.events.OnBridgeStateUpdateEventSource;
import net.valvaren.lightcontrol.service.events.OnConfigurationEvent;
import net.valvaren.lightcontrol.service.events.OnConfigurationEventSource;
import net.valvaren.lightcontrol.service.events.OnGroupArrayUpdate;
import net.valvaren.lightcontrol.service.events.OnGroupArrayUpdateEventSource;
import net.valvaren.lightcontrol.service.events.OnLightArrayUpdate;
import net.valvaren.lightcontrol.service.events.OnLightArrayUpdateEventSource;
import net.valvaren.lightcontrol.service.events.OnLightUpdate;
import net.valvaren.lightcontrol.service.events.OnLightUpdateEventSource;
import net.valvaren.lightcontrol.service.events.OnMoodArrayUpdate;
import net.valvaren.lightcontrol.service.events.OnMoodArrayUpdateEventSource;
import net.valvaren.lightcontrol.service.events.OnPortalEvent;
import net.valvaren.lightcontrol.service.events.OnPortalEventSource;
import net.valvaren.lightcontrol.service.events.OnPresetArrayUpdate;
import net.valvaren.lightcontrol.service.events.OnPresetArrayUpdateEventSource;
import net.valvaren.lightcontrol.service.events.OnScheduleEvent;
import net.valvaren.lightcontrol.service.events.OnScheduleEventSource;
import net.valvaren.lightcontrol.service.events.ServiceEventsSender;
import net.valvaren.lightcontrol.service.nextvaluefinder.LcsNextValueFinder;
import net.valvaren.lightcontrol.service.nextvaluefinder.NextGroupIndexAdapter;
import net.valvaren.lightcontrol.service.nextvaluefinder.NextGroupNameAdapter;
import net.valvaren.lightcontrol.service.nextvaluefinder.NextMoodNameAdapter;
import net.valvaren.lightcontrol.service.nextvaluefinder.NextPresetNameAdapter;
import net.valvaren.lightcontrol.service.nextvaluefinder.NextScheduleTemplateIndexAdapter;
import net.valvaren.lightcontrol.service.nextvaluefinder.NextScheduleTemplateNameAdapter;
import net.valvaren.lightcontrol.settings.LightControlSettings;
import net.valvaren.philips.hue.BridgeConnector;
import net.valvaren.philips.hue.base.PhaException;
import net.valvaren.philips.hue.common.types.HueBulb;
import net.valvaren.philips.hue.common.types.HueConfiguration;
import net.valvaren.philips.hue.common.types.HueGroup;
import net.valvaren.philips.hue.common.types.HueSchedule;
import net.valvaren.philips.hue.events.OnPhConfigurationEvent;
import net.valvaren.philips.hue.events.OnPhGroupEvent;
import net.valvaren.philips.hue.events.OnPhLightEvent;
import net.valvaren.philips.hue.events.OnPhPortalEvent;
import net.valvaren.philips.hue.events.OnPhScheduleEvent;

/**
 * Receives all five kinds of connector callback and billing updates itself; setUpConnector
 * registers this instance as the listener on each new connector it creates.
 */
public class LightControlService extends Service implements OnPhPortalEvent, OnPhLightEvent, OnPhGroupEvent,
        OnPhConfigurationEvent, OnPhScheduleEvent, OnBillingStateUpdate {
    static final String TAG = LightControlService.class.getSimpleName();
    /**
     * Number of bulbs kept from a lights list while the more-bulbs feature is not unlocked;
     * onPhLightsListResolved applies the cap.
     */
    static final int BULB_COUNT_FREE_VERSION = 5;

    /**
     * Ticks of the one-second housekeeping timer between periodic connection tests, so a periodic
     * test runs about once a minute on top of the tests triggered directly.
     */
    static final int CONNECTION_CHECK_COUNT = 60;
    /**
     * Start and reset value of mFailedConnectionsCounter; at 1, a single failed test already
     * reaches the switching branch of switchConnectionType.
     */
    static final int FAILED_CONNECTIONS_COUNTER_DEFAULT = 1;
    /**
     * Start and reset value of mNoActivitiesCounter, which debounces the idle check in
     * serviceTask.
     */
    static final int NO_ACTIVITIES_COUNTER_DEFAULT = 2;

    /**
     * Port for every local connection; only remote connections take their port from the bridge
     * configuration.
     */
    static final String DEFAULT_PORT = "80";

    // IDs for temporary presets
    static final String TEMP_PRESET_ID = "1111-1111111111111-111111111-1111";
    static final String TEMP_PRESET_NAME = "temp-preset-name-1234567890";

    /**
     * Handed to every client in onBind; its getService returns this instance, so clients in the
     * same process call the public methods directly.
     */
    final IBinder mBinder = new LightControlServiceBinder();
    /**
     * Set true after a successful test and false after a failed one; only these transitions in
     * onPhTestConnectionResult fire the connected and lost events and the full refresh.
     */
    boolean mIsBridgeConnected;
    /**
     * Chooses the local address on DEFAULT_PORT when true, or the remote address and port when
     * false, the next time setUpConnector runs; setUpConnector persists it in mAppState.
     */
    boolean mIsActiveConenctionLocal;
    /**
     * Gates sendGroupsUpdatedEvent; toggled only by enableGroupEvents and disableGroupEvents.
     */
    boolean mGroupEventsEnabled;
    /**
     * Record that serviceTask already cancelled the started notification or showed the running
     * one, so each of these happens at most once per service instance.
     */
    boolean mIsNotificationStartedCanceled, mIsNotificationRunningDisplayed;
    LcsNotifications mNotifications;
    /**
     * Follows the success of the last groups list request; when true, group commands go to the
     * bridge as group commands, otherwise they are sent bulb by bulb from runnables posted to
     * mHandler.
     */
    boolean mNativeGroupsSupported;
    /**
     * Counts failed tests down before switchConnectionType acts, and is reset to
     * FAILED_CONNECTIONS_COUNTER_DEFAULT once it does.
     */
    int mFailedConnectionsCounter;
    int mNoActivitiesCounter;
    /**
     * Text of the last connection test exception; an empty string means the last clean test
     * succeeded.
     */
    String mLastConnectionErrorMessage;
    String mLastLightsResolveErrorMessage;
    boolean mIsServiceRunning;
    /**
     * This array and the bridge config, group, mood, preset and template collections are replaced
     * in onCreate by the objects loadAllFiles returns; mBulbMap and mScheduleMap are filled only
     * from bridge replies.
     */
    LightStateArray mPredefinedStatesArray = new LightStateArray();
    BridgeConfigurationArray mBridgeConfigArray = new BridgeConfigurationArray();
    /**
     * Keyed by bulb index and rebuilt on each successful lights list, capped at
     * BULB_COUNT_FREE_VERSION entries while the feature is locked.
     */
    HueBulbMap mBulbMap = new HueBulbMap();
    HueGroupMap mGroupMap = new HueGroupMap();
    MoodMap mMoodMap = new MoodMap();
    PresetMap mPresetMap = new PresetMap();
    /**
     * Bridge schedules keyed by id; mScheduleTemplatesMap holds local templates that are only
     * saved to file and never sent.
     */
    ScheduleMap mScheduleMap = new ScheduleMap();
    ScheduleMap mScheduleTemplatesMap = new ScheduleMap();
    /**
     * Replaced by each setUpConnector call, which also recreates both executor sets around the new
     * instance.
     */
    BridgeConnector mBc;
    HueConfiguration mBridgeConfiguration;
    ServiceMoodExecutorSet mMoodeExecutorSet;
    ServicePresetExecutorSet mPresetExecutorSet;
    /**
     * Counts housekeeping ticks down to the next periodic connection test.
     */
    int mConnectionCheckCounter;
    /**
     * Asks the housekeeping handler to rebuild the connector on its next tick; set by connection
     * switching, bridge settings updates and the force methods.
     */
    boolean mReinitConnector;
    /**
     * Index of the active entry in mBridgeConfigArray; onCreate sets it to 0 and makes sure that
     * entry exists.
     */
    int mBridgeSettingsInUse;
    /**
     * Class names registered through addActivityIsUsed, stored as both key and value; serviceTask
     * polls each class's static isUsed method.
     */
    Map<String, String> mActivityIsUsedMap;
    ServiceWidgedManager mWidgetManager;
    LightControlSettings mSettings;
    LightControlBilling mBilling;
    /**
     * Starts true and is set again on each change to the predefined states, until a client clears
     * it through clearPredefinedStatesNeedUpdate.
     */
    boolean mPredefinedStatesNeedUpdate;
    /**
     * mTimer drives mHandler once per second, and mEventsTimer drives mEventsHandler every 200 ms.
     */
    Timer mTimer, mEventsTimer;
    /**
     * Receives the ticks that the Timer thread posts, so housekeeping runs on the Looper thread
     * the Handler was created on rather than on the Timer thread; the message's what value is
     * ignored.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A pending rebuild runs before serviceTask so the task sees the new connector and
            // executor sets; the full lights request and the test then repopulate state for the
            // new endpoint.
            if (mReinitConnector) {
                SupportLogger.d(TAG, "handleMessage - mReinitConnector");
                mReinitConnector = false;

                setUpConnector();

                mBc.resolveFullLightsInfoAsync();
                testConnection();
            }

            serviceTask();

            // With CONNECTION_CHECK_COUNT at 60 and one tick per second, the counter runs from 60
            // down to 0, the test fires on the tick that reaches 0, and the counter starts again
            // at 60.
            mConnectionCheckCounter--;
            if (mConnectionCheckCounter <= 0) {
                testConnection();
                mConnectionCheckCounter = CONNECTION_CHECK_COUNT;
            }
        }
    };

    /**
     * Moves the 200 ms event ticks onto this handler's thread, so listeners are called there and
     * not on the Timer thread.
     */
    public Handler mEventsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            eventsTask();
        }
    };

    // Shared data objects
    boolean mWidgetGroupCommandPending;
    boolean mWidgetGroupOn;
    /**
     * serviceTask runs its idle check, and so can stop the service, only while this index is
     * non-zero or an activity is registered; onCreate sets it to 0.
     */
    int mWidgetGroupIndex;

    RemoteCommandExecutor mRemoteCommandExecutor;
    /**
     * Persistent application state: installed version, first-run flags and the local/remote
     * choice. loadAllFiles assigns it, and each change is written through saveStateInFile.
     */
    LightControlState mAppState;

    // Bridge commands handling data objects
    boolean mLightsReceived;
    /**
     * This flag and mLightsReceived are set by the first lights and groups replies, whether or not
     * they succeed; isServiceReadyForCommands needs both.
     */
    boolean mGroupsReceived;

    // For files operations
    ServiceFileManager mFileManager;

    // For information update broadcasting
    OnLightArrayUpdateEventSource mLightArrayUpdateEvent;
    OnGroupArrayUpdateEventSource mGroupArrayUpdateEvent;
    OnMoodArrayUpdateEventSource mMoodArrayUpdateEvent;
    OnPresetArrayUpdateEventSource mPresetArrayUpdateEvent;
    OnBridgeStateUpdateEventSource mBridgeStateUpdateEvent;
    OnPortalEventSource mPortalArrayEvent;
    OnLightUpdateEventSource mLightUpdateEvent;
    OnConfigurationEventSource mConfigurationEvent;
    OnScheduleEventSource mScheduleEvent;
    /**
     * Holds the pending-update flags that the rise methods set and eventsTask reads.
     */
    ServiceEventsSender mEventsSender;

    /**
     * Every start request passes through here, including those that start the service the first
     * time after onCreate.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SupportLogger.i(TAG, "onStartCommand()");

        // A start without extras only keeps the service running; with extras the bundle goes to
        // RemoteCommandExecutor unchanged.
        final Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mRemoteCommandExecutor.executeRemoteCommand(bundle);
        }

        // With START_NOT_STICKY, a service killed by the system is not recreated until a new start
        // request arrives.
        return Service.START_NOT_STICKY;
    }

    /**
     * Builds all state in a fixed order: settings and logger, event sources, files, first-run
     * defaults, connection mode, connector, timers, and then the first bridge requests. Each later
     * step reads mAppState or mBridgeConfigArray, which exist only after loadAllFiles.
     */
    @Override
    public void onCreate() {
        SupportLogger.i(TAG, "onCreate()");

        mSettings = new LightControlSettings(LightControlService.this);
        // The logger is initialized from the stored settings first, so every later step can log to
        // file.
        SupportLogger.initialize(LightControlService.this, mSettings.getFileLogClearOnStart(), mSettings.getFileLogEnabled());

        // Native groups count as unsupported until a groups list request succeeds.
        mNativeGroupsSupported = false;

        mNotifications = new LcsNotifications(this);
        mEventsSender = new ServiceEventsSender();

        // Information update broadcasting init
        mLightArrayUpdateEvent = new OnLightArrayUpdateEventSource();
        mGroupArrayUpdateEvent = new OnGroupArrayUpdateEventSource();
        mMoodArrayUpdateEvent = new OnMoodArrayUpdateEventSource();
        mPresetArrayUpdateEvent = new OnPresetArrayUpdateEventSource();
        mBridgeStateUpdateEvent = new OnBridgeStateUpdateEventSource();
        mPortalArrayEvent = new OnPortalEventSource();
        mLightUpdateEvent = new OnLightUpdateEventSource();
        mConfigurationEvent = new OnConfigurationEventSource();
        mScheduleEvent = new OnScheduleEventSource();

        mIsBridgeConnected = false;
        mConnectionCheckCounter = CONNECTION_CHECK_COUNT;

        mActivityIsUsedMap = new HashMap<>();

        mFileManager = new ServiceFileManager(this);

        // Must come before every use of mAppState below, since loadStateFromFile is what assigns
        // it.
        loadAllFiles();

        mBridgeSettingsInUse = 0;
        // Makes sure index 0 exists on a first run, so setUpConnector and the getActiveBridge
        // getters can read the entry at mBridgeSettingsInUse.
        if (mBridgeConfigArray.size() == 0) {
            BridgeConfiguration bc = new BridgeConfiguration();
            mBridgeConfigArray.add(bc);
        }

        mIsNotificationStartedCanceled = false;
        mIsNotificationRunningDisplayed = false;

        // If the package lookup fails, curVersion stays empty and isNewVersion stays false, so the
        // stored version is not overwritten.
        boolean isNewVersion = false;
        String curVersion = "";
        try {
            curVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            String inVersion = mAppState.getInstalledVersion();
            isNewVersion = !curVersion.equals(inVersion);
        } catch (PackageManager.NameNotFoundException ex) {
            SupportLogger.w(TAG, ex);
        }
        // Save installed version in application state
        if (isNewVersion) {
            mAppState.setInstalledVersion(curVersion);
            saveStateInFile();
        }
        SupportLogger.i(TAG, "Starting version: " + curVersion);

        // Defaults are written only once; after the flag is saved, later starts keep whatever the
        // user changed. The values, including connection type "3", are stored as given.
        if (!mAppState.isSettingsGenerated()) {
            // Set default application settings values
            mSettings.setBlinkLightOnRename(true);
            mSettings.setShowServiceRunningNotification(true);
            mSettings.setConnectionType("3");
            mSettings.setConnectionInfoDlgEnableErrors(false);
            mSettings.setConnectionInfoDlgShowErrors(true);
            mSettings.setFileLogEnabled(false);
            mSettings.setFileLogClearOnStart(true);
            mSettings.setColorsIconFrameEnabled(false);
            mSettings.setGroupsShowBothIcons(true);
            mSettings.setGroupsShowMergeDialog(true);

            // Save to state
            mAppState.setIsSettingsGenerated(true);
            saveStateInFile();
        }

        // Check for at least predefined special colors
        LcsDefaultValuesGenerator.generateDefaultSpecialStates(mPredefinedStatesArray);

        // On first run, add some default custom predefined colors
        if (!mAppState.isPredefinedStatesGenerated()) {
            // Custom predefined states are added only on the first run, while the special states
            // generated just above are checked on every start.
            LcsDefaultValuesGenerator.generateDefaultPredefinedStates(mPredefinedStatesArray);

            // Save to state
            mAppState.setIsPredefinedStatesGenerated(true);
            saveStateInFile();
            savePredefinedStatesInFile();
        }
        // The regenerate setting is cleared before the moods are generated, so one request
        // regenerates them once.
        if (!mAppState.isDefeaultMoodsGenerated() || mSettings.getRegenerateDefaultMoods()) {
            mSettings.setRegenerateDefaultMoods(false);

            LcsDefaultValuesGenerator.generateDefaultMoods(mMoodMap);

            // Save to state
            mAppState.setIsDefaultMoodsGenerated(true);
            saveStateInFile();
            saveMoodsInFile();
        }

        mNoActivitiesCounter = NO_ACTIVITIES_COUNTER_DEFAULT;
        mFailedConnectionsCounter = FAILED_CONNECTIONS_COUNTER_DEFAULT;
        mIsActiveConenctionLocal = mAppState.isActiveConnectionLocal();

        mLastConnectionErrorMessage = "";
        mLastLightsResolveErrorMessage = "";

        // The stored local/remote choice is the default; connection type 0 forces local and 1
        // forces remote, while any other type keeps the stored value, which switchConnectionType
        // may later change.
        if (mSettings.getConnectionType() == 0) {
            mIsActiveConenctionLocal = true;
        } else if (1 == mSettings.getConnectionType()) {
            mIsActiveConenctionLocal = false;
        }

        mReinitConnector = false;

        mBridgeConfiguration = new HueConfiguration();

        mWidgetManager = new ServiceWidgedManager();
        mPredefinedStatesNeedUpdate = true;

        mGroupEventsEnabled = true;

        // Add widget group change commands support
        mWidgetGroupIndex = 0;
        mRemoteCommandExecutor = new RemoteCommandExecutor(this);

        // Init commands handling objects
        mLightsReceived = false;
        mGroupsReceived = false;

        // The connector and both executor sets must exist before startTimer, because the first
        // tick runs with no delay and serviceTask reads both executor sets.
        setUpConnector();

        // Start timers
        startTimer();
        startEventsTimer();

        // Initial requests; their replies arrive through the OnPh callbacks below and fill the
        // bulb, group, configuration and schedule state.
        testConnection();

        resolveFullLightsInfoAsync();
        resolveFullGroupsInfoAsync();

        mBc.getBridgeConfigurationAsync();
        mBc.getAllSchedulesAsync();

        // Replaces any running notification with the started one; serviceTask cancels the started
        // notification once no activity reports use.
        mNotifications.cancelNotificationRunning();
        mNotifications.showNotificationStarted();
    }

    /**
     * Rebuilds the connector for the active bridge entry and mode. It stops running moods, presets
     * and the old connector, then creates a new connector with the stored or a generated username
     * and registers this service for all its callbacks. It also builds new executor sets bound to
     * that connector. Local mode always uses DEFAULT_PORT, whatever remote port is stored.
     */
    void setUpConnector() {
        String username = mBridgeConfigArray.get(mBridgeSettingsInUse).getUsername();
        String address, port;
        if (!mIsActiveConenctionLocal) {
            address = mBridgeConfigArray.get(mBridgeSettingsInUse).getRemoteAddress();
            port = mBridgeConfigArray.get(mBridgeSettingsInUse).getRemotePort();
        } else {
            address = mBridgeConfigArray.get(mBridgeSettingsInUse).getLocalAddress();
            port = DEFAULT_PORT;
        }

        SupportLogger.d(TAG, "Address: " + address);

        // The executor sets hold the old connector, so their work is stopped before that connector
        // shuts down; they and mBc are null only on the first call from onCreate.
        if (mMoodeExecutorSet != null) {
            mMoodeExecutorSet.stopAllMoods();
        }
        if (mPresetExecutorSet != null) {
            mPresetExecutorSet.stopAllPresets();
        }

        if (mBc != null) {
            mBc.stopBridgeConnector();
        }
        // A null or empty stored username is replaced by a generated one, and the write-back below
        // saves the connector's username so the same one is used on the next start.
        if (username == null || "".equals(username)) {
            username = BridgeConnector.generateUsername();
        }
        mBc = new BridgeConnector(username);
        mBc.setBridgeAddress(address, port);
        mBc.setOnPhPortalEventListener(this);
        mBc.setOnPhLightEventListener(this);
        mBc.setOnPhGroupEventListener(this);
        mBc.setOnPhConfigurationEventListener(this);
        mBc.setOnPhScheduleEventListener(this);

        mBridgeConfigArray.get(mBridgeSettingsInUse).setUsername(mBc.getUsername());
        saveBridgeConfigsInFile();

        mMoodeExecutorSet = new ServiceMoodExecutorSet(this, mBc);
        mPresetExecutorSet = new ServicePresetExecutorSet(this, mBc);

        mAppState.setIsActiveConnectionLocal(mIsActiveConenctionLocal);
        saveStateInFile();
    }

    @Override
    public IBinder onBind(Intent t) {
        return mBinder;
    }

    /**
     * The three portal callbacks only forward the connector's result to portal listeners; the
     * service keeps nothing from them.
     */
    @Override
    public void onPhBridgeAddressesResolved(final boolean isSuccess, final String[] addresses, final PhaException exception) {
        sendPortalAddressesResolvedEvent(isSuccess, addresses, exception);
    }

    @Override
    public void onPhBridgeConnected(final boolean isSuccess, final PhaException exception, final String username) {
        sendPortalBridgeConnectedEvent(isSuccess, exception, username);
    }

    @Override
    public void onPhWaitingForBridgeButton(final boolean isSuccess, final PhaException exception) {
        sendWaitingForBridgeButtonEvent(isSuccess, exception);
    }

    @Override
    public void onPhLightsListResolved(final boolean isSuccess, final ArrayList<HueBulb> bulbs, final PhaException exception) {
        // Marks that lights have answered even on failure, which is all isServiceReadyForCommands
        // needs.
        mLightsReceived = true;

        // A failure without an exception leaves the previous error text in place.
        if (!isSuccess && exception != null) {
            mLastLightsResolveErrorMessage = exception.toString();
        } else if (isSuccess) {
            mLastLightsResolveErrorMessage = "";
        }

        // A failed or empty reply keeps the previous bulb map rather than clearing it.
        if (isSuccess && bulbs != null) {
            synchronized (mBulbMap) {
                mBulbMap.clear();
                // Bulbs are unlimited when billing reports the feature purchased, or when billing
                // cannot decide (INVALID or UNAVAILABLE) and the stored setting is enabled; with
                // no billing object, the setting alone decides.
                boolean isMoreThan5BulbsUnlocked;
                if (mBilling != null) {
                    LcFeatureState moreBulbsFeatureState = mBilling.getMoreThan5BulbsState();
                    if (moreBulbsFeatureState == LcFeatureState.LC_FEATURE_STATE_PURCHASED
                            || ((moreBulbsFeatureState == LcFeatureState.LC_FEATURE_STATE_INVALID || moreBulbsFeatureState == LcFeatureState.LC_FEATURE_STATE_UNAVAILABLE)
                                    && mSettings.getMoreBulbsEnabled())) {
                        isMoreThan5BulbsUnlocked = true;
                    } else {
                        isMoreThan5BulbsUnlocked = false;
                    }
                } else {
                    isMoreThan5BulbsUnlocked = mSettings.getMoreBulbsEnabled();
                }

                // Bulbs are taken in list order. For example, with 8 bulbs and the feature locked,
                // the first 5 are added and the loop stops at the sixth, so groups and lookups
                // never see the other three.
                for (HueBulb bulb : bulbs.toArray(new HueBulb[0])) {
                    if (isMoreThan5BulbsUnlocked || mBulbMap.size() < BULB_COUNT_FREE_VERSION) {
                        mBulbMap.add(bulb.getIndex(), bulb);
                    } else {
                        break;
                    }
                }
            }

            // Group brightness and on state are derived from bulb values, so they are recalculated
            // after every rebuild.
            checkFixAllGroupStates();
        } else {
            SupportLogger.w(TAG, "Lights Array is empty!");
        }

        // Raised on failure too, so listeners receive the unchanged list.
        riseLightsUpdatedEventFlag();
    }

    /**
     * The cached map is not filled from the search result; the full lights request goes through
     * onPhLightsListResolved, so the bulb limit still applies.
     */
    @Override
    public void onPhNewLightsListResolved(final boolean isSuccess, final ArrayList<HueBulb> bulbs, final String lastscan, final PhaException exception) {
        // Reload the full lights info instead of using the resolved list
        mBc.resolveFullLightsInfoAsync();

        // Listeners still receive the bulbs exactly as the search returned them, together with
        // lastscan.
        mLightUpdateEvent.fireNewLightsListResolved(bulbs, lastscan);
    }

    /**
     * Called after a failed test, or after a remote success while connection type 0 is set. It
     * only requests a switch through mReinitConnector, and the housekeeping handler rebuilds the
     * connector on its next tick. The address must equal the active endpoint of the current mode
     * before the mode flips; the port is not compared.
     */
    public void switchConnectionType(String address, String port) {
        mFailedConnectionsCounter--;
        // While failures remain to be counted, only a toast with the counter and the mode is shown
        // and the mode stays as it is.
        if (mFailedConnectionsCounter > 0) {
            Toast.makeText(LightControlService.this, String.format("FCC: %s; Local: ",
                    mFailedConnectionsCounter) + mIsActiveConenctionLocal, Toast.LENGTH_LONG).show();
        } else {
            mFailedConnectionsCounter = FAILED_CONNECTIONS_COUNTER_DEFAULT;

            // Leaving local for remote is allowed only with connection type 2; with any other type
            // the service stays local here.
            if (mIsActiveConenctionLocal) {
                if (2 == mSettings.getConnectionType()
                        && getActiveBridgeLocalAddress().equals(address)) {
                    mIsActiveConenctionLocal = false;
                    mReinitConnector = true;

                    // Persisted at once, and again by setUpConnector when the rebuild runs.
                    mAppState.setIsActiveConnectionLocal(mIsActiveConenctionLocal);
                    saveStateInFile();
                }
            } else {
                // Moving from remote back to local happens only when the connection type setting
                // is 2, or 0 (local only), and the failed address is the active remote address.
                if ((2 == mSettings.getConnectionType() || 0 == mSettings.getConnectionType())
                        && getActiveBridgeRemoteAddress().equals(address)) {
                    mIsActiveConenctionLocal = true;
                    mReinitConnector = true;

                    mAppState.setIsActiveConnectionLocal(mIsActiveConenctionLocal);
                    saveStateInFile();
                }
            }
        }
    }

    /**
     * Compares the result with mIsBridgeConnected and handles four cases: lost, newly connected,
     * still failing and still connected. Only the first two fire bridge-state events, and every
     * case except a plain successful reconnect can lead to switchConnectionType.
     */
    @Override
    public void onPhTestConnectionResult(final boolean isSuccess, final String address, final String port, final PhaException exception) {
        // Only a failure with an exception sets the message and only a clean success clears it;
        // other combinations keep the previous text.
        if (!isSuccess && exception != null) {
            mLastConnectionErrorMessage = exception.toString();
        } else if (isSuccess && exception == null) {
            mLastConnectionErrorMessage = "";
        }

        // Connection is lost
        if (mIsBridgeConnected && !isSuccess) {
            mIsBridgeConnected = false;

            // Current connection address is lost -> send error status
            if ((mIsActiveConenctionLocal && getActiveBridgeLocalAddress().equals(address) && DEFAULT_PORT.equals(port))
                    || (!mIsActiveConenctionLocal && getActiveBridgeRemoteAddress().equals(address) && getActiveBridgeRemotePort().equals(port))) {
                // Fires only when the failed endpoint is the one in use: the local address on
                // DEFAULT_PORT in local mode, or the remote address and port in remote mode.
                sendBridgeConnectionLostEvent();
            }

            switchConnectionType(address, port);
        } else if (!mIsBridgeConnected && isSuccess) {
            mIsBridgeConnected = true;

            // Start refreshing groups and lights!
            resolveFullLightsInfoAsync();
            resolveFullGroupsInfoAsync();

            // Listeners hear of the connection after both full refresh requests have been queued.
            sendBridgeConnectedEvent();
        } else if (!mIsBridgeConnected && !isSuccess) {
            // Connection test failed -> switch connection
            switchConnectionType(address, port);
        } else {
            // Connected remotely while local only connection is configured
            if (!mIsActiveConenctionLocal && mSettings.getConnectionType() == 0) {
                // In remote mode with connection type 0, this moves back to local when the tested
                // address is the active remote address.
                switchConnectionType(address, port);
            }
        }
    }

    /**
     * Only a successful reply replaces the cached configuration, but listeners receive every reply
     * with its success flag and exception.
     */
    @Override
    public void onPhConfigurationReceived(boolean isSuccess, HueConfiguration configuration, PhaException exception) {
        if (isSuccess) {
            mBridgeConfiguration = configuration;
        }

        mConfigurationEvent.fireConfigurationReceived(isSuccess, configuration, exception);
    }

    @Override
    public void onPhConfigurationBridgeUpdateStarted(boolean isSuccess, PhaException exception) {

    }

    /**
     * Returns the last successfully received configuration, or the empty HueConfiguration created
     * in onCreate if none has arrived.
     */
    public HueConfiguration getBridgeConfiguration() {
        return mBridgeConfiguration;
    }

    /**
     * The map is cleared before the success check, so after a failed request listeners receive an
     * empty schedule list.
     */
    @Override
    public void onPhSchedulesListResolved(boolean isSuccess, ArrayList<HueSchedule> schedules, PhaException exception) {
        mScheduleMap.clear();
        if (isSuccess) {
            for (HueSchedule schedule : schedules.toArray(new HueSchedule[0])) {
                mScheduleMap.add(schedule.getId(), schedule);
            }
        }
        mScheduleEvent.fireSchedulesListUpdated(isSuccess, mScheduleMap.getArrayList(), exception);
    }

    /**
     * The local map changes only when the bridge reports success; listeners get the full current
     * list either way.
     */
    @Override
    public void onPhScheduleAdded(boolean isSuccess, HueSchedule schedule, PhaException exception) {
        if (isSuccess) {
            mScheduleMap.add(schedule.getId(), schedule);
        }
        mScheduleEvent.fireSchedulesListUpdated(isSuccess, mScheduleMap.getArrayList(), exception);
    }

    /**
     * A failed delete fires the unchanged list together with the exception.
     */
    @Override
    public void onPhScheduleDeleted(boolean isSuccess, String deletedScheduleId, PhaException exception) {
        if (isSuccess) {
            mScheduleMap.delete(deletedScheduleId);
        }
        mScheduleEvent.fireSchedulesListUpdated(isSuccess, mScheduleMap.getArrayList(), exception);
    }

    /**
     * Copies purchase state into settings for three features. Only PURCHASED counts as enabled, so
     * any other state turns the stored setting off. A changed more-bulbs setting triggers fresh
     * lights and groups requests, because the bulb cap is applied when the lights list arrives.
     */
    @Override
    public void onBillingInitialized(boolean isSuccess) {
        if (mBilling != null && isSuccess) {
            // Update all features
            boolean isEnabled;

            LcFeatureState moreBulbsFeatureState = mBilling.getMoreThan5BulbsState();
            isEnabled = moreBulbsFeatureState == LcFeatureState.LC_FEATURE_STATE_PURCHASED;
            if (isEnabled != mSettings.getMoreBulbsEnabled()) {
                mSettings.setMoreBulbsEnabled(isEnabled);

                // The setting has changed, reload all lights and groups
                resolveFullLightsInfoAsync();
                resolveFullGroupsInfoAsync();
            }

            LcFeatureState extPresetsFeatureState = mBilling.getExtendedPresetsState();
            isEnabled = extPresetsFeatureState == LcFeatureState.LC_FEATURE_STATE_PURCHASED;
            if (isEnabled != mSettings.getExtendedPresetsEnabled()) {
                mSettings.setExtendedPresetsEnabled(isEnabled);
            }

            LcFeatureState widgetsFeatureState = mBilling.getWidgetsState();
            isEnabled = widgetsFeatureState == LcFeatureState.LC_FEATURE_STATE_PURCHASED;
            if (isEnabled != mSettings.getMoreWidgetsEnabled()) {
                mSettings.setMoreWidgetsEnabled(isEnabled);
            }
        }
    }

    /**
     * The result decides the group mode: a failed request makes later group commands take the
     * per-bulb path until a request succeeds. On success a non-empty bridge list replaces the
     * local groups, while an empty one keeps them and pushes each to the bridge. A failure leaves
     * local groups untouched and saves nothing.
     */
    @Override
    public void onPhGroupsListResolved(boolean isSuccess, ArrayList<HueGroup> groups, PhaException exception) {
        mNativeGroupsSupported = isSuccess;
        mGroupsReceived = true;

        if (isSuccess) {
            if (!groups.isEmpty()) {
                // At least some groups are detected!
                mGroupMap.clear();
                for (HueGroup group : groups) {
                    mGroupMap.add(group.getIndex(), group);
                }
            } else {
                // No groups on the bridge: add all locally stored groups to it
                for (HueGroup group : mGroupMap.getArrayList()) {
                    // Each push answers through onPhGroupCreated, which requests the groups again
                    // on success.
                    addGroupToBridge(group);
                }
            }

            saveGroupsInFile();
            checkFixAllGroupStates();
        }
    }

    /**
     * Pairs with addGroup and the empty-list push above: the local group already exists before the
     * bridge answers.
     */
    @Override
    public void onPhGroupCreated(boolean isSuccess, HueGroup group, PhaException exception) {
        if (!isSuccess) {
            // revert group locally
            deleteGroup(group);
        } else {
            // the bridge's id may differ from the local index: read the groups again
            resolveFullGroupsInfoAsync();
        }
    }

    /**
     * A successful delete needs no action, because deleteGroup already removed the group locally.
     */
    @Override
    public void onPhGroupDeleted(boolean isSuccess, String groupIndex, PhaException exception) {
        if (!isSuccess) {
            // download groups info
            resolveFullGroupsInfoAsync();
        }
    }

    /**
     * Registering the same class twice keeps one entry; no method here removes entries, so a
     * registered class is polled for the rest of the service's life.
     */
    public void addActivityIsUsed(String className) {
        mActivityIsUsedMap.put(className, className);
    }

    /**
     * Calls a public static no-argument isUsed method on the named class by reflection, where
     * invoke with a null target works only for static methods. A missing class or method, an
     * access error, a non-Boolean result or an exception thrown by isUsed is logged and read as
     * not used.
     */
    Boolean invokeIsUsed(String className) {
        Boolean isUsed;
        try {
            isUsed = (Boolean) Class.forName(className).getMethod("isUsed").invoke(null);
        } catch (Exception ex) {
            SupportLogger.w(TAG, ex);
            isUsed = false;
        }
        return isUsed;
    }

    /**
     * Runs every second and decides whether the service is still needed. Running presets or moods
     * count as command use. When no activity is registered and mWidgetGroupIndex is 0, the idle
     * check is skipped, so the service does not stop on its own. Otherwise queued connector
     * commands, or any activity whose isUsed returns true, count as activity use, with a debounce.
     * With neither kind of use the service stops, and with commands only the running notification
     * is shown.
     */
    void serviceTask() {
        boolean acitivitiesAreUsed = false;

        // Starts false, so the two checks below OR the two executor states together.
        boolean commandsUsed = false;

        // Check if something is commands executing
        if (commandsUsed || mPresetExecutorSet.isRunning()) {
            commandsUsed = true;
        }

        // Check if something is commands executing
        if (commandsUsed || mMoodeExecutorSet.isRunning()) {
            commandsUsed = true;
        }

        // Check if something is still waiting
        if (mActivityIsUsedMap.isEmpty() && mWidgetGroupIndex == 0) {
            // nothing to check
            // keep the activitiesAreUsed at false
        } else {
            // Skip this check while commands are still queued for the bridge
            if (mBc != null && mBc.getCommandSenderQueuedSize() > 0) {
                // commands are pending, keep checking
                acitivitiesAreUsed = true;
            } else {
                // Reached only when the connector has nothing queued; queued commands count as
                // activity use and skip both the polling and the debounce counter for that tick.
                for (String key : mActivityIsUsedMap.keySet().toArray(new String[0])) {
                    // Once one activity reports use, the short-circuit skips calling isUsed on the
                    // rest.
                    if (acitivitiesAreUsed || invokeIsUsed(mActivityIsUsedMap.get(key))) {
                        acitivitiesAreUsed = true;
                    }
                }

                // Debounce false activities check for few seconds
                mNoActivitiesCounter--;
                // Trace with the default of 2: a used tick at 0 resets the counter to 2, the next
                // idle tick decrements it to 1 and still counts as used, and the following idle
                // tick reaches 0 and allows a stop. While the counter is above 0, used ticks do
                // not reset it.
                if (mNoActivitiesCounter > 0) {
                    // Debounce internal periods without activities
                    acitivitiesAreUsed = true;
                } else {
                    if (acitivitiesAreUsed) {
                        // Reset the debounce counter
                        mNoActivitiesCounter = NO_ACTIVITIES_COUNTER_DEFAULT;
                    }
                }

                // In case no activities are used
                if (!acitivitiesAreUsed && !mIsNotificationStartedCanceled) {
                    // Cancelled once, as soon as no activity reports use after the debounce.
                    mIsNotificationStartedCanceled = true;
                    mNotifications.cancelNotificationStarted();
                }
                // The running notification appears only while executors keep working with no
                // activity in use.
                if (!acitivitiesAreUsed && commandsUsed && !mIsNotificationRunningDisplayed) {
                    mIsNotificationRunningDisplayed = true;
                    mNotifications.showNotificationRunning();
                }
            }

            // Reached after either branch, but the queued-commands branch always has activities in
            // use, so only a polled idle tick with no running executor stops the service.
            if (!acitivitiesAreUsed && !commandsUsed) {
                stopService();
            }
        }
    }

    /**
     * Both timers stop first so that no further housekeeping or event tick runs. Then both
     * notifications and the foreground status are removed before the system is asked to stop the
     * service.
     */
    void stopService() {
        SupportLogger.i(TAG, "Stopping LightControl service...");

        stopTimer();
        stopEventsTimer();

        mNotifications.cancelNotificationStarted();
        mNotifications.cancelNotificationRunning();
        stopForeground(true);
        stopSelf();

        SupportLogger.i(TAG, "LightControl service stopped.");
    }

    /**
     * Any earlier timer is cancelled first, so repeated calls leave one timer. The task starts at
     * once and then every 1000 ms, and it only posts a message, so the work runs in mHandler.
     */
    protected void startTimer() {
        SupportLogger.d(TAG, "Starting LightControl timer...");

        stopTimer();

        mTimer = new Timer();
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                mHandler.obtainMessage(1).sendToTarget();
            }
        }, 0, 1000);

        SupportLogger.d(TAG, "LightControl timer started.");
    }

    /**
     * A cancelled Timer cannot be scheduled again, which is why startTimer always creates a new
     * one.
     */
    protected void stopTimer() {
        SupportLogger.d(TAG, "LightControl timer stopped.");
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Turns raised flags into at most one event per kind on each 200 ms tick; each event carries
     * the list as it is at send time.
     */
    private void eventsTask() {
        if (mEventsSender.getClearLightsUpdatedFlag()) {
            sendLightsUpdatedEvent();
        }
        if (mEventsSender.getClearGroupsUpdatedFlag()) {
            sendGroupsUpdatedEvent();
        }
        if (mEventsSender.getClearMoodsUpdatedFlag()) {
            sendMoodsUpdatedEvent();
        }
        if (mEventsSender.getClearPresetsUpdatedFlag()) {
            sendPresetsUpdatedEvent();
        }
    }

    /**
     * Same pattern as startTimer, with a 200 ms period and mEventsHandler as the target.
     */
    protected void startEventsTimer() {
        SupportLogger.d(TAG, "Starting LightControl events timer...");

        stopEventsTimer();

        mEventsTimer = new Timer();
        mEventsTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                mEventsHandler.obtainMessage(1).sendToTarget();
            }
        }, 0, 200);

        SupportLogger.d(TAG, "LightControl events timer started.");
    }

    protected void stopEventsTimer() {
        SupportLogger.d(TAG, "LightControl timer stopped.");
        if (mEventsTimer != null) {
            mEventsTimer.cancel();
            mEventsTimer = null;
        }
    }

    /**
     * Local index for a new group, chosen by LcsNextValueFinder over the current group map;
     * addGroup applies it before the bridge answers.
     */
    private int getNextGroupIndex() {
        NextGroupIndexAdapter ngia = new NextGroupIndexAdapter(mGroupMap);
        return LcsNextValueFinder.getNextElementIndex(ngia);
    }

    /**
     * Next free template index, which addScheduleTemplate turns into the string id.
     */
    private int getNextScheduleTemplateIndex() {
        NextScheduleTemplateIndexAdapter nstia = new NextScheduleTemplateIndexAdapter(mScheduleTemplatesMap);
        return LcsNextValueFinder.getNextElementIndex(nstia);
    }

    /**
     * Recalculates every group from its bulbs and then raises both flags, since group and light
     * views both change; bulb and group operations across this class call it after their changes.
     */
    private void checkFixAllGroupStates() {
        for (HueGroup gruop : mGroupMap.getArrayList().toArray(new HueGroup[0])) {
            checkFixGroupStates(gruop.getIndex());
        }

        riseGroupsUpdatedEventFlag();
        riseLightsUpdatedEventFlag();
    }

    /**
     * Sets a group's brightness to the highest member brightness and marks it on if any member is
     * on, counting only members present in mBulbMap. For example, members 1 (120, off), 2 (200,
     * on) and 7 (not cached) give brightness 200 and on. A group whose members are all missing
     * gets 0 and off. The index must be a key of mGroupMap.
     */
    private void checkFixGroupStates(Integer index) {
        HueGroup group = mGroupMap.get(index);
        int[] lightIndexes = group.getLights();
        int pow = 0;
        boolean isOn = false;
        for (int i : lightIndexes) {
            if (mBulbMap.containsKey(i)) {
                HueBulb light = mBulbMap.get(i);
                if (pow < light.getBrightness()) {
                    pow = light.getBrightness();
                }
                if (light.getOn()) {
                    isOn = true;
                }
            }
        }
        mGroupMap.get(index).setBrightness(pow);
        mGroupMap.get(index).setOn(isOn);
    }

    /**
     * Random UUID string used as the id of new moods and presets, and of imports that arrive with
     * an empty id.
     */
    String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Name based on prefix that LcsNextValueFinder reports as free among the existing group names;
     * the three methods below do the same for moods, presets and schedule templates.
     */
    public String getNextGroupName(String prefix) {
        NextGroupNameAdapter ngna = new NextGroupNameAdapter(mGroupMap);
        return LcsNextValueFinder.getNextAvailableName(prefix, ngna);
    }

    public String getNextMoodName(String prefix) {
        NextMoodNameAdapter nmna = new NextMoodNameAdapter(mMoodMap);
        return LcsNextValueFinder.getNextAvailableName(prefix, nmna);
    }

    public String getNextPresetName(String prefix) {
        NextPresetNameAdapter npna = new NextPresetNameAdapter(mPresetMap);
        return LcsNextValueFinder.getNextAvailableName(prefix, npna);
    }

    public String getNextScheduleTemplateName(String prefix) {
        NextScheduleTemplateNameAdapter nstna = new NextScheduleTemplateNameAdapter(mScheduleTemplatesMap);
        return LcsNextValueFinder.getNextAvailableName(prefix, nstna);
    }

    /**
     * Each save or load pair hands a whole collection to ServiceFileManager; a load replaces the
     * field with the returned object rather than filling the existing one.
     */
    private void saveGroupsInFile() {
        mFileManager.saveGroupsInFile(mGroupMap);
    }

    private void loadGroupsFromFile() {
        mGroupMap = mFileManager.loadGroupsFromFile();
    }

    private void saveMoodsInFile() {
        mFileManager.saveMoodsInFile(mMoodMap);
    }

    private void loadMoodsFromFile() {
        mMoodMap = mFileManager.loadMoodsFromFile();
    }

    private void savePresetsInFile() {
        mFileManager.savePresetsInFile(mPresetMap);
    }

    private void loadPresetsFromFile() {
        mPresetMap = mFileManager.loadPresetsFromFile();
    }

    private void saveStateInFile() {
        mFileManager.saveStateInFile(mAppState);
    }

    private void loadStateFromFile() {
        mAppState = mFileManager.loadStateFromFile();
    }

    private void savePredefinedStatesInFile() {
        mFileManager.savePredefinedStatesInFile(mPredefinedStatesArray);
    }

    private void loadPredefinedStatesFromFile() {
        mPredefinedStatesArray = mFileManager.loadPredefinedStatesFromFile();
    }

    private void saveBridgeConfigsInFile() {
        mFileManager.saveBridgeConfigsInFile(mBridgeConfigArray);
    }

    private void loadBridgeConfigsFromFile() {
        mBridgeConfigArray = mFileManager.loadBridgeConfigsFromFile();
    }

    private void saveScheduleTemplatesInFile() {
        mFileManager.saveScheduleTemplatesInFile(mScheduleTemplatesMap);
    }

    private void loadScheduleTemplatesFromFile() {
        mScheduleTemplatesMap = mFileManager.loadScheduleTemplatesFromFile();
    }

    /**
     * Loads every persisted collection and the app state; none of these loads reads another's
     * result, so their order does not matter.
     */
    private void loadAllFiles() {
        loadGroupsFromFile();
        loadMoodsFromFile();
        loadPresetsFromFile();
        loadStateFromFile();
        loadPredefinedStatesFromFile();
        loadBridgeConfigsFromFile();
        loadScheduleTemplatesFromFile();
    }

    /**
     * The rise methods only mark a kind as changed; eventsTask sends the matching event on its
     * next tick.
     */
    private void riseLightsUpdatedEventFlag() {
        mEventsSender.riseLightsUpdatedFlag();
    }

    private void riseGroupsUpdatedEventFlag() {
        mEventsSender.riseGroupsUpdatedFlag();
    }

    private void riseMoodsUpdatedEventFlag() {
        mEventsSender.riseMoodsUpdatedFlag();
    }

    private void risePresetsUpdatedEventFlag() {
        mEventsSender.risePresetsUpdatedFlag();
    }

    /**
     * While group events are disabled nothing is fired, including the widget refresh, although
     * eventsTask still calls this method for a raised flag.
     */
    private void sendGroupsUpdatedEvent() {
        if (mGroupEventsEnabled) {
            mGroupArrayUpdateEvent.fire(mGroupMap.getArrayList());

            mWidgetManager.sendWidgetGroupsDataChanged(getApplicationContext());
        }
    }

    private void sendLightsUpdatedEvent() {
        mLightArrayUpdateEvent.fire(mBulbMap.getArrayList());
    }

    private void sendMoodsUpdatedEvent() {
        mMoodArrayUpdateEvent.fire(mMoodMap.getArrayList());
    }

    /**
     * Preset changes also notify the widget manager, in addition to the preset listeners.
     */
    private void sendPresetsUpdatedEvent() {
        mPresetArrayUpdateEvent.fire(mPresetMap.getArrayList());

        mWidgetManager.sendWidgetPresetsListDataChanged(getApplicationContext());
    }

    /**
     * The portal senders pass the connector's results through unchanged.
     */
    private void sendPortalAddressesResolvedEvent(boolean isSuccess, String[] addresses, PhaException exception) {
        mPortalArrayEvent.fireBridgeAddressesResolved(isSuccess, addresses, exception);
    }

    private void sendPortalBridgeConnectedEvent(boolean isSuccess, PhaException exception, String username) {
        mPortalArrayEvent.fireBridgeConnected(isSuccess, exception, username);
    }

    private void sendWaitingForBridgeButtonEvent(boolean isSuccess, PhaException exception) {
        mPortalArrayEvent.fireWaitingForBridgeButton(isSuccess, exception);
    }

    /**
     * Fired only from the connected and lost transitions in onPhTestConnectionResult.
     */
    private void sendBridgeConnectedEvent() {
        mBridgeStateUpdateEvent.fireOnBridgeConnected();
    }

    private void sendBridgeConnectionLostEvent() {
        mBridgeStateUpdateEvent.fireOnBridgeConnectionLost();
    }

    /**
     * These request methods pass straight to the current connector, and their results return
     * through the OnPh callbacks.
     */
    public void resolveFullLightsInfoAsync() {
        mBc.resolveFullLightsInfoAsync();
    }

    public void resolveFullGroupsInfoAsync() {
        mBc.resolveFullGroupsInfoAsync();
    }

    public void searchForNewLightsAsync() {
        mBc.searchForNewLightsAsync();
    }

    public void resolveNewLightsAsync() {
        mBc.resolveNewLightsAsync();
    }

    /**
     * Built from the bulb map, so it holds at most BULB_COUNT_FREE_VERSION bulbs while the feature
     * is locked.
     */
    public ArrayList<HueBulb> getBulbsInArrayList() {
        return mBulbMap.getArrayList();
    }

    /**
     * Sorts the list from getArrayList in place with HueBulbComparatorName; isDescendant picks the
     * direction as that comparator defines it.
     */
    public ArrayList<HueBulb> getBulbsInArrayListSortedByName(boolean isDescendant) {
        ArrayList<HueBulb> newArray = mBulbMap.getArrayList();
        Collections.sort(newArray, new HueBulbComparatorName(isDescendant));
        return newArray;
    }

    /**
     * An unknown group index gives an empty list, and member indexes with no cached bulb, such as
     * bulbs beyond the free cap, are skipped.
     */
    public ArrayList<HueBulb> getBulbsForGroupInArrayList(int index) {
        ArrayList<HueBulb> array = new ArrayList<>();

        HueGroup group = mGroupMap.get(index);
        if (group != null) {
            int[] lightIndexes = group.getLights();
            for (int i : lightIndexes) {
                if (mBulbMap.get(i) != null) {
                    array.add(mBulbMap.get(i));
                }
            }
        }

        return array;
    }

    /**
     * Same selection as getBulbsForGroupInArrayList, sorted by name only when the group exists.
     */
    public ArrayList<HueBulb> getBulbsForGroupInArrayListSortedByName(int index, boolean isDescendant) {
        ArrayList<HueBulb> array = new ArrayList<>();

        HueGroup group = mGroupMap.get(index);
        if (group != null) {
            int[] lightIndexes = group.getLights();
            for (int i : lightIndexes) {
                if (mBulbMap.get(i) != null) {
                    array.add(mBulbMap.get(i));
                }
            }

            Collections.sort(array, new HueBulbComparatorName(isDescendant));
        }

        return array;
    }

    /**
     * Sends the command and recalculates groups from the cached bulbs; this method does not set
     * the cached on state of the bulb.
     */
    public void setBulbOnAsync(int bulbId, boolean isOn) {
        mBc.setBulbOnAsync(bulbId, isOn);
        checkFixAllGroupStates();
    }

    /**
     * The cached bulb is marked on for brightness above 0 and off for 0 before the command is
     * sent; bulbId must be a cached bulb, since its entry is used directly.
     */
    public void setBulbBrightnessAsync(int bulbId, int brightness) {
        mBulbMap.get(bulbId).setOn(brightness > 0);
        mBc.setBulbBrightnessAsync(bulbId, brightness);
        checkFixAllGroupStates();
    }

    /**
     * The mood executor set is told about the light before the command goes out; the
     * hue-saturation and color setters below do the same.
     */
    public void setBulbColorTemperatureAsync(int bulbId, int colorTemperature) {
        mMoodeExecutorSet.setLight(bulbId);

        mBc.setBulbColorTemperatureAsync(bulbId, colorTemperature);

        checkFixAllGroupStates();
    }

    public void setBulbHueSatAsync(int bulbId, int hue, int saturation) {
        mMoodeExecutorSet.setLight(bulbId);

        mBc.setBulbHueSatAsync(bulbId, hue, saturation);

        checkFixAllGroupStates();
    }

    /**
     * Converts an ARGB color with Color.colorToHSV, multiplying the 0–360 degree hue by 182 and
     * the 0–1 saturation by 255; the value component is ignored. For example, pure green has hue
     * 120 and saturation 1, giving 21840 and 255, and hue 360 would give 65520.
     */
    public void setBulbColorAsync(int bulbId, int color) {
        mMoodeExecutorSet.setLight(bulbId);

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        int hue = (int) (hsv[0] * 182.0F);
        int sat = (int) (hsv[1] * 255.0F);
        mBc.setBulbHueSatAsync(bulbId, hue, sat);

        checkFixAllGroupStates();
    }

    public void setBulbNameAsync(int bulbId, String newName) {
        // A light found by a search may be past the free count, so the service need not hold it.
        if (mBulbMap.containsKey(bulbId)) {
            mBulbMap.get(bulbId).setName(newName);
        }
        mBc.setBulbNameAsync(bulbId, newName);

        riseLightsUpdatedEventFlag();
    }

    /**
     * Removes the bulb locally at once, without waiting for the bridge's answer.
     */
    public void deleteBulb(int bulbId) {
        mBc.deleteBulbAsync(bulbId);
        mBulbMap.delete(bulbId);
        riseLightsUpdatedEventFlag();
    }

    /**
     * Stops all presets and moods, then sets each cached bulb and group and sends one on or off
     * command per cached bulb. Bulbs outside the cached map get no command.
     */
    public void setAllBulbsToState(boolean isOn) {
        mPresetExecutorSet.stopAllPresets();
        mMoodeExecutorSet.stopAllMoods();

        for (Integer index : mBulbMap.getKeySet()) {
            mBulbMap.get(index).setOn(isOn);
            mBc.setBulbOnAsync(index, isOn);
        }
        for (Integer index : mGroupMap.getKeySet()) {
            mGroupMap.get(index).setOn(isOn);
        }

        checkFixAllGroupStates();

        saveGroupsInFile();

        riseLightsUpdatedEventFlag();
        riseGroupsUpdatedEventFlag();
    }

    public void setAllBulbsOn() {
        setAllBulbsToState(true);
    }

    public void setAllBulbsOff() {
        setAllBulbsToState(false);
    }

    /**
     * Indexes of 0 and below, and indexes not in the cache, return null.
     */
    public HueBulb getBulbByIndex(int index) {
        SupportLogger.d(TAG, "getLightByIndex");
        return index <= 0 || !mBulbMap.containsKey(index) ? null : mBulbMap.get(index);
    }

    /**
     * Gives the passed object a fresh local index and a free name, stores it, and with native
     * groups also creates it on the bridge. onPhGroupCreated later deletes it if the bridge
     * refuses, or refetches the groups on success.
     */
    public void addGroup(HueGroup newGroup) {
        Integer index = getNextGroupIndex();
        newGroup.setIndex(index);
        newGroup.setName(getNextGroupName(newGroup.getName()));
        mGroupMap.add(newGroup.getIndex(), newGroup);

        if (mNativeGroupsSupported) {
            addGroupToBridge(newGroup);
        }

        saveGroupsInFile();
        checkFixAllGroupStates();
    }

    private void addGroupToBridge(HueGroup newGroup) {
        mBc.addGroupAsync(newGroup);
    }

    /**
     * Applies the name, lights and on state of the passed group to the cached group with the same
     * index, and mirrors each to the bridge when native groups are supported. A null group or an
     * unknown index changes nothing.
     */
    public void editGroup(HueGroup group) {
        if (group != null) {
            Integer index = group.getIndex();
            if (mGroupMap.containsKey(index)) {
                String newName = group.getName();
                // Only a changed name goes through getNextGroupName, so keeping the current name
                // does not clash with the group itself.
                if (!newName.equals(mGroupMap.get(index).getName())) {
                    newName = getNextGroupName(newName);
                }
                mGroupMap.get(index).setName(newName);
                if (mNativeGroupsSupported) {
                    mBc.setGroupNameAsync(index, newName);
                }

                mGroupMap.get(index).setLights(group.getLights());
                if (mNativeGroupsSupported) {
                    // The connector takes light ids as strings; for example, lights 3 and 5 become
                    // "3" and "5".
                    String[] nlights = new String[group.getLights().length];
                    int cnt = 0;
                    for (Integer l : group.getLights()) {
                        nlights[cnt++] = l.toString();
                    }
                    mBc.setGroupLightsAsync(index, nlights);
                }

                mGroupMap.get(index).setOn(group.getOn());
                if (mNativeGroupsSupported) {
                    mBc.setGroupOnAsync(index, group.getOn());
                }

                saveGroupsInFile();
                checkFixAllGroupStates();
            }
        }
    }

    /**
     * Tells the mood executor set about the group before removing it; an unknown index does
     * nothing. onPhGroupCreated also uses this to drop a refused group, and with native groups
     * that sends a delete to the bridge as well.
     */
    public void deleteGroup(HueGroup group) {
        Integer index = group.getIndex();
        if (mGroupMap.containsKey(index)) {
            mMoodeExecutorSet.setGroup(group.getIndex());
            mGroupMap.delete(index);
            if (mNativeGroupsSupported) {
                mBc.deleteGroupAsync(index.toString());
            }
            saveGroupsInFile();
            checkFixAllGroupStates();
        }
    }

    /**
     * With native groups, one bridge command switches the group, and the cached members are
     * updated to match. Otherwise a runnable posted to mHandler runs after this call returns; it
     * updates the cache and sends an on or off command to each member id, cached or not. An
     * unknown index does nothing in either mode.
     */
    public void setGroupOnState(final int index, final boolean isOn) {
        if (mGroupMap.containsKey(index)) {
            mMoodeExecutorSet.setGroup(index);

            if (mNativeGroupsSupported) {
                mBc.setGroupOnAsync(index, isOn);

                HueGroup group = mGroupMap.get(index);

                for (int bulbId : group.getLights()) {
                    if (mBulbMap.containsKey(bulbId)) {
                        mBulbMap.get(bulbId).setOn(isOn);
                    }
                }

                mGroupMap.get(index).setOn(isOn);

                saveGroupsInFile();
                checkFixAllGroupStates();

                riseLightsUpdatedEventFlag();
            } else {
                // client-side update!
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        HueGroup group = mGroupMap.get(index);

                        mGroupMap.get(index).setOn(isOn);

                        int[] bulbIds = group.getLights();
                        for (int bulbId : bulbIds) {
                            if (mBulbMap.containsKey(bulbId)) {
                                mBulbMap.get(bulbId).setOn(isOn);
                            }
                            setBulbOnAsync(bulbId, isOn);
                        }

                        saveGroupsInFile();
                        checkFixAllGroupStates();

                        riseLightsUpdatedEventFlag();
                    }
                });
            }
        }
    }

    /**
     * Sets the group and every cached member to brightness, where 0 means off and anything above
     * means on. skipGroupUpdate skips the final checkFixAllGroupStates, so the stored group
     * brightness stays as given instead of becoming the members' maximum. In per-bulb mode, only
     * cached members get a command, from a runnable posted to mHandler.
     */
    public void setGroupBrightness(final int index, final int brightness, final boolean skipGroupUpdate) {
        if (mGroupMap.containsKey(index)) {
            if (mNativeGroupsSupported) {
                // Start set group brightness command over bridge
                HueGroup group = mGroupMap.get(index);
                if (group != null) {
                    // Native bridge group control support
                    mBc.setGroupBrightnessAsync(index, brightness);

                    mGroupMap.get(index).setBrightness(brightness);
                    mGroupMap.get(index).setOn(brightness > 0);

                    int[] bulbIds = group.getLights();

                    for (int bulbId : bulbIds) {
                        if (mBulbMap.containsKey(bulbId)) {
                            mBulbMap.get(bulbId).setBrightness(brightness);
                            mBulbMap.get(bulbId).setOn(brightness > 0);
                        }
                    }

                    saveGroupsInFile();
                    riseLightsUpdatedEventFlag();

                    if (!skipGroupUpdate) {
                        checkFixAllGroupStates();
                    }
                }
            } else {
                // client-side update!
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        HueGroup group = mGroupMap.get(index);
                        if (group != null) {
                            mGroupMap.get(index).setBrightness(brightness);
                            mGroupMap.get(index).setOn(brightness > 0);

                            int[] bulbIds = group.getLights();

                            for (int bulbId : bulbIds) {
                                if (mBulbMap.containsKey(bulbId)) {
                                    mBulbMap.get(bulbId).setBrightness(brightness);
                                    mBulbMap.get(bulbId).setOn(brightness > 0);
                                    setBulbBrightnessAsync(bulbId, brightness);
                                }
                            }

                            saveGroupsInFile();
                            riseLightsUpdatedEventFlag();

                            if (!skipGroupUpdate) {
                                checkFixAllGroupStates();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Native mode sends one group command and copies CT to the group and its cached members.
     * Otherwise a posted runnable sends each member id through setBulbColorTemperatureAsync. The
     * runnable checks the group again because it runs after this call returns.
     */
    public void setGroupColorTemperature(final int index, final int CT) {
        if (mGroupMap.containsKey(index)) {
            mMoodeExecutorSet.setGroup(index);

            if (mNativeGroupsSupported) {
                if (mGroupMap.containsKey(index)) {
                    mBc.setGroupColorTemperatureAsync(index, CT);

                    HueGroup group = mGroupMap.get(index);
                    group.setCt(CT);

                    int[] lightIndexes = group.getLights();

                    for (int l : lightIndexes) {
                        if (mBulbMap.get(l) != null) {
                            mBulbMap.get(l).setCt(CT);
                        }
                    }

                    saveGroupsInFile();
                    checkFixAllGroupStates();

                    riseLightsUpdatedEventFlag();
                }
            } else {
                // Perform client-side to all group's bulbs!
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mGroupMap.containsKey(index)) {
                            HueGroup group = mGroupMap.get(index);
                            group.setCt(CT);

                            int[] lightIndexes = group.getLights();

                            for (int l : lightIndexes) {
                                setBulbColorTemperatureAsync(l, CT);
                            } // for (int l ...)

                            saveGroupsInFile();
                            checkFixAllGroupStates();

                            riseLightsUpdatedEventFlag();
                        }
                    }
                });
            }
        }
    }

    /**
     * Uses the same HSV scaling as setBulbColorAsync; for example, pure red gives hue 0 and
     * saturation 255, which then go through setGroupHueSat.
     */
    public void setGroupColorAsync(int index, int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        int hue = (int) (hsv[0] * 182.0F);
        int sat = (int) (hsv[1] * 255.0F);

        setGroupHueSat(index, hue, sat);
    }

    /**
     * Works like setGroupColorTemperature for hue and saturation: native mode updates the group
     * and its cached members after one group command, and per-bulb mode calls setBulbHueSatAsync
     * for each member id from a posted runnable.
     */
    public void setGroupHueSat(final int index, final int hue, final int sat) {
        if (mGroupMap.containsKey(index)) {
            mMoodeExecutorSet.setGroup(index);

            if (mNativeGroupsSupported) {
                if (mGroupMap.containsKey(index)) {
                    mBc.setGroupHueSatAsync(index, hue, sat);

                    HueGroup group = mGroupMap.get(index);
                    group.setHue(hue);
                    group.setSat(sat);

                    int[] lightIndexes = group.getLights();

                    for (int l : lightIndexes) {
                        if (mBulbMap.get(l) != null) {
                            mBulbMap.get(l).setHue(hue);
                            mBulbMap.get(l).setSaturation(sat);
                        }
                    }

                    saveGroupsInFile();
                    checkFixAllGroupStates();

                    riseLightsUpdatedEventFlag();
                }
            } else {
                // Perform client-side to all group's bulbs!
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mGroupMap.containsKey(index)) {
                            HueGroup group = mGroupMap.get(index);
                            // combine locally the new group information settings
                            group.setHue(hue);
                            group.setSat(sat);

                            int[] lightIndexes = group.getLights();

                            for (int l : lightIndexes) {
                                setBulbHueSatAsync(l, hue, sat);
                            } // for (int l ...)

                            saveGroupsInFile();
                            checkFixAllGroupStates();

                            riseLightsUpdatedEventFlag();
                        }
                    }
                });
            }
        }
    }

    /**
     * Stores the name as given, without the getNextGroupName step that editGroup applies.
     */
    public void setGroupNameAsync(int index, String newName) {
        if (mGroupMap.containsKey(index)) {
            mGroupMap.get(index).setName(newName);
            if (mNativeGroupsSupported) {
                mBc.setGroupNameAsync(index, newName);
            }

            saveGroupsInFile();

            riseGroupsUpdatedEventFlag();
        }
    }

    public ArrayList<HueGroup> getGroupsInArrayList() {
        return mGroupMap.getArrayList();
    }

    /**
     * Sorts the list from getArrayList in place with HueGroupComparatorName.
     */
    public ArrayList<HueGroup> getGroupsInArrayListSortedByName(boolean isDescendant) {
        ArrayList<HueGroup> newArray = mGroupMap.getArrayList();
        Collections.sort(newArray, new HueGroupComparatorName(isDescendant));
        return newArray;
    }

    /**
     * Returns null for an unknown index.
     */
    public HueGroup getGroupByIndex(int index) {
        SupportLogger.d(TAG, "getGroupByIndex");
        return !mGroupMap.containsKey(index) ? null : mGroupMap.get(index);
    }

    /**
     * Always replaces the mood's id with a new UUID and its name with a free one, then stores the
     * passed object itself.
     */
    public void addMood(LcMood mood) {
        // Apply a unique ID
        String uuId = getUUID();
        mood.setId(uuId);
        mood.setName(getNextMoodName(mood.getName()));

        mMoodMap.add(mood.getId(), mood);

        saveMoodsInFile();

        riseMoodsUpdatedEventFlag();
    }

    /**
     * An empty id gets a new UUID. An unknown id is added under a free name. A known id is merged
     * through editMood when overwrite is true and left alone otherwise, but the file is saved and
     * the flag raised in every case.
     */
    public void importMood(LcMood mood, boolean overwrite) {
        if ("".equals(mood.getId())) {
            String uuId = getUUID();
            mood.setId(uuId);
        }

        if (!mMoodMap.containsKey(mood.getId())) {
            mood.setName(getNextMoodName(mood.getName()));
            mMoodMap.add(mood.getId(), mood);
        } else if (overwrite) {
            editMood(mood);
        }

        saveMoodsInFile();

        riseMoodsUpdatedEventFlag();
    }

    /**
     * Copies name, type, looping, time slots and icon onto the stored mood with the same id, so
     * the stored object stays in the map. A changed name first goes through getNextMoodName, and
     * unknown ids are ignored.
     */
    public void editMood(LcMood mood) {
        String id = mood.getId();
        if (mMoodMap.containsKey(id)) {
            String oldName = mMoodMap.get(id).getName();
            String newName = mood.getName();
            if (!oldName.equals(newName)) {
                mMoodMap.get(id).setName(getNextMoodName(newName));
            }

            mMoodMap.get(id).setType(mood.getType());

            mMoodMap.get(id).setIsLooping(mood.isLooping());

            mMoodMap.get(id).setTimeSlots(mood.getTimeSlots());

            mMoodMap.get(id).setIconIndex(mood.getIconIndex());

            saveMoodsInFile();

            riseMoodsUpdatedEventFlag();
        }
    }

    public void deleteMood(LcMood mood) {
        String id = mood.getId();
        if (mMoodMap.containsKey(id)) {
            mMoodMap.delete(id);

            saveMoodsInFile();

            riseMoodsUpdatedEventFlag();
        }
    }

    public LcMood getMoodById(String id) {
        return mMoodMap.get(id);
    }

    /**
     * Returns the first mood whose name matches exactly, in the map's key order; a null or empty
     * name returns null without searching.
     */
    public LcMood getMoodByName(String name) {
        if (name != null && !"".equals(name)) {
            for (String id : mMoodMap.getKeySet()) {
                if (name.equals(mMoodMap.get(id).getName())) {
                    return mMoodMap.get(id);
                }
            }
        }

        return null;
    }

    public boolean checkMoodExistsById(String id) {
        return mMoodMap.containsKey(id);
    }

    public ArrayList<LcMood> getMoods() {
        return mMoodMap.getArrayList();
    }

    public ArrayList<LcMood> getMoodsSortedByName(boolean isDescendant) {
        ArrayList<LcMood> lcMoods = mMoodMap.getArrayList();
        Collections.sort(lcMoods, new MoodComparatorName(isDescendant));
        return lcMoods;
    }

    /**
     * Running moods are owned by mMoodeExecutorSet, which setUpConnector stops and recreates on
     * each rebuild.
     */
    public void executeMood(MoodExecutorData mood) {
        mMoodeExecutorSet.executeMood(mood);
    }

    /**
     * Follows the same id and name rules as addMood.
     */
    public void addPreset(LcPreset preset) {
        // Apply a unique ID
        String uuId = getUUID();
        preset.setId(uuId);
        preset.setName(getNextPresetName(preset.getName()));

        mPresetMap.add(preset.getId(), preset);

        savePresetsInFile();

        risePresetsUpdatedEventFlag();
    }

    /**
     * Follows the same rules as importMood: an empty id gets a UUID, a known id is merged only
     * with overwrite, and the file is saved in every case.
     */
    public void importPreset(LcPreset preset, boolean overwrite) {
        if ("".equals(preset.getId())) {
            String uuId = getUUID();
            preset.setId(uuId);
        }

        if (!mPresetMap.containsKey(preset.getId())) {
            preset.setName(getNextPresetName(preset.getName()));
            mPresetMap.add(preset.getId(), preset);
        } else if (overwrite) {
            editPreset(preset);
        }

        savePresetsInFile();

        risePresetsUpdatedEventFlag();
    }

    /**
     * Copies name, icon and entries; the entries are cleared and re-added, so the stored preset
     * ends with exactly the passed entries.
     */
    public void editPreset(LcPreset preset) {
        String id = preset.getId();
        if (mPresetMap.containsKey(id)) {
            String oldName = mPresetMap.get(id).getName();
            String newName = preset.getName();
            if (!oldName.equals(newName)) {
                mPresetMap.get(id).setName(getNextPresetName(newName));
            }

            mPresetMap.get(id).setIconIndex(preset.getIconIndex());

            mPresetMap.get(id).clearEntries();
            mPresetMap.get(id).addEntries(preset.getArray());

            savePresetsInFile();

            risePresetsUpdatedEventFlag();
        }
    }

    public void deletePreset(LcPreset preset) {
        deletePreset(preset.getId());
    }

    /**
     * Stops execution of the id before removing it from the map, then saves and raises the flag
     * even if the id was not present.
     */
    public void deletePreset(String id) {
        mPresetExecutorSet.stopPreset(id);

        mPresetMap.delete(id);

        savePresetsInFile();

        risePresetsUpdatedEventFlag();
    }

    /**
     * The first call stores the passed object under TEMP_PRESET_ID, overwriting its id. Later
     * calls keep that stored preset and replace only its entries, so the name and icon stay from
     * the first call. Nothing is saved to file here.
     */
    public void setTempPreset(LcPreset newTempPreset) {
        if (!mPresetMap.containsKey(TEMP_PRESET_ID)) {
            newTempPreset.setId(TEMP_PRESET_ID);
            mPresetMap.add(newTempPreset.getId(), newTempPreset);
        } else {
            mPresetMap.get(TEMP_PRESET_ID).clearEntries();
            mPresetMap.get(TEMP_PRESET_ID).addEntries(newTempPreset.getArray());
        }
    }

    /**
     * The running temporary preset is stopped before its entries change, and then started again
     * with the new entries.
     */
    public void updateTempPreset(LcPreset preset) {
        stopTempPresetExecution();

        setTempPreset(preset);

        executeTempPreset();
    }

    public void executeTempPreset() {
        LcPreset tempPreset = getPresetById(TEMP_PRESET_ID);
        if (tempPreset != null) {
            executePreset(tempPreset);
        }
    }

    public void stopTempPresetExecution() {
        LcPreset tempPreset = getPresetById(TEMP_PRESET_ID);
        if (tempPreset != null) {
            stopPreset(tempPreset);
        }
    }

    /**
     * deletePreset stops the id as well, so the temporary preset is no longer running by the time
     * it leaves the map.
     */
    public void deleteTempPreset() {
        stopTempPresetExecution();

        deletePreset(TEMP_PRESET_ID);
    }

    public LcPreset getPresetById(String id) {
        return !mPresetMap.containsKey(id) ? null : mPresetMap.get(id);
    }

    public ArrayList<LcPreset> getPresets() {
        return mPresetMap.getArrayList();
    }

    public ArrayList<LcPreset> getPresetsSortedByName(boolean isDescendant) {
        ArrayList<LcPreset> lcPresets = mPresetMap.getArrayList();
        Collections.sort(lcPresets, new PresetComparatorName(isDescendant));
        return lcPresets;
    }

    /**
     * Groups are recalculated right after the start, from the cached bulbs as they are at that
     * moment.
     */
    public void executePreset(LcPreset preset) {
        mPresetExecutorSet.executePreset(preset);
        checkFixAllGroupStates();
    }

    public void executePreset(String id) {
        LcPreset preset = getPresetById(id);
        if (preset != null) {
            executePreset(preset);
        }
    }

    public void stopPreset(String id) {
        mPresetExecutorSet.stopPreset(id);
    }

    public void stopPreset(LcPreset preset) {
        mPresetExecutorSet.stopPreset(preset.getId());
    }

    public boolean isPresetExecuting(LcPreset preset) {
        return isPresetExecuting(preset.getId());
    }

    public boolean isPresetExecuting(String id) {
        return mPresetExecutorSet.isPresetExecuting(id);
    }

    public void stopAllPresets() {
        mPresetExecutorSet.stopAllPresets();
    }

    public ArrayList<HueSchedule> getScheduleTemplates() {
        return mScheduleTemplatesMap.getArrayList();
    }

    public ArrayList<HueSchedule> getScheduleTemplatesSortedByName(boolean isDescendat) {
        ArrayList<HueSchedule> sorted = mScheduleTemplatesMap.getArrayList();
        Collections.sort(sorted, new HueScheduleComparatorName(isDescendat));
        return sorted;
    }

    public ArrayList<HueSchedule> getScheduleTemplatesSortedByDate(boolean isDescendat) {
        ArrayList<HueSchedule> sorted = mScheduleTemplatesMap.getArrayList();
        Collections.sort(sorted, new HueScheduleComparatorDate(isDescendat));
        return sorted;
    }

    /**
     * Templates are local only: the id is the next free index as a string, the name is made free,
     * and the map is saved, with nothing sent to the bridge.
     */
    public void addScheduleTemplate(HueSchedule newSchedule) {
        // Apply the next free index
        Integer index = getNextScheduleTemplateIndex();
        newSchedule.setId(index.toString());
        newSchedule.setName(getNextScheduleTemplateName(newSchedule.getName()));

        mScheduleTemplatesMap.add(newSchedule.getId(), newSchedule);

        saveScheduleTemplatesInFile();
    }

    /**
     * Copies address, body, description, method, name and time into the stored template; a changed
     * name is made free first, and unknown ids are ignored.
     */
    public void editScheduleTemplate(HueSchedule schedule) {
        String id = schedule.getId();

        if (mScheduleTemplatesMap.containsKey(id)) {
            String newName = schedule.getName();
            if (!newName.equals(mScheduleTemplatesMap.get(id).getName())) {
                newName = getNextScheduleTemplateName(newName);
            }

            mScheduleTemplatesMap.get(id).setAddress(schedule.getAddress());
            mScheduleTemplatesMap.get(id).setBody(schedule.getBody());
            mScheduleTemplatesMap.get(id).setDescription(schedule.getDescription());
            mScheduleTemplatesMap.get(id).setMethod(schedule.getMethod());
            mScheduleTemplatesMap.get(id).setName(newName);
            mScheduleTemplatesMap.get(id).setTime(schedule.getTime());

            saveScheduleTemplatesInFile();
        }
    }

    public void deleteScheduleTemplate(HueSchedule schedule) {
        String id = schedule.getId();

        if (mScheduleTemplatesMap.containsKey(id)) {
            mScheduleTemplatesMap.delete(id);

            saveScheduleTemplatesInFile();
        }
    }

    /**
     * Clients read this flag to know when to reload getPredefinedStates; each add or delete sets
     * it again.
     */
    public boolean getPredefinedStatesNeedUpdate() {
        return mPredefinedStatesNeedUpdate;
    }

    public void clearPredefinedStatesNeedUpdate() {
        mPredefinedStatesNeedUpdate = false;
    }

    public ArrayList<LcLightState> getPredefinedStates() {
        return mPredefinedStatesArray.getArrayList();
    }

    /**
     * Adds the entry through LcsDefaultValuesGenerator, marks the list for clients to reload and
     * saves it.
     */
    public void addPredefinedStateColor(int color) {
        LcsDefaultValuesGenerator.addPredefinedStateEntryColor(color, mPredefinedStatesArray);

        mPredefinedStatesNeedUpdate = true;

        savePredefinedStatesInFile();
    }

    public void addPredefinedStateColorTemperature(int colorTemperature) {
        LcsDefaultValuesGenerator.addPredefinedStateEntryColorTemp(colorTemperature, mPredefinedStatesArray);

        mPredefinedStatesNeedUpdate = true;

        savePredefinedStatesInFile();
    }

    /**
     * Only indexes below the size are considered, and entries marked as system objects are never
     * deleted.
     */
    public void deletePredefinedState(int index) {
        if (index < mPredefinedStatesArray.size()) {
            if (!mPredefinedStatesArray.get(index).isSystemObject()) {
                mPredefinedStatesArray.delete(index);

                mPredefinedStatesNeedUpdate = true;

                savePredefinedStatesInFile();
            }
        }
    }

    /**
     * Bridge discovery, pairing, configuration and update requests pass straight to the connector,
     * and results return through the portal and configuration callbacks.
     */
    public void resolveBridgeAddressAsync() {
        mBc.resolveBridgeAddressAsync();
    }

    public String[] getBridgeAddresses() {
        return mBc.getBridgeAddresses();
    }

    public void connectToBridgeAsync(String address, String port, String deviceName) {
        mBc.connectToBridgeAsync(address, port, deviceName);
    }

    public void getBridgeConfigurationAsync() {
        mBc.getBridgeConfigurationAsync();
    }

    public void startBridgeUpdateAsync() {
        mBc.startBridgeUpdateAsync();
    }

    /**
     * Bridge schedules are only sent from here; mScheduleMap changes when onPhScheduleAdded,
     * onPhScheduleDeleted or a schedules list reply arrives.
     */
    public void addSchedule(HueSchedule newSchedule) {
        mBc.addScheduleAsync(newSchedule);
    }

    public void editSchedule(HueSchedule schedule) {
        mBc.editScheduleAsync(schedule);
    }

    public ArrayList<HueSchedule> getAllSchedulesArrayList() {
        return mScheduleMap.getArrayList();
    }

    public void getAllSchedulesAsync() {
        mBc.getAllSchedulesAsync();
    }

    public void deleteSchedule(HueSchedule schedule) {
        deleteSchedule(schedule.getId());
    }

    public void deleteSchedule(String id) {
        mBc.deleteScheduleAsync(id);
    }

    /**
     * Each event source takes listeners through setListener and removeListener, and the service
     * only forwards these calls.
     */
    public void setOnLightArrayUpdated(OnLightArrayUpdate listener) {
        mLightArrayUpdateEvent.setListener(listener);
    }

    public void removeOnLightArrayUpdated(OnLightArrayUpdate listener) {
        mLightArrayUpdateEvent.removeListener(listener);
    }

    public void setOnGroupArrayUpdated(OnGroupArrayUpdate listener) {
        mGroupArrayUpdateEvent.setListener(listener);
    }

    public void removeOnGroupArrayUpdated(OnGroupArrayUpdate listener) {
        mGroupArrayUpdateEvent.removeListener(listener);
    }

    public void setOnMoodArrayUpdated(OnMoodArrayUpdate listener) {
        mMoodArrayUpdateEvent.setListener(listener);
    }

    public void removeOnMoodArrayUpdated(OnMoodArrayUpdate listener) {
        mMoodArrayUpdateEvent.removeListener(listener);
    }

    public void setOnPresetArrayUpdated(OnPresetArrayUpdate listener) {
        mPresetArrayUpdateEvent.setListener(listener);
    }

    public void removeOnPresetArrayUpdated(OnPresetArrayUpdate listener) {
        mPresetArrayUpdateEvent.removeListener(listener);
    }

    public void setOnBridgeStateUpdateEventListener(OnBridgeStateUpdate listener) {
        mBridgeStateUpdateEvent.setListener(listener);
    }

    public void removeOnBridgeStateUpdateEventListener(OnBridgeStateUpdate listener) {
        mBridgeStateUpdateEvent.removeListener(listener);
    }

    public void setOnPortalEventListener(OnPortalEvent listener) {
        mPortalArrayEvent.setListener(listener);
    }

    public void removePortalEventListener(OnPortalEvent listener) {
        mPortalArrayEvent.removeListener(listener);
    }

    public void setOnLightEventListener(OnLightUpdate listener) {
        mLightUpdateEvent.setListener(listener);
    }

    public void removeOnLightEventListener(OnLightUpdate listener) {
        mLightUpdateEvent.removeListener(listener);
    }

    public void setOnConfigurationEventListener(OnConfigurationEvent listener) {
        mConfigurationEvent.setListener(listener);
    }

    public void removeOnConfigurationEventListener(OnConfigurationEvent listener) {
        mConfigurationEvent.removeListener(listener);
    }

    public void setOnScheduleEventListener(OnScheduleEvent listener) {
        mScheduleEvent.setListener(listener);
    }

    public void removeOnScheduleEventListener(OnScheduleEvent listener) {
        mScheduleEvent.removeListener(listener);
    }

    /**
     * Suppresses or resumes group update events and the widget groups refresh; the group data
     * itself keeps changing meanwhile.
     */
    public void enableGroupEvents() {
        mGroupEventsEnabled = true;
    }

    public void disableGroupEvents() {
        mGroupEventsEnabled = false;
    }

    public boolean getNativeGroupsSupported() {
        return mNativeGroupsSupported;
    }

    /**
     * Billing is created once, from the first activity passed, and later calls are ignored even
     * with a different activity. The service registers itself so that onBillingInitialized can
     * copy feature states into settings.
     */
    public void setBillingActivity(Activity activity) {
        if (mBilling == null) {
            mBilling = new LightControlBilling(activity, activity);

            mBilling.addOnBillingStateUpdateListener(this);
        }
    }

    /**
     * The purchase methods use mBilling directly, so setBillingActivity must have been called
     * first.
     */
    public void unlockMoreBulbs() {
        mBilling.purchaseMoreThan5Bulbs();
    }

    public void unlockExtendedPresets() {
        mBilling.purchaseExtendedPresets();
    }

    public void unlockWidgets() {
        mBilling.purchaseWidgets();
    }

    public void unlockAlarms() {
        mBilling.purchaseAlarms();
    }

    public void unlockTasks() {
        mBilling.purchaseTasks();
    }

    /**
     * Without billing each feature reports UNAVAILABLE, and onPhLightsListResolved then falls back
     * to the stored setting.
     */
    public LcFeatureState getFeatureMoreBulbsState() {
        return mBilling != null ? mBilling.getMoreThan5BulbsState() : LcFeatureState.LC_FEATURE_STATE_UNAVAILABLE;
    }

    public LcFeatureState getFeatureExtendedPresetsState() {
        return mBilling != null ? mBilling.getExtendedPresetsState() : LcFeatureState.LC_FEATURE_STATE_UNAVAILABLE;
    }

    public LcFeatureState getFeatureWidgetsState() {
        return mBilling != null ? mBilling.getWidgetsState() : LcFeatureState.LC_FEATURE_STATE_UNAVAILABLE;
    }

    public LcFeatureState getFeatureAlarmsState() {
        return mBilling != null ? mBilling.getAlarmsState() : LcFeatureState.LC_FEATURE_STATE_UNAVAILABLE;
    }

    public LcFeatureState getFeatureTasksState() {
        return mBilling != null ? mBilling.getTasksState() : LcFeatureState.LC_FEATURE_STATE_UNAVAILABLE;
    }

    /**
     * Switches to local mode with the new address and username, saves them, and asks for a
     * connector rebuild on the next housekeeping tick. The username is also set on the current
     * connector right away.
     */
    public void updateBridgeSettingsLocal(String address, String username) {
        SupportLogger.d(TAG, "updateBridgeSettingsLocal start");

        mIsActiveConenctionLocal = true;
        mBridgeConfigArray.get(mBridgeSettingsInUse).setLocalAddress(address);
        mBridgeConfigArray.get(mBridgeSettingsInUse).setUsername(username);

        mBc.setUsername(username);

        saveBridgeConfigsInFile();

        mReinitConnector = true;
    }

    /**
     * Stores the remote endpoint and asks for a rebuild without changing mode, so the new endpoint
     * is used only while remote mode is active.
     */
    public void updateBridgeSettingsRemote(String address, String port) {
        SupportLogger.d(TAG, "updateBridgeSettingsRemote start");

        mBridgeConfigArray.get(mBridgeSettingsInUse).setRemoteAddress(address);
        mBridgeConfigArray.get(mBridgeSettingsInUse).setRemotePort(port);

        saveBridgeConfigsInFile();

        mReinitConnector = true;
    }

    /**
     * True once both lists have answered at least once, whether or not the requests succeeded.
     */
    public boolean isServiceReadyForCommands() {
        return mLightsReceived && mGroupsReceived;
    }

    /**
     * The result arrives in onPhTestConnectionResult, which may switch the mode.
     */
    public void testConnection() {
        mBc.testConnection();
    }

    /**
     * The getActiveBridge getters read the entry at mBridgeSettingsInUse.
     */
    public String getActiveBridgeUsername() {
        return mBridgeConfigArray.get(mBridgeSettingsInUse).getUsername();
    }

    public String getActiveBridgeLocalAddress() {
        return mBridgeConfigArray.get(mBridgeSettingsInUse).getLocalAddress();
    }

    public String getActiveBridgeRemoteAddress() {
        return mBridgeConfigArray.get(mBridgeSettingsInUse).getRemoteAddress();
    }

    public String getActiveBridgeRemotePort() {
        return mBridgeConfigArray.get(mBridgeSettingsInUse).getRemotePort();
    }

    public boolean isBridgeConnected() {
        return mIsBridgeConnected;
    }

    public String getLastConnectionErrorMessage() {
        return mLastConnectionErrorMessage;
    }

    public String getLastLightsResolveErrorMessage() {
        return mLastLightsResolveErrorMessage;
    }

    public String getConnectionAddress() {
        return mBc.getConnectionAddress();
    }

    public String getConnectionPort() {
        return mBc.getConnectionPort();
    }

    /**
     * The mode changes at once, but the connector is rebuilt on the next housekeeping tick, and a
     * later failed test may switch it again depending on the connection type.
     */
    public void forceLocalConnection() {
        mIsActiveConenctionLocal = true;
        mReinitConnector = true;
    }

    public void forceRemoteConnection() {
        mIsActiveConenctionLocal = false;
        mReinitConnector = true;
    }

    /**
     * Applies changed file logging settings by initializing the logger again; the log is kept.
     */
    public void setSettingsUpdated() {
        SupportLogger.initialize(LightControlService.this, false, mSettings.getFileLogEnabled());
    }

    /**
     * Local binder: clients cast the IBinder from onBind and call getService to reach this
     * instance.
     */
    public class LightControlServiceBinder extends Binder {
        public LightControlService getService() {
            return LightControlService.this;
        }
    }
}
