package net.valvaren.lightcontrol.app.tasks;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.LayoutInflater;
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
import net.valvaren.lightcontrol.common.IconManager;
import net.valvaren.lightcontrol.common.dialogs.SelectIconDialog;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.lightcontrol.tasks.Task;
import net.valvaren.lightcontrol.tasks.Trigger;
import net.valvaren.supportfunctions.SupportFunctions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UI for add/edit operation for a task
 */
public class AddEditTaskActivity extends Activity implements View.OnClickListener, AdapterView.OnItemLongClickListener,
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
	public static final String KEY_OVERWRITE_IF_EXISTS = "key_overwrite_if_exists";
	
	public static final String TYPE_NEW = "type_new";
	public static final String TYPE_EDIT = "type_edit";
	public static final String TYPE_IMPORT = "type_import";
	static final String NEW_TASK_NAME_BASE = "New task";
	
	boolean mInitialized=false;
	boolean mIsTextEnteringStarted, mIsTaskExecuting, mOverwriteIfExists;
	
	Task mNewTask, mTaskToEdit;
	
	TaskOperationType mOperation;
	String mTaskIdToEdit = "";
	
	LightControlService mService;
	
	TaskTriggerAdapter mAdapter;
	ArrayList<Trigger> mElements;
	
	ListView mListView;
	SelectIconDialog mSelectIconDialog;
	
	ImageView mTaskIcon, mExecutionIcon; 
	EditTextEx mEditTaskName;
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
		SupportFunctions.setLightControlActivityTheme(this);
		super.onCreate(savedInstanceState);
		mIsUsed = true;
		
		setContentView(R.layout.activity_add_edit_task);
		
		//show the up button on the actionbar
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			getActionBar().setDisplayHomeAsUpEnabled(true);
		
		mTaskIcon = (ImageView) findViewById(R.id.add_edit_task_icon);
		mTaskIcon.setOnClickListener(this);
		mExecutionIcon = (ImageView) findViewById(R.id.add_edit_task_execute_icon);
		mExecutionIcon.setOnClickListener(this);
		mEditTaskName = (EditTextEx) findViewById(R.id.add_edit_task_name);
		mEditTaskName.setTextManagamentEnabled(true, (String) getText(
				R.string.activity_add_edit_task_new_task));
		
		mButtonCancel = (Button) findViewById(R.id.add_edit_task_cancel);
		mButtonCancel.setOnClickListener(this);
		mButtonSave = (Button) findViewById(R.id.add_edit_task_save);
		mButtonSave.setOnClickListener(this);
		
		mNewTask = new Task();
		mTaskToEdit  = new Task();
		
		// A missing type opens the activity for a new task.
		String inputParametersType = this.getIntent().getStringExtra(KEY_TYPE);
		
		if(TYPE_EDIT.equals(inputParametersType))
		{
			mOperation = TaskOperationType.AETO_EDIT;
			mTaskIdToEdit = this.getIntent().getExtras().getString(KEY_ID);
			mEditTaskName.setTextEx(this.getIntent().getExtras().getString(KEY_NAME));
			mTaskToEdit.setName(this.getIntent().getExtras().getString(KEY_NAME));
		}
		else if(TYPE_IMPORT.equals(inputParametersType))
		{
			mOperation = TaskOperationType.AETO_IMPORT;
			String data = this.getIntent().getExtras().getString(KEY_IMPORT_DATA);
			mOverwriteIfExists = this.getIntent().getExtras().getBoolean(KEY_OVERWRITE_IF_EXISTS);
			
			try
			{
				mTaskToEdit.fromJSON( new JSONObject(data) );
			}
			catch(JSONException ex)
			{
				Log.w(TAG, ex);
			}
		}
		else
		{
			mOperation = TaskOperationType.AETO_NEW;
			mEditTaskName.setCleanOnFirstPress(true);
		}
		
		mIsTaskExecuting = false;
		mIsTextEnteringStarted = false;
		
		// Service setup runs from the timer tick, because the binding may not be ready yet when
		// onCreate finishes.
		startTimer();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Cleared after super.onDestroy; stopping the timer stops the 200 ms handler posts.
		mIsUsed = false;
		
		stopTimer();
	}
	
	/**
	 * Builds the trigger list and fills the name; called once, on the first timer tick after the
	 * service is bound.
	 */
	void initWithService(LightControlService service)
	{
		mElements = new ArrayList<Trigger>();
		
		if(mOperation == TaskOperationType.AETO_EDIT || mOperation == TaskOperationType.AETO_IMPORT)
		{
			if(mOperation == TaskOperationType.AETO_EDIT)
			{
			}
			
			mElements.clear();
			
			mEditTaskName.setTextEx( mTaskToEdit.getName() );
		}
		
		if(mOperation == TaskOperationType.AETO_NEW)
		{
			mEditTaskName.setTextEx( service.getNextPresetName(NEW_TASK_NAME_BASE) );
		}
		
		mListView = (ListView)findViewById(R.id.add_edit_task_list_view);
		// Passes the field mService, which the handler has already checked is not null before
		// calling here.
		mAdapter = new TaskTriggerAdapter(this, mElements, mService);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemLongClickListener(this);
		
		if(mOperation == TaskOperationType.AETO_EDIT || mOperation == TaskOperationType.AETO_IMPORT)
		{
			for(int i = 0; i < mElements.size(); i++)
			{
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
			mService.addActivityIsUsed( AddEditTaskActivity.class.getName() );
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
		// Bound in onResume and unbound in onPause, so mService may be null between those calls or
		// before the connection arrives.
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		mIsUsed = false;
		unbindService(mConnection);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_add_edit_task, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean returnValue;
		
		switch (item.getItemId())
		{
			case android.R.id.home:
				//reset the temp data as it is a cancel action
				if(mService!=null)
				{
					// The up button counts as cancel, so temporary preset data is dropped before
					// finishing.
					mService.deleteTempPreset();
				}
				
				this.finish();
				
				returnValue = true;
				break;
			case R.id.menu_add_edit_task_add_trigger:
				// Falls through on purpose into default, so the superclass also sees this item and
				// supplies the return value.
				addTriggerEntry();
			default:
				returnValue = super.onOptionsItemSelected(item);
		}
		
		return returnValue;
	}
	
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
			}
		}
	};
	
	protected void startTimer()
	{
		stopTimer();
		
		mTimer = new Timer();
		// Ticks start at once and repeat every 200 ms on a timer thread; the handler moves the
		// work onto the UI thread.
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
		// A cancelled Timer cannot be reused, so startTimer always makes a new one.
		if (mTimer != null)
		{
			mTimer.cancel();
		}
	}
	
	private void showLongClickOptionsDialog(final int position)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getText(R.string.select_action_text));

		View dlgView = LayoutInflater.from(this).inflate(R.layout.dialog_ae_task_long_click_action, null);

		final AlertDialog dialog = builder.create();
		
		Button delete = (Button)dlgView.findViewById(R.id.aet_lca_delete);
		delete.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{	
				//TODO: delete the trigger
			}
		});
		
		dialog.setView(dlgView, 0, 0, 0, 0);
		dialog.show();
	}

	void addTriggerEntry()
	{
		//TODO: add a new trigger
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.add_edit_task_icon:
				break;
			case R.id.add_edit_task_execute_icon:
				break;
			case R.id.add_edit_task_cancel:
				this.finish();
				break;
			case R.id.add_edit_task_save:
			{			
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
		// mSelectIconDialog is never assigned here, so this dismiss expects the dialog to have
		// been created elsewhere.
		mTaskIcon.setImageResource(IconManager.getPresetIconByIndex(iconIndex));
		
		mSelectIconDialog.dismiss();
	}
	
	/**
	 * Set input parameters for the activity to create new task
	 * @param intent Intent which is used to start the activity. This Intent is used to set the input parameters 
	 * @param data Not used
	 */
	public static void setInputParametersNew(Intent intent, String data)
	{
		intent.putExtra(KEY_TYPE, TYPE_NEW);
	}
	
	/**
	 * Set input parameters for the activity to edit task
	 * @param intent Intent which is used to start the activity. This Intent is used to set the input parameters
	 * @param id Task id
	 * @param name Name of the task
	 */
	public static Intent setInputParametersEdit(Intent intent, String id, String name)
	{
		intent.putExtra(KEY_TYPE, TYPE_EDIT);
		intent.putExtra(KEY_ID, id);
		intent.putExtra(KEY_NAME, name);
		
		return intent;
	}
	
	/**
	 * Set input parameters for the activity to import task
	 * @param intent Intent which is used to start the activity. This Intent is used to set the input parameters
	 * @param jsonData Task JSON data
	 * @param overwriteIfExists If other task with the same id already exists in the database then overwrite the current or if there is no same task, create new
	 */
	public static void setInputParametersImport(Intent intent, String jsonData, boolean overwriteIfExists)
	{
		intent.putExtra(KEY_TYPE, TYPE_IMPORT);
		intent.putExtra(KEY_IMPORT_DATA, jsonData);
		intent.putExtra(KEY_OVERWRITE_IF_EXISTS, overwriteIfExists);
	}
	
}
