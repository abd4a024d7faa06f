/*
 * Shows the bridge's bulbs in a list that redraws on a 200 ms timer tick. While the fragment is
 * resumed it binds to LightControlService. On connection it registers as the light listener, asks
 * the service to resolve full bulb info in the background and flags an initial read. Service
 * callbacks replace mElements under the adapter's lock and set a redraw flag, and on each tick the
 * handler invalidates the list if a flag is set. The timer runs from view creation until the view
 * is destroyed.
 */
package net.valvaren.lightcontrol.app.fragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.valvaren.lib.android.log.SupportLogger;
import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.app.LightControlActivity;
import net.valvaren.lightcontrol.app.SingleLightListAdapter;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.lightcontrol.service.events.OnLightArrayUpdate;
import net.valvaren.lightcontrol.settings.LightControlSettings;
import net.valvaren.philips.hue.common.types.HueBulb;

public class FragmentLights extends Fragment implements OnLightArrayUpdate {

	private static final String TAG = "LightsFragment";

	ListView mListView;
	SingleLightListAdapter mAdapter;

	ArrayList<HueBulb> mElements;

	LightControlService mService;
	Timer mTimer;

	/**
	 * Receives one message per timer tick and does a full reload from the service only when the
	 * connection flagged one; otherwise it redraws when this fragment or the adapter asks.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			//Re-read lights from the service
			if (mReadTheLights) {
				mReadTheLights = false;

				// Shares the adapter's lock with onLightsArrayUpdated, so the two refills of
				// mElements never interleave.
				mAdapter.lock.lock();
				try {
					mElements.clear();
					mElements.addAll(mService.getBulbsInArrayListSortedByName(false));
				} finally {
					mAdapter.lock.unlock();
				}

				// Invalidation runs after the lock is released, so the redraw does not hold the
				// lock.
				mListView.invalidateViews();
			}

			if (mViewNeedsUpdate || mAdapter.needUpdate()) {
				mViewNeedsUpdate = false;
				mAdapter.clearUpdateFlag();
				SupportLogger.d(TAG, "updateViews");
				mListView.invalidateViews();
			}
		}
	};

	private final ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {

			// The binder is the service's own binder class, so the service object is reached
			// directly.
			mService = ((LightControlService.LightControlServiceBinder)service).getService();
			
			//Register the listener for lights updates
			mService.setOnLightArrayUpdated(FragmentLights.this);
			
			//Start update lights info in background
			mService.resolveFullLightsInfoAsync();

			//Initial reading the lights on start
			mReadTheLights = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {

			// Only the reference is dropped here; the listener registration is removed in onPause.
			mService = null;
		}
	};

	/**
	 * Pending-work flags set by the connection and the light callback, consumed and cleared by the
	 * handler; initView resets both for each new view.
	 */
	boolean mReadTheLights;
	boolean mViewNeedsUpdate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_lights, container, false);

		// Keep this fragment when the orientation changes.
		setRetainInstance(true);

		// Because the instance is retained, each new view still rebuilds the list, adapter and
		// timer through initView.
		initView(getActivity(), rootView);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Releases the adapter and stops the ticks so that nothing invalidates the torn-down list.
		mAdapter.unbind();
		stopTimer();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		Context context = getActivity();
		// Bind and unbind are paired across onResume and onPause; BIND_AUTO_CREATE starts the
		// service if it is not running.
		context.bindService(new Intent(context, LightControlService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mService != null) {
			// The listener is removed before unbinding so that callbacks stop arriving while the
			// fragment is paused.
			mService.removeOnLightArrayUpdated(this);
		}
		Context context = getActivity();
		context.unbindService(mConnection);
	}

	private void initView(Context context, View rootView) {

		mElements = new ArrayList<HueBulb>();

		mListView = (ListView) rootView.findViewById(R.id.lights_fragment_list_view);
		// The adapter wraps mElements directly, and the list is always refilled in place, so the
		// adapter keeps the same object.
		mAdapter = new SingleLightListAdapter(context, mElements);
		mListView.setAdapter(mAdapter);

		setHasOptionsMenu(true);
		startTimer();
		
		mViewNeedsUpdate = false;
		mReadTheLights = false;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		LightControlActivity activity = (LightControlActivity) getActivity();
		boolean isConnected = activity.isBridgeConnected();

		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.fragment_lights_actions, menu);
		super.onCreateOptionsMenu(menu, inflater);

		//Locate the bridge settings menu item
		MenuItem miBridgeSettings = menu.findItem(R.id.menu_bridge_settings);
		// The cast requires the host to be LightControlActivity; the connect icon shows when the
		// bridge is connected and the exclamation mark otherwise.
		miBridgeSettings.setIcon((isConnected) ?
				R.drawable.icon_menu_connect : 
					R.drawable.icon_exclamation_mark_2);

		//Disable menu item "send log" if file log is disabled
		final LightControlSettings settings = new LightControlSettings(getActivity());
		MenuItem miSendLog = menu.findItem(R.id.menu_send_log); 
		// The send-log item is hidden when file logging is off in the settings.
		miSendLog.setVisible(settings.getFileLogEnabled());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// Refresh needs the bound service; while unbound the item is left unhandled and false
			// is returned.
			if (mService == null) {
				break;
			}
			//- Check connection to the Hue Bridge

			mService.testConnection();
			
			//- Refresh the state of the bulbs.
			mService.resolveFullLightsInfoAsync();
			
			//Show Toast message
			Toast.makeText(getActivity(), 
					getActivity().getText(R.string.toast_refreshing_connection_started), Toast.LENGTH_SHORT).show();
			
			// Reached only after the connection test and the background bulb refresh were started
			// and the toast was shown.
			result = true;
			break;
		default:
			break;
		}
		return result;
	}

	protected void startTimer() {
		// Cancels any earlier timer first, so rebuilding the view never leaves two timers running.
		stopTimer();

		mTimer = new Timer();
		// The first tick fires at once, then one every 200 ms; the task only posts a message, so
		// list work stays on the handler's thread.
		mTimer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				mHandler.obtainMessage(1).sendToTarget();
			}
		}, 1*0, 1*200); //again in 1*200ms
	}

	protected void stopTimer() {
		if (mTimer != null) {
			// A cancelled Timer cannot be reused, so the field is nulled and startTimer creates a
			// new one.
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	public void onLightsArrayUpdated(ArrayList<HueBulb> array) {
		// Same lock as the handler's reload, so a callback and a tick never refill mElements at
		// the same time.
		mAdapter.lock.lock();
		try {
			mElements.clear();
			mElements.addAll(array);

		} finally {
			mAdapter.lock.unlock();
		}
		SupportLogger.d("onLightsArrayUpdated", "Lights count: " + array.size());
		// Set after unlocking; the views are redrawn only on the next tick.
		mViewNeedsUpdate = true;
	}
}
