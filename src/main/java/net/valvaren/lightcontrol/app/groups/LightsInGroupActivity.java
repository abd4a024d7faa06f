/*
 * Shows the lights of one group, whose bridge index comes from the "group" extra. The activity
 * binds LightControlService in onResume and unbinds it in onPause, and registers for light array
 * updates while bound. Service and dialog callbacks only set flags. A 200 ms timer posts a message
 * to mHandler on the main thread, and the handler reloads mElements from the service and redraws
 * the list. Buttons send all-on and all-off commands for the group, and the menu opens
 * GroupLightsDialog.
 */
package net.valvaren.lightcontrol.app.groups;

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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.app.SingleLightListAdapter;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.lightcontrol.service.events.OnLightArrayUpdate;
import net.valvaren.philips.hue.common.types.HueBulb;
import net.valvaren.philips.hue.common.types.HueGroup;
import net.valvaren.supportfunctions.SupportFunctions;

public class LightsInGroupActivity extends Activity implements View.OnClickListener, OnLightArrayUpdate,
		GroupLightsDialog.OnGroupLightsChanged {

	/**
	 * Static, so other code can use isUsed() to check whether this screen is currently shown. It
	 * is set in onCreate and onResume and cleared in onPause and onDestroy.
	 */
	static boolean mIsUsed;

	public static boolean isUsed() {
		return mIsUsed;
	}

	SingleLightListAdapter mAdapter;
	ArrayList<HueBulb> mElements;
	ListView mListView;
	LightControlService mService;
	int mGroupIndex;

	Button mButtonAllOn;
	Button mButtonAllOff;
	Timer mTimer;

	boolean mLoadLights = false;
	boolean mUpdateView = false;

	/**
	 * The handler is created with the activity, so it runs on the main thread, where the list can
	 * be changed safely.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mLoadLights) {
				mLoadLights = false;
				// loadLights dereferences mService. mLoadLights is only set after the service has
				// connected, by its light array updates, or after a dialog that needed the service.
				loadLights();
				mListView.invalidateViews();
			}

			// The flag is cleared before the reload, so a flag raised during the load is kept for
			// the next tick.
			if (mAdapter.needUpdate()) {
				mAdapter.clearUpdateFlag();
				loadLights();
				mListView.invalidateViews();
			}

			if (mUpdateView) {
				mUpdateView = false;
				mListView.invalidateViews();
			}
		}
	};

	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			LightControlService.LightControlServiceBinder binder = (LightControlService.LightControlServiceBinder) service;
			mService = binder.getService();
			mService.addActivityIsUsed(LightsInGroupActivity.class.getName());
			mService.setOnLightArrayUpdated(LightsInGroupActivity.this);
			// The first load waits for the next handler tick.
			mLoadLights = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SupportFunctions.setLightControlActivityTheme(this);
		super.onCreate(savedInstanceState);
		mIsUsed = true;
		setContentView(R.layout.activity_lights_in_group);

		// get input info
		mGroupIndex = getIntent().getExtras().getInt("group");

		// The action bar exists only from Honeycomb on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		mButtonAllOn = (Button) findViewById(R.id.lights_in_group_but_all_on);
		mButtonAllOn.setOnClickListener(this);
		mButtonAllOff = (Button) findViewById(R.id.lights_in_group_but_all_off);
		mButtonAllOff.setOnClickListener(this);

		mElements = new ArrayList<HueBulb>();

		mListView = (ListView) findViewById(R.id.lights_in_group_list_view);
		// The adapter holds mElements itself, so loadLights refills that same list in place and
		// never replaces it.
		mAdapter = new SingleLightListAdapter(this, mElements);
		mListView.setAdapter(mAdapter);

		// The timer runs from onCreate to onDestroy, including while the activity is paused and
		// unbound.
		startTimer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mIsUsed = false;
		stopTimer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsUsed = true;
		Intent intent = new Intent(this, LightControlService.class);
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsUsed = false;
		// The light array listener is removed before unbinding, so the service stops calling back
		// into a paused activity.
		if (mService != null) {
			mService.removeOnLightArrayUpdated(this);
		}
		unbindService(mConnection);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.activity_bulbs_in_group, menu);

		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case R.id.abg_menu_add_bulb: {
			if (mService == null) {
				break;
			}
			// show the dialog for editing the lights of the group
			HueGroup group = mService.getGroupByIndex(mGroupIndex);
			// Passing this as the listener makes onGroupLightsChanged reload the list after the
			// edit.
			GroupLightsDialog gld = new GroupLightsDialog(this, mService, group, this);
			gld.show();
			break;
		}
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	private void loadLights() {
		// The list is cleared and refilled in place, sorted by name.
		mElements.clear();

		mElements.addAll(mService.getBulbsForGroupInArrayListSortedByName(mGroupIndex, false));
	}

	protected void startTimer() {
		// Stopping first means a repeated call never leaves two timers running.
		stopTimer();

		mTimer = new Timer();
		// Starts at once and then fires every 200 ms, five times a second. The timer thread only
		// posts message 1, and the handler does not check which message it got.
		mTimer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				mHandler.obtainMessage(1).sendToTarget();
			}
		}, 0, 200);
	}

	protected void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	public void onClick(View v) {
		if (mService == null) {
			return;
		}
		if (v.getId() == R.id.lights_in_group_but_all_on) {
			// This only sends the command; the list is not changed here.
			mService.setGroupOnState(mGroupIndex, true);

		} else if (v.getId() == R.id.lights_in_group_but_all_off) {
			mService.setGroupOnState(mGroupIndex, false);
		}
	}

	@Override
	public void onLightsArrayUpdated(ArrayList<HueBulb> array) {
		// This can run off the main thread, so the reload and the redraw are left to the handler.
		mLoadLights = true;

		// set the flag to update the view
		mUpdateView = true;
	}

	@Override
	public void onGroupLightsChanged() {
		// Called after GroupLightsDialog changes the group; the reload happens on the next tick.
		mLoadLights = true;
	}
}
