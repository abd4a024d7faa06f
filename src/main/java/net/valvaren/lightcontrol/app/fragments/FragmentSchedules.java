package net.valvaren.lightcontrol.app.fragments;

import android.app.AlertDialog;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.valvaren.lib.android.log.SupportLogger;
import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.app.LightControlActivity;
import net.valvaren.lightcontrol.app.schedules.AddEditScheduleActivity;
import net.valvaren.lightcontrol.app.schedules.ScheduleFourRowAdapter;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.lightcontrol.service.events.OnScheduleEvent;
import net.valvaren.lightcontrol.settings.LightControlSettings;
import net.valvaren.philips.hue.base.PhaException;
import net.valvaren.philips.hue.common.types.HueSchedule;

/**
 * Shows the bridge schedules from the bound service; a 200 ms timer posts to mHandler, which
 * re-reads and redraws the list on the UI thread from flags set by the service callbacks.
 */
public class FragmentSchedules extends Fragment implements OnScheduleEvent, AdapterView.OnItemLongClickListener {

	private static final String TAG = "SchedulesFragment";

	ListView mListView;
	ScheduleFourRowAdapter mAdapter;
	ArrayList<HueSchedule> mElements;

	LightControlService mService;
	Timer mTimer;

	boolean mIsInitialized;
	boolean mReadTheSchedules;

	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The adapter needs the service, so it is built on the first tick after each bind.
			if (!mIsInitialized && mService != null) {
				mIsInitialized = true;
				// connectedInit creates mElements, so it must run before the re-read below, which
				// fires on the same first tick after a bind.
				connectedInit();
			}

			//Re-read schedules from the service
			if (mReadTheSchedules && mService != null) {
				mReadTheSchedules = false;
				// Refilled in place because the adapter was built on this same list instance.
				mElements.clear();
				mElements.addAll(mService.getAllSchedulesArrayList());
				mListView.invalidateViews();
			}

			// mAdapter is null until the first bind, so this check is skipped until then.
			if (mAdapter != null && mAdapter.getNeedUpdate()) {
				mAdapter.clearNeedUpdate();
				mListView.invalidateViews();
			}
		}
	};

	private final ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {

			mService = ((LightControlService.LightControlServiceBinder)service).getService();

			//Register the listener for schedule updates
			mService.setOnScheduleEventListener(FragmentSchedules.this);

			//Ask the bridge for the schedules; the list is re-read when the answer arrives
			mService.getAllSchedulesAsync();

			//Show the schedules the service already has
			mReadTheSchedules = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {

			mService = null;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_schedules, container, false);
		mListView = (ListView) rootView.findViewById(R.id.fragment_schedules_list_view);

		// Keep this fragment when the orientation changes.
		setRetainInstance(true);
		setHasOptionsMenu(true);

		mIsInitialized = false;
		mReadTheSchedules = false;

		startTimer();
		return rootView;
	}

	void connectedInit() {
		mElements = new ArrayList<HueSchedule>();
		mAdapter = new ScheduleFourRowAdapter(getActivity(), mElements, mService);
		mListView.setAdapter(mAdapter);
		// Long clicks are enabled only here, once mElements exists.
		mListView.setOnItemLongClickListener(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The timer stops with the view; onCreateView starts it again.
		stopTimer();
	}

	@Override
	public void onResume() {
		super.onResume();
		Context context = getActivity();
		// The schedules are refreshed from the bridge on every bind.
		context.bindService(new Intent(context, LightControlService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mService != null) {
			// The listener is removed before unbinding so the service stops calling back a paused
			// fragment.
			mService.removeOnScheduleEventListener(this);
		}
		Context context = getActivity();
		// Unbinding does not call onServiceDisconnected, so mService is cleared by hand below.
		// mIsInitialized is reset so the next bind builds a new adapter with the new service.
		context.unbindService(mConnection);
		mService = null;
		mIsInitialized = false;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		LightControlActivity activity = (LightControlActivity) getActivity();
		boolean isConnected = activity.isBridgeConnected();

		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.fragment_schedules_actions, menu);
		super.onCreateOptionsMenu(menu, inflater);

		//Locate the bridge settings menu item
		MenuItem miBridgeSettings = menu.findItem(R.id.menu_bridge_settings);
		miBridgeSettings.setIcon((isConnected) ?
				R.drawable.icon_menu_connect : 
					R.drawable.icon_exclamation_mark_2);

		//Disable menu item "send log" if file log is disabled
		final LightControlSettings settings = new LightControlSettings(getActivity());
		MenuItem miSendLog = menu.findItem(R.id.menu_send_log); 
		miSendLog.setVisible(settings.getFileLogEnabled());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays false for unhandled items so the activity or other fragments can handle them.
		boolean result = false;
		Intent i;

		switch (item.getItemId()) {
		case R.id.menu_fragment_schedules_add_bulb_schedule:
			i = new Intent(getActivity(), AddEditScheduleActivity.class);
			AddEditScheduleActivity.setInputParametersNewBulb(i);
			startActivity(i);
			result = true;
			break;
		case R.id.menu_fragment_schedules_add_group_schedule:
			i = new Intent(getActivity(), AddEditScheduleActivity.class);
			AddEditScheduleActivity.setInputParametersNewGroup(i);
			startActivity(i);
			result = true;
			break;
		default:
			break;
		}

		return result;
	}

	protected void startTimer() {
		// Any earlier timer is cancelled first, so a recreated view never runs two.
		stopTimer();

		mTimer = new Timer();
		// Delay 0 and period 200 ms: the first tick is immediate, then five ticks a second.
		mTimer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				// Runs on the timer thread; mHandler moves the work to the main thread. The
				// message code is not checked.
				mHandler.obtainMessage(1).sendToTarget();
			}
		}, 1*0, 1*200); //again in 1*200ms
	}

	protected void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		showLongClickOptionsDialog(mElements.get(position));
		return true;
	}

	/**
	 * Edit and delete for one schedule. The service has no call to rename a schedule, so the
	 * rename button is hidden.
	 */
	private void showLongClickOptionsDialog(final HueSchedule schedule) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getActivity().getText(R.string.select_action_text));

		View dlgView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pick_a_schedules_long_click_action, null);

		final AlertDialog dialog = builder.create();

		Button rename = (Button)dlgView.findViewById(R.id.dlg_pick_a_schedule_lca_rename);
		rename.setVisibility(View.GONE);

		Button edit = (Button)dlgView.findViewById(R.id.dlg_pick_a_schedule_lca_edit);
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), AddEditScheduleActivity.class);
				// An address containing "groups" opens the group editor; any other address is
				// edited as a bulb schedule.
				if (schedule.getAddress().contains("groups")) {
					i = AddEditScheduleActivity.setInputParametersEditGroup(i, schedule.getId(), schedule.getName());
				} else {
					i = AddEditScheduleActivity.setInputParametersEditBulb(i, schedule.getId(), schedule.getName());
				}
				startActivity(i);
				dialog.dismiss();
			}
		});

		Button delete = (Button)dlgView.findViewById(R.id.dlg_pick_a_schedule_lca_delete);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is re-read when the service reports the deletion.
				if (mService != null) {
					mService.deleteSchedule(schedule);
				}
				dialog.dismiss();
			}
		});

		dialog.setView(dlgView, 0, 0, 0, 0);
		dialog.show();
	}

	@Override
	public void onSchedulesListUpdated(boolean success, ArrayList<HueSchedule> schedules, PhaException ex) {
		if (!success) {
			// On failure the list is still re-read, so the schedules the service already holds
			// stay shown.
			SupportLogger.w(TAG, "schedules list update failed: " + ex);
		}
		mReadTheSchedules = true;
	}

	@Override
	public void onScheduleAdded(boolean success, HueSchedule schedule, PhaException ex) {
		// success is not checked here; the list is re-read either way.
		mReadTheSchedules = true;
	}

	@Override
	public void onScheduleDeleted(boolean success, String scheduleId, PhaException ex) {
		mReadTheSchedules = true;
	}
}
