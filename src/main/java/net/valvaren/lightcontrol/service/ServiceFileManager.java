/*
 * Stores the light-control data as JSON text files through FileManager, with one file for each
 * kind of data. Each save turns a map or array into a JSONArray, wraps it as {"formatversion": 1,
 * "data": [...]} and writes the text. Each load reads the text, unwraps "data" and fills a new,
 * empty container, so a wrapped file that is missing, empty or not a JSON object gives an empty
 * container rather than an error. The app state is the exception and is stored as the bare state
 * object with no wrapper. Group saves are queued to one shared background thread, while every
 * other save and every load runs on the calling thread.
 */
package net.valvaren.lightcontrol.service;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.valvaren.lib.android.file.FileManager;
import net.valvaren.lightcontrol.common.BridgeConfigurationArray;
import net.valvaren.lightcontrol.common.HueGroupMap;
import net.valvaren.lightcontrol.common.LcGroupMap;
import net.valvaren.lightcontrol.common.LightControlState;
import net.valvaren.lightcontrol.common.LightStateArray;
import net.valvaren.lightcontrol.common.MoodMap;
import net.valvaren.lightcontrol.common.PresetMap;
import net.valvaren.lightcontrol.common.ScheduleMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceFileManager {

    @SuppressWarnings("unused")
    final static String TAG = "ServiceFileManager";

    /**
     * Keys of the wrapper object that every save except the app state writes around its data; each
     * load reads both keys back.
     */
    final String KEY_DATA = "data";
    final String KEY_FILE_FORMAT_VERSION = "formatversion";

    /**
     * Written into each wrapped file. A load reads it with optInt, which gives 0 for a file
     * without the key, and then parses the data the same way whatever the number is.
     */
    final int CURRENT_FILE_FORMAT_VERSION = 1;

    /**
     * groups.json is shared by the HueGroupMap and the LcGroupMap save and load methods, so a save
     * of either kind overwrites the other, and each load parses whatever group list was written
     * last.
     */
    final static String GROUPS_FILE_NAME = "groups.json";
    final static String MOODS_FILE_NAME = "moods.json";
    final static String PRESETS_FILE_NAME = "presets.json";
    final static String APP_STATE_FILE_NAME = "app_state.json";
    final static String PREDEFINED_STATES_FILE_NAME = "predefined_states.json";
    final static String BRIDGE_CONFIGS_FILE_NAME = "bridge_configs.json";
    final static String SCHEDULE_TEMPLATES_FILE_NAME = "schedule_templates.json";

    /**
     * Writes the groups file on one thread, in the order the saves were called.
     */
    final static ExecutorService GROUPS_FILE_WRITER = Executors.newSingleThreadExecutor();

    Context mContext;
    /**
     * Every private save and load helper goes through this one FileManager.
     */
    FileManager mFileManager;

    /**
     * Only builds the FileManager from the context; nothing is read or written until a save or
     * load method is called.
     */
    public ServiceFileManager(Context context) {
        mContext = context;

        mFileManager = new FileManager(context);
    }

    /**
     * Each private save/load pair below ties one file name to FileManager.saveFile or loadFile, so
     * the public methods touch storage only through these.
     */
    private void saveGroups(String text) {
        mFileManager.saveFile(GROUPS_FILE_NAME, text);
    }

    private String loadGroups() {
        return mFileManager.loadFile(GROUPS_FILE_NAME);
    }

    private void saveMoods(String text) {
        mFileManager.saveFile(MOODS_FILE_NAME, text);
    }

    private String loadMoods() {
        return mFileManager.loadFile(MOODS_FILE_NAME);
    }

    private void savePresets(String text) {
        mFileManager.saveFile(PRESETS_FILE_NAME, text);
    }

    private String loadPresets() {
        return mFileManager.loadFile(PRESETS_FILE_NAME);
    }

    private void saveState(String text) {
        mFileManager.saveFile(APP_STATE_FILE_NAME, text);
    }

    private String loadState() {
        return mFileManager.loadFile(APP_STATE_FILE_NAME);
    }

    private void savePredefinedStates(String text) {
        mFileManager.saveFile(PREDEFINED_STATES_FILE_NAME, text);
    }

    private String loadPredefinedStates() {
        return mFileManager.loadFile(PREDEFINED_STATES_FILE_NAME);
    }

    private void saveBridgeConfigs(String text) {
        mFileManager.saveFile(BRIDGE_CONFIGS_FILE_NAME, text);
    }

    private String loadBridgeConfigs() {
        return mFileManager.loadFile(BRIDGE_CONFIGS_FILE_NAME);
    }

    private void saveScheduleTemplates(String text) {
        mFileManager.saveFile(SCHEDULE_TEMPLATES_FILE_NAME, text);
    }

    private String loadScheduleTemplates() {
        return mFileManager.loadFile(SCHEDULE_TEMPLATES_FILE_NAME);
    }

    /**
     * The map is read on the calling thread; the file is written on GROUPS_FILE_WRITER, so two
     * quick saves are written in the order they were made.
     */
    synchronized public void saveGroupsInFile(final HueGroupMap itemMap) {
        // The array is built while the instance lock is held, and the queued task uses only
        // jGroups, not itemMap. The lock is released as soon as the task is queued, so the write
        // can still be pending when this method returns, and a load called right after it may read
        // the earlier file.
        final JSONArray jGroups = itemMap.toJSONArray();
        // GROUPS_FILE_WRITER is static, so group writes from every ServiceFileManager instance
        // share the same single thread and the same queue.
        GROUPS_FILE_WRITER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject root = new JSONObject();
                    root.put(KEY_FILE_FORMAT_VERSION, CURRENT_FILE_FORMAT_VERSION);

                    root.put(KEY_DATA, jGroups);

                    // Save groups into the config file
                    saveGroups(root.toString());
                } catch (JSONException e) {
                    // This runs on the writer thread after the caller has returned, so a failure
                    // is only logged and the caller gets no sign that the file was not written.
                    Log.w(TAG, e);
                }
            }
        });
    }

    synchronized public HueGroupMap loadGroupsFromFile() {
        HueGroupMap map = new HueGroupMap();

        try {
            String fileText = loadGroups();

            // A missing or empty file is not an error; the caller gets the new empty map.
            if (fileText == null || "".equals(fileText)) {
                return map;
            }

            // Text that is not a JSON object throws here and falls through to the catch, which
            // logs it and still returns the map instead of throwing.
            JSONObject root = new JSONObject(fileText);

            @SuppressWarnings("unused")
            int formatVersion = root.optInt(KEY_FILE_FORMAT_VERSION);

            // A file without a data entry leaves the map empty.
            if (root.has(KEY_DATA)) {
                JSONArray jData = root.optJSONArray(KEY_DATA);
                map.fromJSONArray(jData);
            }
        } catch (JSONException e) {
            Log.w(TAG, e);
        }

        return map;
    }

    /**
     * Works the same way as saveGroupsInFile but for an LcGroupMap. It writes the same groups.json
     * through the same writer thread, so the last queued save of either kind decides the file's
     * content.
     */
    synchronized public void saveLcGroupsInFile(final LcGroupMap itemMap) {
        final JSONArray jGroups = itemMap.toJSONArray();
        GROUPS_FILE_WRITER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject root = new JSONObject();
                    root.put(KEY_FILE_FORMAT_VERSION, CURRENT_FILE_FORMAT_VERSION);

                    root.put(KEY_DATA, jGroups);

                    // Save groups into the config file
                    saveGroups(root.toString());
                } catch (JSONException e) {
                    Log.w(TAG, e);
                }
            }
        });
    }

    /**
     * Reads groups.json as an LcGroupMap and follows the same empty-on-missing and log-on-error
     * rules as loadGroupsFromFile.
     */
    synchronized public LcGroupMap loadLcGroupsFromFile() {
        LcGroupMap map = new LcGroupMap();

        try {
            String fileText = loadGroups();

            if (fileText == null || "".equals(fileText)) {
                return map;
            }

            JSONObject root = new JSONObject(fileText);

            @SuppressWarnings("unused")
            int formatVersion = root.optInt(KEY_FILE_FORMAT_VERSION);

            if (root.has(KEY_DATA)) {
                JSONArray jData = root.optJSONArray(KEY_DATA);
                map.fromJSONArray(jData);
            }
        } catch (JSONException e) {
            Log.w(TAG, e);
        }

        return map;
    }

    /**
     * Unlike the group saves, this one calls saveMoods on the calling thread before returning,
     * while it still holds the instance lock.
     */
    synchronized public void saveMoodsInFile(MoodMap itemMap) {
        try {
            JSONObject root = new JSONObject();
            root.put(KEY_FILE_FORMAT_VERSION, CURRENT_FILE_FORMAT_VERSION);

            JSONArray jArray = itemMap.toJSONArray();
            root.put(KEY_DATA, jArray);

            // Save mood into the config file
            saveMoods(root.toString());
        } catch (JSONException e) {
            Log.w(TAG, e);
        }
    }

    /**
     * Parses moods.json with the same steps as loadGroupsFromFile; presets, predefined states,
     * bridge configs and schedule templates below are loaded the same way from their own files.
     */
    synchronized public MoodMap loadMoodsFromFile() {
        MoodMap map = new MoodMap();

        try {
            String fileText = loadMoods();

            if (fileText == null || "".equals(fileText)) {
                return map;
            }

            JSONObject root = new JSONObject(fileText);

            @SuppressWarnings("unused")
            int formatVersion = root.optInt(KEY_FILE_FORMAT_VERSION);

            if (root.has(KEY_DATA)) {
                JSONArray jData = root.optJSONArray(KEY_DATA);
                map.fromJSONArray(jData);
            }
        } catch (JSONException e) {
            Log.w(TAG, e);
        }

        return map;
    }

    synchronized public void savePresetsInFile(PresetMap itemList) {
        try {
            JSONObject root = new JSONObject();
            root.put(KEY_FILE_FORMAT_VERSION, CURRENT_FILE_FORMAT_VERSION);

            JSONArray jArray = itemList.toJSONArray();
            root.put(KEY_DATA, jArray);

            savePresets(root.toString());
        } catch (JSONException e) {
            Log.w(TAG, e);
        }
    }

    synchronized public PresetMap loadPresetsFromFile() {
        PresetMap map = new PresetMap();

        try {
            String fileText = loadPresets();

            if (fileText == null || "".equals(fileText)) {
                return map;
            }

            JSONObject root = new JSONObject(fileText);

            @SuppressWarnings("unused")
            int formatVersion = root.optInt(KEY_FILE_FORMAT_VERSION);

            if (root.has(KEY_DATA)) {
                JSONArray jData = root.optJSONArray(KEY_DATA);
                map.fromJSONArray(jData);
            }
        } catch (JSONException e) {
            Log.w(TAG, e);
        }

        return map;
    }

    /**
     * The state is written as its own JSON object with no formatversion/data wrapper, so
     * loadStateFromFile parses the whole file as the state.
     */
    synchronized public void saveStateInFile(LightControlState item) {
        JSONObject jItem = item.toJSON();
        saveState(jItem.toString());
    }

    synchronized public LightControlState loadStateFromFile() {
        String fileText = loadState();

        LightControlState result = new LightControlState();

        try {
            // There is no empty-text check here. An empty or malformed file makes new JSONObject
            // throw JSONException, which is logged, and the default LightControlState is returned
            // without fromJSON ever being called.
            result.fromJSON(new JSONObject(fileText));
        } catch (JSONException e) {
            Log.w(TAG, e);
        }

        return result;
    }

    synchronized public void savePredefinedStatesInFile(LightStateArray itemArray) {
        try {
            JSONObject root = new JSONObject();
            root.put(KEY_FILE_FORMAT_VERSION, CURRENT_FILE_FORMAT_VERSION);

            JSONArray jItems = itemArray.toJSONArray();
            root.put(KEY_DATA, jItems);

            savePredefinedStates(root.toString());
        } catch (JSONException e) {
            Log.w(TAG, e);
        }
    }

    synchronized public LightStateArray loadPredefinedStatesFromFile() {
        LightStateArray array = new LightStateArray();

        try {
            String fileText = loadPredefinedStates();

            if (fileText == null || "".equals(fileText)) {
                return array;
            }

            JSONObject root = new JSONObject(fileText);

            @SuppressWarnings("unused")
            int formatVersion = root.optInt(KEY_FILE_FORMAT_VERSION);

            if (root.has(KEY_DATA)) {
                JSONArray jData = root.optJSONArray(KEY_DATA);
                array.fromJSONArray(jData);
            }
        } catch (JSONException e) {
            Log.w(TAG, e);
        }

        return array;
    }

    /**
     * Like the mood save, this builds the wrapper and writes it on the calling thread under the
     * instance lock.
     */
    synchronized public void saveBridgeConfigsInFile(BridgeConfigurationArray itemArray) {
        try {
            JSONObject root = new JSONObject();
            root.put(KEY_FILE_FORMAT_VERSION, CURRENT_FILE_FORMAT_VERSION);

            JSONArray jData = itemArray.toJSONArray();
            root.put(KEY_DATA, jData);

            saveBridgeConfigs(root.toString());
        } catch (JSONException e) {
            Log.w(TAG, e);
        }
    }

    synchronized public BridgeConfigurationArray loadBridgeConfigsFromFile() {
        BridgeConfigurationArray array = new BridgeConfigurationArray();

        try {
            String fileText = loadBridgeConfigs();

            if (fileText == null || "".equals(fileText)) {
                return array;
            }

            JSONObject root = new JSONObject(fileText);

            @SuppressWarnings("unused")
            int formatVersion = root.optInt(KEY_FILE_FORMAT_VERSION);

            if (root.has(KEY_DATA)) {
                JSONArray jData = root.optJSONArray(KEY_DATA);
                array.fromJSONArray(jData);
            }
        } catch (JSONException e) {
            Log.w(TAG, e);
        }

        return array;
    }

    synchronized public void saveScheduleTemplatesInFile(ScheduleMap itemMap) {
        try {
            JSONObject root = new JSONObject();
            root.put(KEY_FILE_FORMAT_VERSION, CURRENT_FILE_FORMAT_VERSION);

            JSONArray jArray = itemMap.toJSONArray();
            root.put(KEY_DATA, jArray);

            // Save schedule templates into the config file
            saveScheduleTemplates(root.toString());
        } catch (JSONException e) {
            Log.w(TAG, e);
        }
    }

    synchronized public ScheduleMap loadScheduleTemplatesFromFile() {
        ScheduleMap map = new ScheduleMap();

        try {
            String fileText = loadScheduleTemplates();

            if (fileText == null || "".equals(fileText)) {
                return map;
            }

            JSONObject root = new JSONObject(fileText);

            @SuppressWarnings("unused")
            int formatVersion = root.optInt(KEY_FILE_FORMAT_VERSION);

            if (root.has(KEY_DATA)) {
                JSONArray jData = root.optJSONArray(KEY_DATA);
                map.fromJSONArray(jData);
            }
        } catch (JSONException e) {
            Log.w(TAG, e);
        }

        return map;
    }
}
