package net.valvaren.lightcontrol.app.bridge;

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
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.valvaren.lib.android.ui.EditTextEx;
import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.lightcontrol.service.events.OnLightUpdate;
import net.valvaren.lightcontrol.settings.LightControlSettings;
import net.valvaren.philips.hue.common.types.HueBulb;
import net.valvaren.supportfunctions.SupportFunctions;

/**
 * SearchForNewLightsActivity
 * 
 * The class implements the feature - "Add new lights/devices to the bridge"
 */
public class SearchForNewLightsActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, OnLightUpdate
{	
	/**
	 * Static so other code can ask through isUsed whether this screen is showing, without holding
	 * an instance. It is true between resume and pause.
	 */
	static boolean mIsUsed = false;
	
	LightControlService mService;
	LightControlSettings mSettings;
	
	String mLastScan = "";
	
	NewLightsAdapter mAdapter;
	Button mButtonSearch;
	Button mButtonDone;
	
	TextView mTextSearching;
	TextView mTextClickToRename;
	
	boolean mSearchInProgress;
	boolean mNewLightsResolved;
	
	ProgressBar mProgressBar;
	ListView mListView;
	
	ArrayList<HueBulb> mElements;
	
	boolean mIsLightOn;
	boolean mLightInitialState;
	int mLightIndexToBlink;
	
	AlertDialog.Builder mEditAlert;
	
	static final String KEY_TEXT_SEARCHING = "key_text_searching";
	static final String KEY_SEARCH_BUTTON_ENABLED = "key_search_button_enabled";
	static final String KEY_LIGHT_INDEX_TO_BLINK = "key_light_index_to_blink";
	
	/**
	 * Timer used for capturing the finishing of the search process
	 */
	Timer mTimer;
	
	public Handler mHandler = new Handler() 
	{
	    public void handleMessage(Message msg) 
	    {
	    	// The first tick after a search starts asks the service to resolve new lights. The
	    	// flag is cleared so the request is sent once; the callback sets it again while the
	    	// bridge still reports "active".
	    	if ((mSearchInProgress == true) && (mService != null))
	    	{
	    		mSearchInProgress = false;
	    		mService.resolveNewLightsAsync();
	    	}
	    	// Set by onNewLightsListResolved when the scan is over; the UI is updated once and the
	    	// flag is cleared.
	    	if ((mNewLightsResolved == true) && (mService != null))
	    	{
	    		mNewLightsResolved = false;
	    		mProgressBar.setVisibility(View.GONE);
	    		mTextSearching.setVisibility(View.GONE);
	    		mButtonSearch.setEnabled(true);
	    		// An empty last scan value is treated as a lost connection: the service tests the
	    		// connection and a toast is shown instead of the scan time.
	    		if ("".equals(mLastScan) == false)
	    		{
	    			mTextSearching.setVisibility(View.VISIBLE);
	    			String lText = getText(R.string.toast_last_scan_completed_at) + mLastScan;
	    			mTextSearching.setText(lText);
	    		}
	    		else
	    		{
	    			mService.testConnection();
	    			Toast lToast = 
		    					Toast.makeText(getBaseContext(), 
		                                getText(R.string.toast_connection_with_server_lost_try_later), 
		                                Toast.LENGTH_LONG);
	    			lToast.show();
	    		}
	    		if (mElements.isEmpty() == false)
	    		{
	    			mTextClickToRename.setVisibility(View.VISIBLE);
	    		}
	    		mListView.invalidateViews();
	    	}
	    	// Index 0 means no light is chosen, so blinking runs only while the rename dialog has
	    	// a light selected. It toggles every 500 ms tick.
	    	if ((mLightIndexToBlink > 0) && (mService != null))
	    	{	    		
	    		blinkLight();
	    	}
	    }
	};
	
	/**
	 * Class for interacting with the main interface of the service.
	 * This is the service that is doing the actual work.
	 */
	private final ServiceConnection mConnection = new ServiceConnection()
	{
	    public void onServiceConnected(ComponentName className, IBinder service)
	    {
	    	// This is called when the connection with the service has been
	        // established, giving us the object we can use to
	        // interact with the service.
	    	mService = ((LightControlService.LightControlServiceBinder)service).getService();
	    	// Registers this activity with the service by class name when the binding is made.
	    	mService.addActivityIsUsed(SearchForNewLightsActivity.class.getName());
	    	
			mService.setOnLightEventListener(SearchForNewLightsActivity.this);
	    }
        
	    public void onServiceDisconnected(ComponentName className)
	    {
	        // This is called when the connection with the service has been
	        // unexpectedly disconnected -- that is, its process crashed.
	    	mService = null;
	    }
	};
	
	/**
	 * Return true if the activity is currently in use
	 */
	public static boolean isUsed()
	{
		return mIsUsed;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {    	
    	// Set before super.onCreate so isUsed is true during the rest of creation.
    	mIsUsed = true;
    	        
    	SupportFunctions.setLightControlActivityTheme(this);
    	
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_search_for_new_lights);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
        	getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        
        mElements = new ArrayList<HueBulb>();
        
        mButtonSearch = (Button)findViewById(R.id.but_find_lights);
        mButtonSearch.setOnClickListener(this);
        
        mButtonDone = (Button)findViewById(R.id.but_find_lights_done);
        mButtonDone.setOnClickListener(this);
        
        mProgressBar = (ProgressBar)findViewById(R.id.progress_bar);
        mTextSearching = (TextView)findViewById(R.id.text_searching);
        mTextClickToRename = (TextView)findViewById(R.id.text_click_on_light_to_rename);
        
        mListView = (ListView)findViewById(R.id.new_lights_list_view);
        mAdapter = new NewLightsAdapter(this, mElements);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        
        mProgressBar.setVisibility(View.GONE);
        mTextSearching.setVisibility(View.GONE);
        mTextClickToRename.setVisibility(View.GONE);
        
        mSearchInProgress = false;
        mNewLightsResolved = false;
        
        mSettings = new LightControlSettings(this);
        
        startTimer();
    }
    
    @Override
    public void onDestroy()
    {
		super.onDestroy();		
		mIsUsed = false;
		
		stopTimer();
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	
    	mIsUsed = true;
    	
    	// Binding in onResume and unbinding in onPause keeps the service only while the screen is
    	// visible; mService is null until onServiceConnected runs, and search does nothing until
    	// then.
    	bindService(new Intent(this, LightControlService.class), mConnection, Context.BIND_AUTO_CREATE);
    }
    
    @Override
    public void onPause()
    {
    	super.onPause();
    	
    	mIsUsed = false;
    	
    	unbindService(mConnection);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	boolean lResult = true;
    	
    	switch (item.getItemId()) 
        {
            case android.R.id.home:
            	finish();
            	break;
                
            // Let the parent method handle all cases we don't handle above.
            default:
        		lResult = super.onOptionsItemSelected(item);
                break;
        }
        
        return lResult;
    }
    
    protected void onSaveInstanceState(Bundle outState)
    {
    	super.onSaveInstanceState(outState);
    	outState.putString(KEY_TEXT_SEARCHING, mTextSearching.getText().toString());
    	// Only the searching text and blink index are saved; the search button state key is
    	// declared but not written here.
    	outState.putInt(KEY_LIGHT_INDEX_TO_BLINK, mLightIndexToBlink);
    }

	/**
	 * Start the timer used for polling the search state
	 */
	protected void startTimer()
	{
		stopTimer();
		
		mTimer = new Timer();
		mTimer.scheduleAtFixedRate(new TimerTask() 
		{
			@Override
			public void run() 
			{
				// The timer thread only posts a message, so all view and state work happens in the
				// handler.
				mHandler.obtainMessage(1).sendToTarget();
			}
		}, 0, 500);
	}

	/**
	 * Stop the timer used for polling the search state
	 */
	protected void stopTimer() 
	{
		if (mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	@Override
	public void onClick(View v) 
	{	
		if ((v.getId() == R.id.but_find_lights) && (mService != null))
    	{
			mButtonSearch.setEnabled(false);
			mProgressBar.setVisibility(View.VISIBLE);
    		mTextSearching.setVisibility(View.VISIBLE);
    		// The flag is set after the request; the handler then polls on its next 500 ms tick.
    		mService.searchForNewLightsAsync();
    		mSearchInProgress = true;
    	}
    	else if (v.getId() == R.id.but_find_lights_done)
    	{
    		finish();
    	}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		showRenameDialog(position);
		// The light's on state is saved so restoreInitialState can put it back when the dialog
		// closes.
		mLightInitialState = mElements.get(position).getOn();
		// Setting a non-zero index starts the blinking in the timer handler.
		mLightIndexToBlink = mElements.get(position).getIndex();
	}

	/**
	 * Get called if the lights should be blinked and do the light blinking
	 */
	void blinkLight()
	{
		if (mSettings.getBlinkLightOnRename() == true)
		{
			mService.setBulbOnAsync(mLightIndexToBlink, mIsLightOn);
			// The state flips each call, so a light is turned on and off on alternate ticks.
			mIsLightOn = !mIsLightOn;
		}
	}
	
	/**
	 * Get called when the dialog is closed and returns back the initial state of the light
	 */
	void restoreInitialState()
	{
		int temp = mLightIndexToBlink;
		// Set to 0 before restoring, so the handler stops blinking and cannot override the
		// restored state.
		mLightIndexToBlink = 0;
		mService.setBulbOnAsync(temp, mLightInitialState);
	}
	
	private void showRenameDialog(final int position)
	{
		mEditAlert = new AlertDialog.Builder(this);
		
		mEditAlert.setTitle(getText(R.string.single_light_list_adapter_rename_dlg_title));
		mEditAlert.setMessage(getText(R.string.single_light_list_adapter_rename_dlg_message));
		
		final EditTextEx input = new EditTextEx(this);
		// The default bulb text is passed to EditTextEx for its own text handling.
		input.setTextManagamentEnabled(true, (String)getText(R.string.philips_hue_bulb_default_text));
		
		input.setText(mElements.get(position).getName());
    	
		LinearLayout.LayoutParams lp  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		input.setLayoutParams(lp);
		mEditAlert.setView(input);
		
		mEditAlert.setPositiveButton(getText(R.string.button_rename_text), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// Restore the initial state of the lights
				restoreInitialState();
				
				String newName = input.getText().toString();
				
				// Set the new name
				mElements.get(position).setName(newName);
				
				// Send it to the service to make the rename
				mService.setBulbNameAsync(mElements.get(position).getIndex(), newName);							
			}
		});
		
		// Cancelling with back or an outside tap also stops blinking and restores the light.
		mEditAlert.setOnCancelListener(new DialogInterface.OnCancelListener() 
		{
            @Override
            public void onCancel(final DialogInterface dialog)
            {
                restoreInitialState();
            }
        });
		
		mEditAlert.setNegativeButton(getText(R.string.button_cancel_text), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{
				// Restore the initial state of the lights
				restoreInitialState();
			}
		});

		mEditAlert.show();
	}
	
	@Override
	public void onLightsListResolved(ArrayList<HueBulb> pElements)
	{
		// Nothing to do here
	}

	@Override
	public void onNewLightsListResolved(ArrayList<HueBulb> pElements, String pLastScan) 
	{		
		// While the bridge reports "active", the scan is still running, so the handler asks again
		// on its next tick.
		if ("active".equalsIgnoreCase(pLastScan) == true)
		{
			// Continue waiting
			mSearchInProgress = true;
		}
		else
		{
			mLastScan = pLastScan;
			// Clearing and refilling keeps the same list object that the adapter holds.
			mElements.clear();
			mElements.addAll(pElements);
			
			mNewLightsResolved = true;
		}
	}

}
