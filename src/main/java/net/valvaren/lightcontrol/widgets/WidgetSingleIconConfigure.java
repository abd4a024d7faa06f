/*
 * Widget setup screen that lists the stored presets. The service is bound in onResume and unbound
 * in onPause, while a timer started in onCreate posts a message every 200 ms to a handler on the
 * UI thread; the first message that finds the service connected fills the list through
 * connectedInit. The select button returns RESULT_OK with the widget id read from the launching
 * intent.
 */
package net.valvaren.lightcontrol.widgets;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.app.presets.PresetAdapter;
import net.valvaren.lightcontrol.common.types.LcPreset;
import net.valvaren.lightcontrol.service.LightControlService;

public class WidgetSingleIconConfigure extends Activity
						implements OnClickListener,
							OnItemClickListener {

	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
	ListView mListView;
	PresetAdapter mAdapter;
	Button mButtonDone;
	ArrayList<LcPreset> mElements;
	LightControlService mService;
	
	Timer mTimer;
	/**
	 * Set once the list has been filled, so later timer ticks do nothing.
	 */
	boolean mIsInitialized;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_widget_single_icon_configure);
		
		mListView = (ListView) findViewById(R.id.aw_single_icon_conf_list_view);
		mButtonDone = (Button) findViewById(R.id.aw_single_icon_conf_but_select);
		
		mButtonDone.setOnClickListener(this);
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		
		// Wait for the service connection
		mIsInitialized = false;
		startTimer();
	}
	
	/**
	 * Needs mService set; puts the service's presets into a new list owned by this activity, then
	 * attaches the adapter and the item listener.
	 */
	void connectedInit() {
		
		// Create adapter for presets
		mElements = new ArrayList<LcPreset>();
		mElements.clear();
		mElements.addAll(mService.getPresets());
		mAdapter = new PresetAdapter(this, mElements, mService);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.invalidateViews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Cancels the polling timer so no more messages are posted once the activity is gone.
		stopTimer();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		Intent serviceIntent = new Intent(this, LightControlService.class);
		// BIND_AUTO_CREATE starts the service if it is not running; the binder arrives later in
		// onServiceConnected, which the timer polls for.
		bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Stop listening from service
		unbindService(mConnection);
	}

	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		if (R.id.aw_single_icon_conf_but_select == id) {
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.mAppWidgetId);
			setResult(RESULT_OK, resultValue);
			finish();
		}
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so messages are handled there
	 * and connectedInit can touch the views; the message code is not checked.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			if (!mIsInitialized && 
					mService != null) {
				mIsInitialized = true;
				connectedInit();
			}
		}
	};
	
	/*
	 * Manage timer
	 */
	protected void startTimer() {
		// First cancel the previous timer
		stopTimer();
		
		// Create and start
		mTimer = new Timer();
		// Runs immediately and then every 200 ms on the timer's own thread, which only posts a
		// message and leaves view work to the handler.
		mTimer.scheduleAtFixedRate(new TimerTask() {
			
			public void run() {
				
				mHandler.obtainMessage(1).sendToTarget();
			}
		}, 0, 200);
	}
	
	protected void stopTimer() {
		
		// The null check lets stopTimer run more than once, and startTimer calls it first so at
		// most one timer runs.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	/*
	 * Private service connection object
	 */
	private final ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Cast the IBinder and get the service instance
            LightControlService.LightControlServiceBinder binder = 
            			(LightControlService.LightControlServiceBinder) service;
            // Called on the main thread; the next timer tick then sees mService and runs
            // connectedInit.
            mService = binder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
	    }
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

}
