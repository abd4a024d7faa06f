/*
 * Walks the user through importing moods and presets from one JSON text passed in the launching
 * intent. onCreate parses the "moods" and "presets" arrays into lists. The screen then moves
 * through two states: one Import press hands every mood to the bound LightControlService, and
 * after that each preset is shown in turn to be imported, edited first in AddEditPresetActivity,
 * or skipped. The service is bound in onResume and unbound in onPause, so mService is only set
 * while the activity is in the foreground and connected. A timer posts a message every 200 ms to
 * mHandler on the UI thread.
 */
package net.valvaren.lightcontrol.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.app.presets.AddEditPresetActivity;
import net.valvaren.lightcontrol.common.types.LcMood;
import net.valvaren.lightcontrol.common.types.LcPreset;
import net.valvaren.lightcontrol.common.types.LcPresetEntry;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.supportfunctions.SupportFunctions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImportPresetActivity extends Activity
    implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
  static final String TAG = "ImportMoodActivity";
  /**
   * Set in onCreate and onResume, cleared in onPause, and read through isUsed().
   */
  static boolean mIsUsed;
  /**
   * Intent extra key for the JSON text; setInputParams writes it and onCreate reads it.
   */
  static final String KEY_INPUT_DATA = "data";

  ImportPresetState mState;
  ArrayList<LcMood> mMoodsArray;
  ArrayList<LcPreset> mPresetsArray;
  /**
   * Position in mPresetsArray of the preset on screen; it may equal the list size, which marks
   * that every preset has been handled.
   */
  int mCurrentPresetImportIndex;
  TextView mTvPresetsCount, mTvPresetName;
  CheckBox mCheckBoxEditMoodsBeforeImport, mCheckBoxEditPresetBeforeImport;
  CheckBox mCheckBoxOverwriteMoodsIfExists, mCheckBoxOverwritePresetIfExists;
  Button mButtonImport, mButtonSkip;
  LightControlService mService;
  Timer mTimer;
  /**
   * Set in onCreate and by goToNextPreset when another preset remains; mHandler clears it on the
   * first tick that finds the service bound.
   */
  boolean mImportNext;

  // Communication between threads
  public Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // The Handler is created as a field while the activity is built, so this runs on the UI
      // thread, the same thread that delivers the ServiceConnection callbacks that set and clear
      // mService.
      if ((null != mService) && mImportNext) {
        mImportNext = false;
      }
    }
  };

  private final ServiceConnection mConnection =
      new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
          mService = ((LightControlService.LightControlServiceBinder) binder).getService();
          // Registers this activity by class name with the service once the binding is live.
          mService.addActivityIsUsed(ImportPresetActivity.class.getName());
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
          mService = null;
        }
      };

  public static Boolean isUsed() {
    return mIsUsed;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    SupportFunctions.setLightControlActivityTheme(this);
    super.onCreate(savedInstanceState);

    mIsUsed = true;
    setContentView(R.layout.activity_import_preset);

    mState = ImportPresetState.IPS_INIT;
    mMoodsArray = new ArrayList<LcMood>();
    mPresetsArray = new ArrayList<LcPreset>();

    // If parsing fails partway, the catch below keeps whatever moods and presets were added before
    // the failure, and the screen still opens with them.
    String data = getIntent().getExtras().getString(KEY_INPUT_DATA);
    try {
      JSONObject json = new JSONObject(data);

      JSONArray moods = json.optJSONArray("moods");
      JSONArray presets = json.optJSONArray("presets");

      // optJSONArray returns null when the key is missing; data without moods or presets has none.
      for (int i = 0; moods != null && i < moods.length(); i++) {
        LcMood m = new LcMood();
        m.fromJSON(moods.getJSONObject(i));
        mMoodsArray.add(m);
      }

      for (int i = 0; presets != null && i < presets.length(); i++) {
        LcPreset p = new LcPreset();
        p.fromJSON(presets.getJSONObject(i));

        // Work with temporary array to reset the presets to entry 0
        ArrayList<LcPresetEntry> entryList = p.getArray();
        // toArray copies only the references, so setting the index on each array element changes
        // the entries held by the preset itself.
        LcPresetEntry[] entries = entryList.toArray(new LcPresetEntry[0]);
        for (LcPresetEntry entry : entries) {
          entry.setElementIndex(0);
        }
        mPresetsArray.add(p);
      }
    } catch (JSONException ex) {
      Log.w(TAG, ex);
    }

    // Initialize UI
    mTvPresetsCount =
        (TextView) findViewById(R.id.activity_import_preset_text_presets_count);
    mTvPresetName = (TextView) findViewById(R.id.activity_import_preset_text_preset_name);
    mCheckBoxEditMoodsBeforeImport =
        (CheckBox) findViewById(R.id.activity_import_preset_check_edit_moods_before_import);
    mCheckBoxEditMoodsBeforeImport.setOnCheckedChangeListener(this);
    mCheckBoxOverwriteMoodsIfExists =
        (CheckBox) findViewById(R.id.activity_import_preset_check_edit_overwrite_moods);
    mCheckBoxOverwriteMoodsIfExists.setOnCheckedChangeListener(this);
    // Kept off only until setStateImportMoods below enables it for the mood step.
    mCheckBoxOverwriteMoodsIfExists.setEnabled(false);

    mCheckBoxEditPresetBeforeImport =
        (CheckBox) findViewById(R.id.activity_import_preset_check_edit_preset_before_import);
    mCheckBoxEditPresetBeforeImport.setOnCheckedChangeListener(this);
    mCheckBoxOverwritePresetIfExists =
        (CheckBox) findViewById(R.id.activity_import_preset_check_edit_overwrite_preset);
    mCheckBoxOverwritePresetIfExists.setOnCheckedChangeListener(this);
    mButtonImport = (Button) findViewById(R.id.activity_import_preset_button_import);
    mButtonImport.setOnClickListener(this);
    mButtonSkip = (Button) findViewById(R.id.activity_import_preset_button_skip);
    mButtonSkip.setOnClickListener(this);

    mCurrentPresetImportIndex = 0;
    // Always starts at the mood step; presets follow moods even when the mood list is empty.
    setStateImportMoods();

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    mImportNext = true;
    // The first tick fires at once; mImportNext stays true until a tick finds the service bound.
    startTimer();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Cancels the timer so no more ticks are posted to mHandler after the activity is gone.
    stopTimer();
  }

  @Override
  protected void onResume() {
    super.onResume();
    mIsUsed = true;
    // Bound on each resume and paired with unbindService in onPause, so the connection only lives
    // while the screen is in front.
    bindService(
        new Intent(this, LightControlService.class), mConnection, Context.BIND_AUTO_CREATE);
  }

  @Override
  protected void onPause() {
    super.onPause();
    unbindService(mConnection);
    mIsUsed = false;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean retValue = true;
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
      default:
        retValue = super.onOptionsItemSelected(item);
    }
    return retValue;
  }

  protected void startTimer() {
    // Cancelling any previous timer first keeps a second call from leaving two timers posting
    // messages.
    stopTimer();
    mTimer = new Timer();
    mTimer.scheduleAtFixedRate(new TimerTask() {
      @Override
      public void run() {
        // TimerTask.run executes on the Timer's own thread, so it only posts message 1 to mHandler
        // and does not touch the UI.
        mHandler.obtainMessage(1).sendToTarget();
      }
    }, 0, 200);
  }

  protected void stopTimer() {
    if (null != mTimer) {
      mTimer.cancel();
      mTimer = null;
    }
  }

  void setStateImportMoods() {
    mState = ImportPresetState.IPS_IMPORT_MOODS;

    mTvPresetsCount.setText(getText(R.string.activity_import_preset_import_moods_first_text));
    mTvPresetName.setText("");

    mButtonImport.setText(getText(R.string.activity_import_preset_button_import_moods_text));
    // Skip stays off in the mood step because moods are imported all together, not one at a time.
    mButtonSkip.setEnabled(false);

    mCheckBoxEditMoodsBeforeImport.setEnabled(false);
    mCheckBoxEditMoodsBeforeImport.setChecked(false);

    mCheckBoxOverwriteMoodsIfExists.setEnabled(true);
    mCheckBoxOverwriteMoodsIfExists.setChecked(false);

    mCheckBoxEditPresetBeforeImport.setEnabled(false);
    mCheckBoxEditPresetBeforeImport.setChecked(false);
    mCheckBoxOverwritePresetIfExists.setEnabled(false);
    mCheckBoxOverwritePresetIfExists.setChecked(false);
  }

  void setCurrentPresetTexts() {
    // Shows a one-based position; for example, index 0 of 3 presets formats as 1 and 3.
    mTvPresetsCount.setText(
        String.format(
            (String) getText(R.string.activity_import_preset_importing_preset_number),
            mCurrentPresetImportIndex + 1,
            mPresetsArray.size()));
    // With an empty preset list the position reads 1 of 0, and this branch shows the placeholder
    // name.
    if (mCurrentPresetImportIndex >= mPresetsArray.size()) {
      mTvPresetName.setText("Out of boundary");
    } else {
      mTvPresetName.setText(
          String.format(
              "%s %s",
              getText(R.string.activity_import_preset_preset_name),
              mPresetsArray.get(mCurrentPresetImportIndex).getName()));
    }
  }

  void setStateImportPresets() {
    // Presets always start from the first one, after the moods have been sent.
    mCurrentPresetImportIndex = 0;

    mState = ImportPresetState.IPS_IMPORT_PRESETS;
    setCurrentPresetTexts();

    mButtonImport.setText(getText(R.string.activity_import_preset_button_import_text));
    mButtonSkip.setEnabled(true);

    mCheckBoxEditMoodsBeforeImport.setEnabled(false);
    mCheckBoxOverwriteMoodsIfExists.setEnabled(false);
    mCheckBoxEditPresetBeforeImport.setEnabled(true);
    mCheckBoxOverwritePresetIfExists.setEnabled(true);
  }

  void importMoods() {
    for (LcMood m : mMoodsArray.toArray(new LcMood[0])) {
      // Every mood is sent with the same overwrite choice, taken from the checkbox at the moment
      // of the press.
      mService.importMood(m, mCheckBoxOverwriteMoodsIfExists.isChecked());
    }
  }

  void importPreset() {
    LcPreset cPreset = mPresetsArray.get(mCurrentPresetImportIndex);
    // When editing is chosen, the preset goes as JSON to AddEditPresetActivity together with the
    // overwrite choice, and that screen carries on from there. Otherwise the service imports it
    // directly.
    if (mCheckBoxEditPresetBeforeImport.isChecked()) {
      Intent importPreset = new Intent(this, AddEditPresetActivity.class);
      AddEditPresetActivity.setInputParametersImport(
          importPreset, cPreset.toJSON().toString(), mCheckBoxOverwritePresetIfExists.isChecked());
      startActivity(importPreset);
    } else {
      mService.importPreset(cPreset, mCheckBoxOverwritePresetIfExists.isChecked());
    }
  }

  void goToNextPreset() {
    mCurrentPresetImportIndex++;
    // Example with 3 presets: after index 2 the index becomes 3, and the screen switches to the
    // finished view with the Import button reading done. The next press then reaches finish() in
    // onClick.
    if (mCurrentPresetImportIndex >= mPresetsArray.size()) {
      mTvPresetsCount.setText(getText(R.string.activity_import_preset_no_more_to_import));
      mTvPresetName.setEnabled(false);
      mTvPresetName.setText(getText(R.string.activity_import_preset_preset_name));

      mCheckBoxEditMoodsBeforeImport.setEnabled(false);
      mCheckBoxEditMoodsBeforeImport.setChecked(false);
      mCheckBoxOverwriteMoodsIfExists.setEnabled(false);
      mCheckBoxOverwriteMoodsIfExists.setChecked(false);
      mCheckBoxOverwritePresetIfExists.setEnabled(false);
      mCheckBoxOverwritePresetIfExists.setChecked(false);
      mCheckBoxEditPresetBeforeImport.setEnabled(false);
      mCheckBoxEditPresetBeforeImport.setChecked(false);

      mButtonImport.setText(getText(R.string.button_done_text));
      mButtonSkip.setEnabled(false);
    } else {
      // Marks that another preset is waiting, so the next timer tick with a bound service clears
      // it again.
      mImportNext = true;
      setCurrentPresetTexts();
    }
  }

  /**
   * Callers put the JSON text into the launching intent through this; onCreate expects a string
   * with optional "moods" and "presets" arrays.
   */
  public static void setInputParams(Intent intent, String data) {
    intent.putExtra(KEY_INPUT_DATA, data);
  }

  @Override
  public void onClick(View v) {
    int viewId = v.getId();
    if (viewId == R.id.activity_import_preset_button_import) {
      // What the Import button does depends on mState. In the mood step it imports all moods and
      // moves on to the presets. In the preset step it imports the current preset and advances, or
      // closes the screen once the index is past the end.
      if (mState == ImportPresetState.IPS_IMPORT_MOODS) {
        importMoods();
        setStateImportPresets();
      } else if (mState == ImportPresetState.IPS_IMPORT_PRESETS) {
        if (mCurrentPresetImportIndex >= mPresetsArray.size()) {
          finish();
        } else {
          importPreset();
          goToNextPreset();
        }
      }
    } else if (viewId == R.id.activity_import_preset_button_skip) {
      // Skip current preset
      goToNextPreset();
    }
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
  }

  // ----------------------------------------------------------
  // Enum declarations
  // ----------------------------------------------------------
  public enum ImportPresetState {
    /**
     * Held only in onCreate until setStateImportMoods replaces it.
     */
    IPS_INIT,
    IPS_IMPORT_MOODS,
    IPS_IMPORT_PRESETS
  }
}
