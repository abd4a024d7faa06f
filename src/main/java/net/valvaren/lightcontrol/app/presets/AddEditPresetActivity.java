package net.valvaren.lightcontrol.app.presets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.valvaren.lib.android.ui.EditTextEx;
import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.billing.LcFeatureState;
import net.valvaren.lightcontrol.common.IconManager;
import net.valvaren.lightcontrol.common.dialogs.ProVersionDialogs;
import net.valvaren.lightcontrol.common.dialogs.SelectIconDialog;
import net.valvaren.lightcontrol.common.types.LcPreset;
import net.valvaren.lightcontrol.common.types.LcPresetEntry;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.supportfunctions.SupportFunctions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UI for add/edit/import operation for a preset. It is a plain Activity because
 * PresetEntryPickAMoodDialog starts its result with a request code above 16 bits.
 */
public class AddEditPresetActivity extends Activity implements View.OnClickListener, AdapterView.OnItemLongClickListener,
		SelectIconDialog.OnIconSelected
{
	/**
	 * Log tag for this activity.
	 */
	public static final String TAG = "AddEditPresetActivity";
	
	//Input paramters keys and values
	public static final String KEY_ID = "key_id";
	public static final String KEY_NAME = "key_name";
	public static final String KEY_TYPE = "key_type";
	public static final String KEY_IMPORT_DATA = "key_import_data";
	/**
	 * Read only for an import; a missing key gives false.
	 */
	public static final String KEY_OVERWRITE_IF_EXISTS = "key_overwrite_if_exists";
	
	public static final String TYPE_NEW = "type_new";
	public static final String TYPE_EDIT = "type_edit";
	public static final String TYPE_IMPORT = "type_import";
	static final String NEW_PRESET_NAME_BASE = "New preset";
	/**
	 * Used for a new preset, and shown until an edit or import icon is loaded.
	 */
	static final int DEFAULT_ICON_INDEX = 1;
	/**
	 * Brightness given to each entry added from the menu.
	 */
	static final int DEFAULT_BRIGHTNESS = 254;
	
	/**
	 * Set once by the handler, so initWithService runs a single time.
	 */
	boolean mInitialized=false;
	boolean mIsPresetExecuting, mOverwriteIfExists;
	
	/**
	 * Holds the chosen icon; name and entries are filled in on save.
	 */
	LcPreset mNewPreset;
	/**
	 * The preset read from the import data; for edit it is loaded from the service once bound.
	 */
	LcPreset mPresetToEdit;
	
	PresetOperationType mOperation;
	/**
	 * Filled only for an edit, from the intent.
	 */
	String mPresetIdToEdit = "";
	
	LightControlService mService;
	
	PresetEntrySeekbarAdapter mAdapter;
	ArrayList<LcPresetEntry> mElements;
	
	ListView mListView;
	SelectIconDialog mSelectIconDialog;
	
	ImageView mPresetIcon, mExecutionIcon; 
	EditTextEx mEditPresetName;
	Button mButtonCancel, mButtonSave;
	Timer mTimer;
	
	/**
	 * Static flag, so it is shared by every instance: it turns false when any instance pauses or
	 * is destroyed.
	 */
	static boolean mIsUsed;
	
	/**
	 * Checks if the activity is used by application or value by other way 
	 * @return true if used
	 */
	public static boolean isUsed()
	{
		return mIsUsed;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The theme is set before super.onCreate so it applies to the views created afterwards.
		SupportFunctions.setLightControlActivityTheme(this);
		super.onCreate(savedInstanceState);
		mIsUsed = true;
		
		setContentView(R.layout.activity_add_edit_preset);
		
		//show the up button on the actionbar
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			getActionBar().setDisplayHomeAsUpEnabled(true);
		
		mNewPreset = new LcPreset();
		mNewPreset.setIconIndex(DEFAULT_ICON_INDEX);
		// Starts empty, so an edit whose id the service does not know still loads with no entries.
		// For that case its name may be null.
		mPresetToEdit = new LcPreset();
		
		mPresetIcon = (ImageView) findViewById(R.id.add_edit_preset_icon);
		mPresetIcon.setOnClickListener(this);
		mPresetIcon.setImageResource(IconManager.getPresetIconByIndex(DEFAULT_ICON_INDEX));
		mExecutionIcon = (ImageView) findViewById(R.id.add_edit_preset_execute_icon);
		mExecutionIcon.setOnClickListener(this);
		mEditPresetName = (EditTextEx) findViewById(R.id.add_edit_preset_name);
		mEditPresetName.setDefaultText((String) getText(R.string.activity_add_edit_preset_preset_name_text));
		mEditPresetName.setTextManagamentEnabled(true);
		
		mButtonCancel = (Button) findViewById(R.id.add_edit_preset_cancel);
		mButtonCancel.setOnClickListener(this);
		mButtonSave = (Button) findViewById(R.id.add_edit_preset_save);
		mButtonSave.setOnClickListener(this);
		
		Bundle extras = this.getIntent().getExtras();
		// Missing extras or an unknown type make this a new preset.
		String inputParametersType = extras != null ? extras.getString(KEY_TYPE) : null;
		
		if(TYPE_EDIT.equals(inputParametersType))
		{
			mOperation = PresetOperationType.AEPO_EDIT;
			mPresetIdToEdit = extras.getString(KEY_ID);
			// Shows the intent's name at once; initWithService replaces it only when the stored
			// name is not null.
			mEditPresetName.setTextEx(extras.getString(KEY_NAME));
		}
		else if(TYPE_IMPORT.equals(inputParametersType))
		{
			mOperation = PresetOperationType.AEPO_IMPORT;
			String data = extras.getString(KEY_IMPORT_DATA);
			mOverwriteIfExists = extras.getBoolean(KEY_OVERWRITE_IF_EXISTS);
			
			try
			{
				mPresetToEdit.fromJSON( new JSONObject(data) );
			}
			catch(JSONException ex)
			{
				// Bad import data is only logged, and the activity still opens.
				Log.w(TAG, ex);
			}
		}
		else
		{
			mOperation = PresetOperationType.AEPO_NEW;
			mEditPresetName.setCleanOnFirstPress(true);
		}
		
		mIsPresetExecuting = false;
		
		// Service setup runs from the timer tick, because the binding may not be ready yet when
		// onCreate finishes.
		startTimer();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mIsUsed = false;
		
		// The timer is cancelled so its ticks no longer post to the handler after destroy.
		stopTimer();
	}
	
	/**
	 * Builds the entry list and fills the name and icon; called once, on the first timer tick after
	 * the service is bound.
	 */
	void initWithService(LightControlService service)
	{
		mElements = new ArrayList<LcPresetEntry>();
		
		if(mOperation == PresetOperationType.AEPO_EDIT)
		{
			LcPreset preset = service.getPresetById(mPresetIdToEdit);
			if(preset != null)
			{
				mPresetToEdit = preset;
			}
		}
		
		if(mOperation == PresetOperationType.AEPO_EDIT || mOperation == PresetOperationType.AEPO_IMPORT)
		{
			// Copies, so the seek bars do not change the stored preset before save
			for(LcPresetEntry e : mPresetToEdit.getArray())
			{
				mElements.add(new LcPresetEntry(e.getMoodId(), e.getElementIndex(), e.getBrightness(), e.isGroup()));
			}
			
			// For an import the name is always taken. For an edit, a null name keeps the one from
			// the intent.
			if(mOperation == PresetOperationType.AEPO_IMPORT || mPresetToEdit.getName() != null)
			{
				mEditPresetName.setTextEx( mPresetToEdit.getName() );
			}
			
			mNewPreset.setIconIndex(mPresetToEdit.getIconIndex());
			mPresetIcon.setImageResource(IconManager.getPresetIconByIndex(mPresetToEdit.getIconIndex()));
		}
		
		if(mOperation == PresetOperationType.AEPO_NEW)
		{
			mEditPresetName.setTextEx( service.getNextPresetName(NEW_PRESET_NAME_BASE) );
		}
		
		mListView = (ListView)findViewById(R.id.add_edit_preset_list_view);
		// mService here is the same object as service, since the handler passes mService.
		mAdapter = new PresetEntrySeekbarAdapter(this, mElements, mService);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemLongClickListener(this);
		
		if(mOperation == PresetOperationType.AEPO_EDIT || mOperation == PresetOperationType.AEPO_IMPORT)
		{
			// Index 0 means nothing is picked yet (imported entries arrive so)
			for(int i = 0; i < mElements.size(); i++)
			{
				LcPresetEntry e = mElements.get(i);
				if(e.getElementIndex() == 0)
				{
					continue;
				}
				
				if(e.isGroup())
				{
					// Registers the indices that loaded entries already use; deletePresetEntry
					// releases them again.
					mAdapter.addUsedGroupIndex(e.getElementIndex());
				}
				else
				{
					mAdapter.addUsedBulbIndex(e.getElementIndex());
				}
			}
		}
	}
	
	private final ServiceConnection mConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder)
		{
			mService = ((LightControlService.LightControlServiceBinder)binder).getService();
			// Registers this activity by class name with the service.
			mService.addActivityIsUsed( AddEditPresetActivity.class.getName() );
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			mService = null;
		}
	};
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		mIsUsed = true;
		Intent intent = new Intent(this, LightControlService.class);
		// The service is bound in onResume and unbound in onPause, so initialization waits for it
		// in the handler.
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		mIsUsed = false;
		// Unbinding does not call onServiceDisconnected, so mService keeps its last value after
		// pause.
		unbindService(mConnection);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// A mood was maybe added from the pick-a-mood dialog; AddEditMoodActivity sets no result,
		// so any result code is accepted.
		if(requestCode == R.layout.activity_add_edit_mood && mAdapter != null)
		{
			mAdapter.updateMoods();
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Stops any running try-out before leaving.
		deleteTempPreset();
		
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_add_edit_preset, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean returnValue = true;
		
		switch (item.getItemId())
		{
			case android.R.id.home:
				//reset the temp data as it is a cancel action
				deleteTempPreset();
				
				this.finish();
				break;
			case R.id.menu_add_edit_preset_add_bulb:
				addPresetEntry(false);
				break;
			case R.id.menu_add_edit_preset_add_group:
				// Without a bound service, the add-group item does nothing.
				if(mService != null)
				{
					// Group entries belong to the extended presets feature
					if(mService.getFeatureExtendedPresetsState() != LcFeatureState.LC_FEATURE_STATE_PURCHASED)
					{
						ProVersionDialogs.showAddPresetGroupDialog(this);
					}
					else
					{
						addPresetEntry(true);
					}
				}
				break;
			default:
				returnValue = super.onOptionsItemSelected(item);
		}
		
		return returnValue;
	}
	
	/**
	 * The Handler is created with the activity on the main thread, so handleMessage runs on the UI
	 * thread even though the timer posts from its own thread.
	 */
	public Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// mInitialized makes sure initWithService runs only once, even though the handler
			// fires every 200 ms.
			if(!mInitialized && mService != null)
			{
				mInitialized = true;
				initWithService(mService);
			}
			
			// Refreshes the list only when the adapter has set its update flag, and clears the
			// flag first so each request redraws once.
			if (mAdapter != null && mAdapter.getNeedUpdate())
			{
				mAdapter.clearNeedUpdate();
				mListView.invalidateViews();
				
				// Passes the changed entries on to a running try-out.
				updateTempPresetIfExecuting();
			}
		}
	};
	
	protected void startTimer()
	{
		// Any earlier timer is cancelled, so only one ever runs.
		stopTimer();
		
		mTimer = new Timer();
		// The first tick is at once, then one every 200 ms. Each tick only posts a message.
		mTimer.scheduleAtFixedRate(new TimerTask()
		{
			@Override
			public void run()
			{
				mHandler.obtainMessage(1).sendToTarget();
			}
		}, 0, 200);
	}
	
	protected void stopTimer()
	{
		if (mTimer != null)
		{
			// A cancelled Timer cannot be scheduled again; startTimer always makes a new one.
			mTimer.cancel();
		}
	}
	
	private void showLongClickOptionsDialog(final int position)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getText(R.string.select_action_text));
		builder.setItems(new CharSequence[] { this.getText(R.string.activity_add_edit_preset_delete_entry_text) },
				new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Uses the position captured when the long click opened the dialog.
				deletePresetEntry(position);
			}
		});
		builder.setNegativeButton(this.getText(R.string.button_cancel_text), null);
		
		builder.create().show();
	}

	void addPresetEntry(boolean isGroup)
	{
		if (mAdapter == null)
		{
			// Entries cannot be added before the service is bound and the adapter exists.
			return;
		}
		
		mElements.add(new LcPresetEntry(DEFAULT_BRIGHTNESS, isGroup));
		mAdapter.notifyDataSetChanged();
	}
	
	void deletePresetEntry(int position)
	{
		// An out-of-range position is ignored.
		if (mAdapter == null || position < 0 || position >= mElements.size())
		{
			return;
		}
		
		LcPresetEntry entry = mElements.remove(position);
		// Index 0 was never registered as used, so there is nothing to release.
		if (entry.getElementIndex() != 0)
		{
			if (entry.isGroup())
			{
				mAdapter.removeUsedGroupIndex(entry.getElementIndex());
			}
			else
			{
				mAdapter.removeUsedBulbIndex(entry.getElementIndex());
			}
		}
		
		mAdapter.notifyDataSetChanged();
		// Keeps a running try-out in step with the removed entry.
		updateTempPresetIfExecuting();
	}
	
	/**
	 * Copies name, icon and the picked entries (element index not 0) into the given preset.
	 */
	void fillPreset(LcPreset preset)
	{
		preset.setName(mEditPresetName.getText().toString());
		preset.setIconIndex(mNewPreset.getIconIndex());
		// The entries are rebuilt from scratch, so filling the same preset twice does not
		// duplicate them.
		preset.clearEntries();
		
		if (mElements != null)
		{
			for (LcPresetEntry e : mElements)
			{
				if (e.getElementIndex() != 0)
				{
					// Copies, so later seek-bar changes do not alter a preset already handed to
					// the service.
					preset.addEntry(new LcPresetEntry(e.getMoodId(), e.getElementIndex(), e.getBrightness(), e.isGroup()));
				}
			}
		}
	}
	
	/**
	 * Starts or stops the try-out of the preset through the service's temporary preset.
	 */
	void toggleTempPresetExecution()
	{
		if (mService == null)
		{
			return;
		}
		
		if (mIsPresetExecuting)
		{
			mService.stopTempPresetExecution();
			mIsPresetExecuting = false;
		}
		else
		{
			LcPreset tempPreset = new LcPreset();
			fillPreset(tempPreset);
			mService.setTempPreset(tempPreset);
			mService.executeTempPreset();
			mIsPresetExecuting = true;
		}
		
		// The icon shows what the next press does: power off while the preset is running.
		mExecutionIcon.setImageResource(mIsPresetExecuting ? R.drawable.icon_power_off : R.drawable.icon_power_on);
	}
	
	void updateTempPresetIfExecuting()
	{
		if (mIsPresetExecuting && mService != null)
		{
			LcPreset tempPreset = new LcPreset();
			fillPreset(tempPreset);
			mService.updateTempPreset(tempPreset);
		}
	}
	
	/**
	 * Stops and drops the temporary preset, so it is never saved with the presets.
	 */
	void deleteTempPreset()
	{
		if (mService != null)
		{
			mService.deleteTempPreset();
		}
		
		mIsPresetExecuting = false;
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.add_edit_preset_icon:
				mSelectIconDialog = new SelectIconDialog(this, this, IconManager.IconsType.IT_PRESETS);
				mSelectIconDialog.show();
				break;
			case R.id.add_edit_preset_execute_icon:
				toggleTempPresetExecution();
				break;
			case R.id.add_edit_preset_cancel:
				deleteTempPreset();
				this.finish();
				break;
			case R.id.add_edit_preset_save:
			{
				// The try-out is stopped before saving, so the temporary preset does not stay
				// active.
				deleteTempPreset();
				
				// Without a bound service nothing is stored, but the activity still finishes.
				if (mService != null)
				{
					fillPreset(mNewPreset);
					
					if (mOperation == PresetOperationType.AEPO_NEW)
					{
						mService.addPreset(mNewPreset);
					}
					else if (mOperation == PresetOperationType.AEPO_EDIT)
					{
						mNewPreset.setId(mPresetIdToEdit);
						mService.editPreset(mNewPreset);
					}
					else if (mOperation == PresetOperationType.AEPO_IMPORT)
					{
						// The id is kept, so the service can find an existing preset to overwrite
						mNewPreset.setId(mPresetToEdit.getId());
						mService.importPreset(mNewPreset, mOverwriteIfExists);
					}
				}
				
				this.finish();
				break;
			}
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		showLongClickOptionsDialog(position);
		
		return true;
	}
	
	@Override
	public void onIconSelected(int iconIndex)
	{
		mPresetIcon.setImageResource(IconManager.getPresetIconByIndex(iconIndex));
		mNewPreset.setIconIndex(iconIndex);
		
		// mSelectIconDialog is set in onClick before the dialog can call back.
		mSelectIconDialog.dismiss();
	}
	
	/**
	 * Set input parameters for the activity to create new preset
	 * @param intent Intent which is used to start the activity. This Intent is used to set the input parameters 
	 * @param data Not used
	 */
	public static void setInputParametersNew(Intent intent, String data)
	{
		// Only the type is set; data is not read.
		intent.putExtra(KEY_TYPE, TYPE_NEW);
	}
	
	/**
	 * Set input parameters for the activity to edit preset
	 * @param intent Intent which is used to start the activity. This Intent is used to set the input parameters
	 * @param id Preset id
	 * @param name Name of the preset
	 */
	public static Intent setInputParametersEdit(Intent intent, String id, String name)
	{
		intent.putExtra(KEY_TYPE, TYPE_EDIT);
		intent.putExtra(KEY_ID, id);
		intent.putExtra(KEY_NAME, name);
		
		return intent;
	}
	
	/**
	 * Set input parameters for the activity to import preset
	 * @param intent Intent which is used to start the activity. This Intent is used to set the input parameters
	 * @param jsonData Preset JSON data
	 * @param overwriteIfExists If other preset with the same id already exists in the database then overwrite the current or if there is no same preset, create new
	 */
	public static void setInputParametersImport(Intent intent, String jsonData, boolean overwriteIfExists)
	{
		intent.putExtra(KEY_TYPE, TYPE_IMPORT);
		intent.putExtra(KEY_IMPORT_DATA, jsonData);
		intent.putExtra(KEY_OVERWRITE_IF_EXISTS, overwriteIfExists);
	}
	
}
