/*
 * Lets the user create, edit or import a timed schedule that sends a PUT command to one bulb or
 * group on the active bridge, and can also store a copy as a template. Callers pick the mode with
 * the static setInputParameters helpers, which put a type string and, depending on the mode, an id
 * and name or import JSON into the intent; onCreate turns these into mOperation. After onResume
 * binds LightControlService, a 200 ms timer posts to mHandler, which runs initWithService once to
 * fill the spinner or load the stored schedule into the form. Date, time, action and target are
 * gathered in mTime, mBody and mElementIndex, and saveSchedule turns them into a HueSchedule that
 * the service adds or edits.
 */
package net.valvaren.lightcontrol.app.schedules;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.valvaren.lib.android.date.DateManager;
import net.valvaren.lib.android.log.SupportLogger;
import net.valvaren.lib.android.ui.EditTextEx;
import net.valvaren.lib.android.ui.dialogfragments.DatePickerFragment;
import net.valvaren.lib.android.ui.dialogfragments.TimePickerFragment;
import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.app.lightselector.LightSelectorActivity;
import net.valvaren.lightcontrol.common.dialogs.SelectIconDialog;
import net.valvaren.lightcontrol.common.types.LcLightState;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.philips.hue.common.types.HueBulb;
import net.valvaren.philips.hue.common.types.HueGroup;
import net.valvaren.philips.hue.common.types.HueSchedule;
import net.valvaren.supportfunctions.SupportFunctions;

import org.json.JSONException;
import org.json.JSONObject;

// Activity class
public class AddEditScheduleActivity extends FragmentActivity implements
	View.OnClickListener, 
	DatePickerDialog.OnDateSetListener,
	TimePickerDialog.OnTimeSetListener,
	DialogPickASchedule.OnScheduleSelected {
	
	//--- Constants and definitions ---
	public enum AddEditScheduleType {
		AEST_INVALID,
		AEST_NEW_SINGLE,
		AEST_NEW_GROUP,
		AEST_EDIT_SINGLE,
		AEST_EDIT_GROUP,
		AEST_IMPORT_SINGLE,
		AEST_IMPORT_GROUP
	};
	/**
	 * Used as the spinner prompt for both the bulb list and the group list, since one spinner
	 * serves both.
	 */
	private static final String SPINNER_SELECT_BULB_STRING = "Select bulb";
	
	/**
	 * The type extra holds the name of a ScheduleOperationType constant, which onCreate compares
	 * by toString and turns back into the constant with valueOf.
	 */
	public static final String KEY_TYPE 				= "key_type";
	public static final String KEY_NAME 				= "key_name";
	public static final String KEY_ID 					= "key_id";
	public static final String KEY_OVERWRITE_IF_EXISTS = "key_overwrite_if_exists";
	public static final String KEY_IMPORT_DATA 		= "key_import_data";
	public static final String KEY_RESULT_DATA 		= "key_result_data";	
	/**
	 * Field names written into the schedule body by buildScheduleAction.
	 */
	public static final String KEY_ON					= "on";
	public static final String KEY_BRI					= "bri";
	public static final String KEY_HUE					= "hue";
	public static final String KEY_SAT					= "sat";
	public static final String KEY_CT					= "ct";

	//--- Private members ---
	public static final String TAG 							= AddEditScheduleActivity.class.getSimpleName();
	/**
	 * Request code for the light selector; onActivityResult only acts on results carrying this
	 * code.
	 */
	public static final int NEW_LIGHT_STATE_ACTIVITY		= 0x22;
	/**
	 * Command body the schedule will send. It starts as an empty object and is replaced by
	 * setLightStateSelected, either built from a chosen light state or taken as is from a loaded
	 * schedule.
	 */
	JSONObject mBody;
    /**
     * Set by mHandler the first time it sees a bound service, so initWithService runs only once
     * for this activity instance even though the timer keeps ticking.
     */
    boolean mInitialized 									= false;
    ScheduleOperationType mOperation;
    /**
     * Created once in onCreate and filled by saveSchedule before it is handed to the service.
     */
    HueSchedule mNewSchedule;
    boolean mOverwriteIfExists;
    /**
     * Source schedule for edit and import: parsed from the import JSON in onCreate, or found by id
     * in initWithService. saveSchedule takes its address for every mode except new bulb and new
     * group.
     */
    HueSchedule mScheduleToEdit;
    /**
     * Local time at which the schedule fires, shown on the date and time buttons and converted to
     * UTC only when saving.
     */
    Date mTime;
    /**
     * Passed to setSelection each time the spinner is refilled; it is set to -1 in onCreate and
     * not changed elsewhere in this class.
     */
    int mSelectedBulb;
    Button mButtonSelectAction;
    Button mButtonSelectDate;
    Button mButtonSelectTime;
    Button mButtonSave;
    Button mButtonCancel;
    CheckBox mChechBoxSaveAsTemplate;
    /**
     * Id from the intent in edit mode, matched against the service's schedules and reused as the
     * id when saving.
     */
    String mScheduleIdToEdit						= "";
    EditTextEx mEditName;
    EditText mEditDescription;
    TextView mTypeText;
    /**
     * Static, so it is shared by every instance: true after onCreate or onResume, false after
     * onPause or onDestroy, and read through isUsed.
     */
    static boolean mIsUsed				= false;
    DatePickerFragment mDatePickerDialog;
    TimePickerFragment mTimePickerDialog;
    SelectIconDialog mSelectIconDialog;
    ArrayList<HueBulb> mBulbs;
    ArrayList<HueGroup> mGroups;
    Spinner mSpinnerSelectBulb;
    /**
     * Bridge index of the bulb or group chosen in the spinner, used by saveSchedule to build the
     * address for new schedules.
     */
    int mElementIndex;
    boolean mIsTextEnteringStarted;
    /**
     * Null until a light state comes back from the light selector.
     */
    LcLightState mLightState;
    
  	// Timer for data refresh
  	Timer mTimer;
  	
  	// Handler for messages - GUI
  	public Handler mHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
    	  // The timer starts in onCreate, but mService is only set after the binding started in
    	  // onResume connects, so ticks before that do nothing; the flag is set before the call so
    	  // later ticks cannot load the form again and overwrite the user's edits.
    	  if ((mInitialized == false) && (null != mService)) {
    		  mInitialized = true;
    		  initWithService (mService);
    	  }
      }
	};
  	
	//--- Service connection ---
	LightControlService mService;
	/**
	 * Bound in onResume and unbound in onPause; the service object stored here is what mHandler
	 * waits for before initialization.
	 */
	private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // This is called when the connection with the service has been established,
            // getService returns the LightControlService object that is needed to call functions.
            mService = ((LightControlService.LightControlServiceBinder)service).getService();
            // Reports this activity's class name to the service as soon as the connection exists.
            mService.addActivityIsUsed(AddEditScheduleActivity.class.getName());
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been unexpectedly disconnected -- that is, its process crashed.
            // Because it is running in our same process, we should never see this happen.
        	mService = null;
        }
    };
	
	/**
	 * Lets other code check whether an instance of this activity is currently in use, without
	 * holding a reference to it.
	 */
	public static boolean isUsed() {
		return mIsUsed;
	}
	
	//--- Callbacks ---
	// Activity creation
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so that the inflated views
		// pick it up.
		SupportFunctions.setLightControlActivityTheme(this);
		super.onCreate(savedInstanceState);
		mIsUsed		= true;
		setContentView(R.layout.activity_add_edit_schedule);
		
        // Enable back action on the action bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActionBar().setDisplayHomeAsUpEnabled(true);            
        }		
		
		// Initialisation
		mBody		= new JSONObject();
        mSelectedBulb = -1;
		mNewSchedule = new HueSchedule();
		mScheduleToEdit = new HueSchedule();
		mTime = new Date();

    	// Extract references to controls
      	mEditName = (EditTextEx)findViewById(R.id.add_edit_schedule_name_edit);
      	mEditName.setTextManagamentEnabled(true, getText(R.string.fragment_schedules_rename_dlg_default_name).toString());
      	
      	mEditDescription = (EditText)findViewById(R.id.add_edit_schedule_description_edit);
      	mTypeText = (TextView)findViewById(R.id.add_edit_schedule_bulb_text);
      	mSpinnerSelectBulb = (Spinner)findViewById(R.id.add_edit_schedule_select_bulb_spinner);
      	// The listener maps a spinner position back to the bridge index of the chosen bulb or
      	// group.
      	mSpinnerSelectBulb.setOnItemSelectedListener(new OnElementSelectedListener());
      	mButtonSelectAction = (Button)findViewById(R.id.add_edit_schedule_select_action_button);
      	mButtonSelectAction.setOnClickListener(this);
      	mButtonSelectDate = (Button)findViewById(R.id.add_edit_schedule_select_date_button);
      	mButtonSelectDate.setOnClickListener(this);
      	mButtonSelectTime = (Button)findViewById(R.id.add_edit_schedule_select_time_button);
      	mButtonSelectTime.setOnClickListener(this);
      	mChechBoxSaveAsTemplate = (CheckBox)findViewById(R.id.add_edit_schedule_cb_save_as_template);
      	mButtonSave = (Button)findViewById(R.id.add_edit_schedule_save);
      	mButtonSave.setOnClickListener(this);
      	mButtonCancel = (Button)findViewById(R.id.add_edit_schedule_cancel);
      	mButtonCancel.setOnClickListener(this);
      	
      	// Parse the input
      	String type = getIntent().getExtras().getString(KEY_TYPE);
      	mOperation = ScheduleOperationType.AESO_INVALID;
      	if (ScheduleOperationType.AESO_EDIT_BULB.toString().equals(type) || ScheduleOperationType.AESO_EDIT_GROUP.toString().equals(type)) {
      		// valueOf cannot throw here, because type has already been found equal to one of the
      		// two constant names.
      		mOperation = ScheduleOperationType.valueOf(type);
      		mScheduleIdToEdit = getIntent().getExtras().getString(KEY_ID);
      		// The name from the intent is shown right away; initWithService replaces it once the
      		// full schedule has been found in the service.
      		mEditName.setTextEx(getIntent().getExtras().getString(KEY_NAME));
      	} else
      	if (ScheduleOperationType.AESO_IMPORT_BULB.toString().equals(type) || ScheduleOperationType.AESO_IMPORT_GROUP.toString().equals(type)) {
      		mOperation = ScheduleOperationType.valueOf(type);
      		String data = getIntent().getExtras().getString(KEY_IMPORT_DATA);
      		mOverwriteIfExists = getIntent().getExtras().getBoolean(KEY_OVERWRITE_IF_EXISTS);
      		// If the import data cannot be parsed, the warning is logged and mScheduleToEdit keeps
      		// whatever fromJSON had set before the failure.
      		try {
	      		mScheduleToEdit.fromJSON(new JSONObject(data));
      		} catch (JSONException ex) {
      			// Log this
      			SupportLogger.w(TAG, ex);
      		}
      	} else
      	if (ScheduleOperationType.AESO_NEW_BULB.toString().equals(type)) {
      		mOperation = ScheduleOperationType.AESO_NEW_BULB;
      		// New schedules start with a default name that is cleared on the first press;
      		// onScheduleSelected turns this off for loaded schedules.
      		mEditName.setCleanOnFirstPress(true);
      	} else
      	if (ScheduleOperationType.AESO_NEW_GROUP.toString().equals(type)) {
      		mOperation = ScheduleOperationType.AESO_NEW_GROUP;
      		// Only the group mode changes this label; the bulb modes keep the label from the
      		// layout.
      		mTypeText.setText(getText(R.string.group_text));
      		mEditName.setCleanOnFirstPress(true);
      	}
      	
      	mIsTextEnteringStarted = false;
        mBulbs = new ArrayList<HueBulb>();
        mGroups = new ArrayList<HueGroup>();
        mLightState = null;
		
    	// Start the timer
    	startTimer();

	}
	
	// Activity destruction
	@Override
	public void onDestroy() {
		super.onDestroy();
		mIsUsed		= false;
		stopTimer();
	}	

	// Menu creation
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_add_edit_schedule, menu);
		return true;
	}

	// Menu handling
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()){		    

		case android.R.id.home:
			finish();
			break;
			
        // Lets the user prefill the form from a stored schedule, showing groups or bulbs to match
        // the current mode; the pick comes back through onScheduleSelected.
        case R.id.menu_add_edit_schedule_template:
    		boolean useGroups = false;
    		switch (mOperation) {
    		case AESO_NEW_GROUP:
    		case AESO_EDIT_GROUP:
    		case AESO_IMPORT_GROUP:
    			useGroups = true;
    			break;
    		}
        	DialogPickASchedule dialog = new DialogPickASchedule(this, mService, this, useGroups);
        	dialog.show();
        	// Falls through to the default handling

		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	// Activity initialization
	void initWithService(LightControlService service) {
		// Only the new-bulb and new-group cases fill the spinner; an edited or imported schedule
		// keeps its own target.
		switch (mOperation) {
		// The group list comes from the service sorted by name, and the spinner shows it in that
		// same order.
		case AESO_NEW_GROUP:
			// Groups
    		mGroups = mService.getGroupsInArrayListSortedByName(false);
    		addGroupsOnSpinner();
			break;
			
		case AESO_EDIT_GROUP:
		case AESO_EDIT_BULB:
			// Every schedule from the service is checked against the id; each match becomes the
			// source and fills the form, so if several share the id the last one wins. With no
			// match the form keeps the intent name and its defaults.
			for (HueSchedule schedule : mService.getAllSchedulesArrayList()) {
				if (schedule.getId().equals(mScheduleIdToEdit)) {
					mScheduleToEdit = schedule;
					onScheduleSelected(schedule);
				}
			}
			break;
			
		case AESO_IMPORT_GROUP:
		case AESO_IMPORT_BULB:
			// Fills the form from the schedule parsed in onCreate; if parsing failed, it holds
			// whatever fromJSON had set.
			onScheduleSelected(mScheduleToEdit);
			break;
			
		case AESO_NEW_BULB:
    		// Bulbs
    		mBulbs = mService.getBulbsInArrayListSortedByName(false);
    		addBulbsOnSpinner();
    		// Unlike the group case, the bulb case also resets the name field to the default
    		// schedule name.
    		mEditName.setTextEx(getText(R.string.fragment_schedules_rename_dlg_default_name).toString());
			break;
			
		default:
			break;
		}
	}

	// Resume activity
	@Override
	protected void onResume () {
		super.onResume();
		// The flag is set again here because onPause clears it when the activity leaves the
		// foreground.
		mIsUsed		= true;
    	// Bind to the service
    	bindService(new Intent(this, LightControlService.class), mConnection, Context.BIND_AUTO_CREATE);
	}
	
	// Pause activity
	@Override
	protected void onPause () {
		super.onPause();
		// Cleared together with the unbinding so that isUsed reports false while the activity is
		// in the background.
		mIsUsed		= false;
    	// Unbind from the service
    	unbindService(mConnection);
	}	
	
	// Start timer
	protected void startTimer() {
	    // First, stop the timer if already exists
	    stopTimer();
	    // Create the timer
	    mTimer = new Timer();
	    // Initialise the timer
	    mTimer.scheduleAtFixedRate(
	            new TimerTask(){
	                // Runs on the timer's own thread, so it only posts a message; handleMessage
	                // then runs on the thread whose looper the handler took when the activity was
	                // constructed, which is where the views may be touched.
	                public void run() {
	                	AddEditScheduleActivity.this.mHandler.obtainMessage(1).sendToTarget();
	                }
	                },
	                0,      // Initial delay
	                200);                 // Interval between two timers activity
	}

	// Cancel timer
	protected void stopTimer() {
		// Guards the first call from startTimer, before any timer has been created.
		if (null != mTimer) {
			mTimer.cancel();
		}
	}
	
	// Add trigger entry
	void addTriggerEntry () {
		
	}

	//--- Activity interface functions ---
	// Set input parameters for adding a new bulb schedule
	public static void setInputParametersNewBulb(Intent intent) {
		intent.putExtra(KEY_TYPE, ScheduleOperationType.AESO_NEW_BULB.toString());
	}
	
	/**
	 * Edit mode needs the id to find the schedule in the service and the name to show before it is
	 * loaded; the intent is returned so the call can be chained.
	 */
	public static Intent setInputParametersEditBulb(Intent intent, String id, String name) {
		intent.putExtra(KEY_TYPE, ScheduleOperationType.AESO_EDIT_BULB.toString());
		intent.putExtra(KEY_ID, id);
		intent.putExtra(KEY_NAME, name);
		return intent;
	}
	
	/**
	 * The import data is a schedule as a JSON string, parsed in onCreate with
	 * HueSchedule.fromJSON; the overwrite flag is read there too.
	 */
	public static void setInputParametersImportBulb(Intent intent, String data, boolean overwriteIfExists) {
		intent.putExtra(KEY_TYPE, ScheduleOperationType.AESO_IMPORT_BULB.toString());
		intent.putExtra(KEY_IMPORT_DATA, data);
		intent.putExtra(KEY_OVERWRITE_IF_EXISTS, overwriteIfExists);
	}	

	// Set input parameters for adding a new group schedule
	public static void setInputParametersNewGroup(Intent intent) {
		intent.putExtra(KEY_TYPE, ScheduleOperationType.AESO_NEW_GROUP.toString());
	}
	
	/**
	 * Same as the bulb variant, but the type makes onCreate and initWithService treat the target
	 * as a group.
	 */
	public static Intent setInputParametersEditGroup(Intent intent, String id, String name) {
		intent.putExtra(KEY_TYPE, ScheduleOperationType.AESO_EDIT_GROUP.toString());
		intent.putExtra(KEY_ID, id);
		intent.putExtra(KEY_NAME, name);
		return intent;
	}
	
	public static void setInputParametersImportGroup(Intent intent, String data, boolean overwriteIfExists) {
		intent.putExtra(KEY_TYPE, ScheduleOperationType.AESO_IMPORT_GROUP.toString());
		intent.putExtra(KEY_IMPORT_DATA, data);
		intent.putExtra(KEY_OVERWRITE_IF_EXISTS, overwriteIfExists);
	}	

	// Get the result
	public static HueSchedule getResult(Intent intent) {
		// Reads the KEY_RESULT_DATA extra as schedule JSON; an empty string or a parse error gives
		// null rather than a half-filled schedule.
		HueSchedule result = new HueSchedule();
		String data = intent.getExtras().getString(KEY_RESULT_DATA);
		if ("".equals(data)) {
			result = null;
		} else {
			try {
				result.fromJSON(new JSONObject(data));
			} catch (JSONException ex) {
				SupportLogger.w(TAG, ex);
				result = null;
			}
		}
		return result;
	}	
	
	/**
	 * Fills the spinner with bulb names in mBulbs order, so a spinner position is also the index
	 * into mBulbs used by OnElementSelectedListener.
	 */
	public void addBulbsOnSpinner() {
        List<String> list = new ArrayList<String>();
        // The spinner shows only names. The listener maps the chosen position back to the element.
        for (HueBulb b : mBulbs.toArray(new HueBulb[0])) {
        	list.add(b.getName());
        }       
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerSelectBulb.setAdapter(dataAdapter);
        mSpinnerSelectBulb.setPrompt(SPINNER_SELECT_BULB_STRING);
        mSpinnerSelectBulb.setSelection(mSelectedBulb);
	}

	/**
	 * Same as addBulbsOnSpinner for groups, using the same spinner and prompt, so a position
	 * indexes mGroups.
	 */
	public void addGroupsOnSpinner() {
        List<String> list = new ArrayList<String>();
        for (HueGroup g : mGroups.toArray(new HueGroup[0])) {
        	list.add(g.getName());
        } 
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerSelectBulb.setAdapter(dataAdapter);
        mSpinnerSelectBulb.setPrompt(SPINNER_SELECT_BULB_STRING);
        mSpinnerSelectBulb.setSelection(mSelectedBulb);
	}	
	
	// Buttons actions
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.add_edit_schedule_select_action_button:
			{
				// Opens the light selector for a schedule action; its result comes back to
				// onActivityResult under NEW_LIGHT_STATE_ACTIVITY.
				Intent ls = LightSelectorActivity.setInputParametersSchedule(
						new Intent(AddEditScheduleActivity.this, LightSelectorActivity.class), "element_light", 0);
		      	startActivityForResult(ls, NEW_LIGHT_STATE_ACTIVITY);
			}
			break;

		case R.id.add_edit_schedule_select_date_button:
            // Both pickers start from mTime and report back to onDateSet and onTimeSet on this
            // activity.
            mDatePickerDialog = new DatePickerFragment(this, mTime);
            mDatePickerDialog.show(getSupportFragmentManager(), getText(R.string.activity_add_edit_schedule_select_date_text).toString());
			break;

		case R.id.add_edit_schedule_select_time_button:
			mTimePickerDialog = new TimePickerFragment(this, mTime);
			mTimePickerDialog.show(getSupportFragmentManager(), getText(R.string.activity_add_edit_schedule_select_time_text).toString());
			break;

		case R.id.add_edit_schedule_cancel:
			finish();
			break;

		case R.id.add_edit_schedule_save:
			// Do the new schedule settings
			saveSchedule();
			// The activity closes right after saveSchedule has passed the schedule to the service.
			finish();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Rebuilds mBody from the chosen light state; a null state leaves the previous body and button
	 * text unchanged.
	 */
	void setLightStateSelected (LcLightState lightState) {
		mLightState = lightState;
		if (null != mLightState) {
			mButtonSelectAction.setText(getText(R.string.activity_add_edit_schedule_action_selected_text));
			mBody = buildScheduleAction(mLightState);
		}
	}
	
	/**
	 * Used when a whole schedule is loaded: its stored body is taken directly, without going
	 * through LcLightState.
	 */
	void setLightStateSelected (JSONObject lightState) {
		mButtonSelectAction.setText(getText(R.string.activity_add_edit_schedule_action_selected_text));
		mBody = lightState;
	}
	
	// Activity results
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		// Cancelled and any other non-OK results both return early, so only RESULT_OK reaches the
		// switch below.
		if (RESULT_CANCELED == resultCode) {
			return;
		}
		if (RESULT_OK != resultCode) {
			return;
		}
		switch (requestCode) {
		case NEW_LIGHT_STATE_ACTIVITY:
	      	if (resultCode == RESULT_OK) {
	      		setLightStateSelected (LightSelectorActivity.getResultLightState(data));
	      	} 
			break;
			
		default:
			break;
		}
	}
	
    //--- Date and time callbacks ---
    public String getMonth(int month) {
        // month is zero-based, as from Calendar.MONTH, and is mapped to the full month name in the
        // default locale; in English, 0 gives January.
        return new DateFormatSymbols().getMonths()[month];
     }
    
    void setDateButton (Calendar c) {
        // The year is padded to four digits and the day to two, so year 7, month 0, day 5 shows as
        // 0007 January 05 in English.
        String date = String.format("%04d %s %02d", c.get(Calendar.YEAR), getMonth(c.get(Calendar.MONTH)), c.get(Calendar.DAY_OF_MONTH));
        mButtonSelectDate.setText(date);
    }
    
    void setTimeButton(Calendar c) {
        // The clock is 24-hour, and onTimeSet zeroes the seconds, so a pick of 9:05 PM shows as
        // 21:05:00.
        String time = String.format("%02d:%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
        mButtonSelectTime.setText(time);    	
    }
    
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Calendar c = Calendar.getInstance();
		c.setTime(mTime);
		// The calendar starts from mTime, so only the date changes and the hour and minute already
		// chosen are kept.
		c.set(year, monthOfYear, dayOfMonth);
		mTime = c.getTime();
		setDateButton(c);
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		Calendar c = Calendar.getInstance();
		c.setTime(mTime);
		// The date part of mTime is kept; seconds are set to 0 so the saved time falls on the
		// chosen minute.
		c.set(Calendar.HOUR_OF_DAY, hourOfDay);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		mTime = c.getTime();
		setTimeButton(c);
	}
	
	void saveSchedule() {
		// The name and description always come from the form fields, even in edit and import
		// modes.
		mNewSchedule.setName(mEditName.getText().toString());
		mNewSchedule.setDescription(mEditDescription.getText().toString());
		String address = "";
		switch (mOperation) {
		case AESO_NEW_GROUP:
			// The schedule's command targets the group action or the light state of the active
			// bridge user, using the index of the selected element. An edited or imported
			// schedule keeps its own address.
			address = String.format("/api/%s/groups/%d/action", mService.getActiveBridgeUsername(), mElementIndex); 
			break;
		case AESO_NEW_BULB:
			// For example, a bulb with index 3 gives /api/USER/lights/3/state, where USER is the
			// active bridge username.
			address = String.format("/api/%s/lights/%d/state", mService.getActiveBridgeUsername(), mElementIndex); 
			break;
		default:
			address = mScheduleToEdit.getAddress();
			break;
		}
		mNewSchedule.setAddress(address);
		// Every schedule built here sends a PUT with mBody to the address, so running it sets the
		// target's state.
		mNewSchedule.setMethod("PUT");
		mNewSchedule.setBody(mBody);
				
		// Save as UTC
		mNewSchedule.setTime(DateManager.convertLocalToUtc(mTime));
		// Only the edit modes update an existing entry; new, import and invalid modes all go
		// through addSchedule.
		if (ScheduleOperationType.AESO_EDIT_BULB == mOperation || ScheduleOperationType.AESO_EDIT_GROUP == mOperation) {
			// The edited schedule is changed on the bridge under its own id
			mNewSchedule.setId(mScheduleIdToEdit);
			mService.editSchedule(mNewSchedule);
		} else {
			mService.addSchedule(mNewSchedule);
		}
		if (mChechBoxSaveAsTemplate.isChecked())
		{
			// The template is built by a JSON round trip of the schedule just saved, so it carries
			// the same name, address, body and UTC time.
			HueSchedule template = new HueSchedule();
			template.fromJSON(mNewSchedule.toJSON());
			mService.addScheduleTemplate(template);
		}
	}
	
	/**
	 * A null state gives an empty object. forceOn writes on true, the type adds hue and sat, ct,
	 * or on, and brightness -1 means it is left out. For example, a color temperature state with
	 * forceOn, ct 300 and brightness 200 gives on true, ct 300 and bri 200.
	 */
	public JSONObject buildScheduleAction (LcLightState lightState) {
		JSONObject body;
		if (null == lightState) {
			body = new JSONObject();
		} else {
			body = new JSONObject();
			LcLightState.Type t = lightState.getType();
			// Generic settings
			if (lightState.getForceOn() == true) {
				try {
					body.put(KEY_ON, true);
				} catch (JSONException ex) {
					SupportLogger.w(TAG, ex);
				}
			}
			switch (t) {
			case LS_COLOR:
				// The color is split into hue and saturation by SupportFunctions before it is
				// written to the body.
				int hue = SupportFunctions.getHueFromColor(lightState.getColor());
				int sat = SupportFunctions.getSatFromColor(lightState.getColor());
				try {
					body.put(KEY_HUE, hue);
					body.put(KEY_SAT, sat);
				} catch (JSONException ex) {
					SupportLogger.w(TAG, ex);
				}
				break;
			case LS_COLOR_TEMPERATURE:
				try {
					body.put(KEY_CT, lightState.getCt());
				} catch (JSONException ex) {
					SupportLogger.w(TAG, ex);
				}
				break;
			case LS_ON_OFF:
				try {
					// For an on/off state this value replaces the on true that forceOn may already
					// have written.
					body.put(KEY_ON, lightState.isOn());
				} catch (JSONException ex) {
					SupportLogger.w(TAG, ex);
				}
				break;
			default:
				break;
			}
			
			int brightness = lightState.getBrightness();
			// -1 means no brightness was chosen, so the body leaves bri out.
			if (brightness != -1) {
				try {
					body.put(KEY_BRI, brightness);
				} catch (JSONException ex) {
					SupportLogger.w(TAG, ex);
		    	}
			}	
		}
		return body;
	}
	
	/**
	 * Turns a spinner position into the bridge index of the element at that position, relying on
	 * the spinner having been filled from mBulbs or mGroups in the same order.
	 */
	public class OnElementSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// Other operations leave the index at -1.
			mElementIndex = -1;
			switch (mOperation) {
			case AESO_NEW_GROUP:
			case AESO_EDIT_GROUP:
			case AESO_IMPORT_GROUP:
				mElementIndex = mGroups.get(pos).getIndex();
				break;
				
			case AESO_NEW_BULB:
			case AESO_EDIT_BULB:
			case AESO_IMPORT_BULB:
				mElementIndex = mBulbs.get(pos).getIndex();
				break;
			default:
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	/**
	 * Called by the template dialog and by initWithService for edit and import; it fills every
	 * form field from the schedule and sets the action body directly.
	 */
	@Override
	public void onScheduleSelected(HueSchedule schedule) {
		// 1. Name
		mEditName.setCleanOnFirstPress(false);
		// Clean-on-first-press was turned off just above so a loaded name is not erased when the
		// user taps the field.
		mEditName.setText(schedule.getName());
		// 2. Description
		mEditDescription.setText(schedule.getDescription());
		// 3. Time [local] and date
		mTime = DateManager.convertUtcToLocal(schedule.getTime());
        Calendar c = Calendar.getInstance();
		c.setTime(mTime);
		Calendar today = Calendar.getInstance();
		today.setTime(new Date());
		int todayYear = today.get(Calendar.YEAR);
		int todayMonth = today.get(Calendar.MONTH);
		int todayDayOfMonth = today.get(Calendar.DAY_OF_MONTH);		
		// The full instant is compared. If it is past, the date becomes today with the same time
		// of day; if that is still past, it becomes tomorrow. For example, 08:00 three days ago
		// opened at 10:00 becomes tomorrow 08:00, and opened at 07:00 becomes today 08:00.
		int res = c.compareTo(today);
		if (res < 0) {
			//  The calendar time is in the past. Set the current date and avoid the past.
			c.set(Calendar.YEAR, todayYear);
			c.set(Calendar.MONTH, todayMonth);
			c.set(Calendar.DAY_OF_MONTH, todayDayOfMonth);
			// Check if the time was older then today
			if (c.compareTo(today) < 0) {
				// The time is in the past. Select the next day.
				int yearSelected = c.get(Calendar.YEAR);
				int monthSelected = c.get(Calendar.MONTH);
				int dayOfMonthSelected = c.get(Calendar.DAY_OF_MONTH);
				// Rollover is done by hand: past the month's last day the day becomes 1 of the
				// next month, and past month 11 the month becomes 0 of the next year, so day 31 of
				// December moves to January 1 of the next year.
				int monthMaxDays = c.getActualMaximum(Calendar.DAY_OF_MONTH);
				dayOfMonthSelected++;
				c.set(Calendar.DAY_OF_MONTH, dayOfMonthSelected);
				if (dayOfMonthSelected > monthMaxDays) {
					// The day will be forced to the first of the next month
					dayOfMonthSelected = 1;
					c.set(Calendar.DAY_OF_MONTH, dayOfMonthSelected);
					// Increase the month
					monthSelected++;
					c.set(Calendar.MONTH, monthSelected);
					// Check if we need to increase the year
					if (monthSelected > 11) {
						monthSelected = 0;
						c.set(Calendar.MONTH, monthSelected);
						// Increase the year
						yearSelected++;
						c.set(Calendar.YEAR, yearSelected);
					}
				}
			}
		}
		// The adjusted date is written back so the buttons and a later save use the future time,
		// not the stored one.
		mTime = c.getTime();
        setDateButton(c);
        setTimeButton(c);
        // 4. Action [body]
        setLightStateSelected(schedule.getBody());
        // 5. Save as template (reset to false)
        mChechBoxSaveAsTemplate.setChecked(false);
	}
	
}
