/*
 * Shows the bridge's light groups in a list that redraws on a 200 ms timer tick rather than
 * directly from callbacks. While the fragment is resumed it binds to LightControlService. The
 * connection registers this fragment as the group listener and sets a flag so that the next tick
 * copies the service's name-sorted groups into mElements. Service callbacks and ticks both rewrite
 * mElements under the adapter's lock, and only the tick handler invalidates the list. The timer
 * starts when the view is built and stops when the view is destroyed.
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

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.app.LightControlActivity;
import net.valvaren.lightcontrol.app.groups.GroupLightsDialog;
import net.valvaren.lightcontrol.app.groups.GroupsListAdapter;
import net.valvaren.lightcontrol.app.groups.GroupsListDualIconAdapter;
import net.valvaren.lightcontrol.app.groups.IGroupsAdapter;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.lightcontrol.service.events.OnGroupArrayUpdate;
import net.valvaren.lightcontrol.settings.LightControlSettings;
import net.valvaren.philips.hue.common.types.HueGroup;

public class FragmentGroups extends Fragment implements OnGroupArrayUpdate {

	ListView mListView;

	/**
	 * Only one of the two concrete adapters is created per view, chosen by the
	 * groups-show-both-icons setting; mAdapterInterface points at whichever one is active so the
	 * rest of the code needs no branch.
	 */
	GroupsListAdapter mAdapterSingleIcon;
	GroupsListDualIconAdapter mAdapterDualIcons;
	IGroupsAdapter mAdapterInterface;

	GroupLightsDialog mDialog;

	/**
	 * Backing list shared with the adapter; it is cleared and refilled in place rather than
	 * replaced, so the adapter always sees the same object.
	 */
	ArrayList<HueGroup> mElements;

	LightControlService mService;
	Timer mTimer;
	int mUpdateGroupsTimer;

	/**
	 * Runs on the Looper of the thread that constructs the fragment and receives one message per
	 * timer tick; the message content is ignored and each tick just checks the pending flags.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			//Re-read groups from the service
			if ((mReadTheGroups || mAdapterInterface.needReadAndUpdate()) && mService != null) {
				// Flags are cleared before the reload starts, so a new request raised during the
				// reload survives to the next tick.
				mReadTheGroups = false;
				mAdapterInterface.clearReadAndUpdate();

				mAdapterInterface.lock();
				try {
					mElements.clear();
					mElements.addAll(mService.getGroupsInArrayListSortedByName(false));
					mListView.invalidateViews();
				} finally {
					mAdapterInterface.unlock();
				}
			}

			// Redraw-only path, triggered by onGroupsArrayUpdated or by the adapter; it
			// invalidates the views without asking the service.
			if (mNeedUpdateView || mAdapterInterface.needUpdate()) {
				mNeedUpdateView = false;
				mAdapterInterface.clearUpdateFlag();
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

			//Register the listener for groups updates
			mService.setOnGroupArrayUpdated(FragmentGroups.this);

			//Initial reading the groups on start
			mReadTheGroups = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {

			// Only the reference is dropped here; the listener registration is removed in onPause.
			mService = null;
		}
	};

	/**
	 * Pending-work flags set by the connection and the group callback, then consumed and cleared
	 * by the handler on each tick.
	 */
	boolean mReadTheGroups = false;
	boolean mNeedUpdateView = false;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The cast requires the host to be LightControlActivity; its bridge state picks the icon,
		// the connect icon when connected and the exclamation mark otherwise.
		LightControlActivity activity = (LightControlActivity) getActivity();
		boolean isConnected = activity.isBridgeConnected();

		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.fragment_groups_actions, menu);
		super.onCreateOptionsMenu(menu, inflater);

		//Locate the bridge settings menu item
		MenuItem miBridgeSettings = menu.findItem(R.id.menu_bridge_settings);
		miBridgeSettings.setIcon((isConnected) ?
				R.drawable.icon_menu_connect : 
					R.drawable.icon_exclamation_mark_2);

		//Disable menu item "send log" if file log is disabled
		final LightControlSettings settings = new LightControlSettings(getActivity());
		// The send-log item is hidden when file logging is off in the settings.
		MenuItem miSendLog = menu.findItem(R.id.menu_send_log); 
		miSendLog.setVisible(settings.getFileLogEnabled());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_groups, container, false);

		// Keep this fragment when the orientation changes.
		setRetainInstance(true);

		// Because the instance is retained, onCreateView still runs for each new view, so initView
		// rebuilds the list, adapter and timer every time.
		initView(rootView);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		//Unbind the adapters
		if (mAdapterSingleIcon != null) {
			mAdapterSingleIcon.unbind();
		}
		if (mAdapterDualIcons != null) {
			mAdapterDualIcons.unbind();
		}

		// Stops the ticks so the handler no longer invalidates a list view that has been torn
		// down.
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
		// Bind and unbind are paired across onResume and onPause, so the service is held only
		// while the fragment is resumed; BIND_AUTO_CREATE starts the service if it is not running.
		context.bindService(new Intent(context, LightControlService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mService != null) {
			// The listener is removed before unbinding so that callbacks stop reaching this
			// fragment while it is paused.
			mService.removeOnGroupArrayUpdated(this);
		}
		Context context = getActivity();
		context.unbindService(mConnection);
	}

	private void initView(View rootView) {

		mElements = new ArrayList<HueGroup>();

		// If a service reference is still held, the list starts filled; otherwise it starts empty
		// and waits for the read flag set by the connection.
		if (mService != null) {
			mElements.addAll(mService.getGroupsInArrayListSortedByName(false));
		}

		mListView = (ListView) rootView.findViewById(R.id.groups_fragment_list_view);

		LightControlSettings settings = new LightControlSettings(getActivity());
		if (settings.getGroupsShowBothIcons()) {
			mAdapterDualIcons = new GroupsListDualIconAdapter(getActivity(), mElements);
			mAdapterInterface = mAdapterDualIcons;
			mListView.setAdapter(mAdapterDualIcons);

		} else {
			mAdapterSingleIcon = new GroupsListAdapter(getActivity(), mElements);
			mAdapterInterface = mAdapterSingleIcon;
			mListView.setAdapter(mAdapterSingleIcon);
		}
		

		setHasOptionsMenu(true);
		startTimer();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		case R.id.menu_add_group:
			// The dialog needs the service, so nothing is done while unbound.
			if (mService == null) {
				break;
			}
			// Opens the group dialog with both trailing arguments null for the add-group item, and
			// returns true to mark the item handled.
			mDialog = new GroupLightsDialog(getActivity(), mService, null, null);
			mDialog.show();
			result = true;
			break;
		default:
			break;
		}

		return result;
	}

	protected void startTimer() {
		// Cancels any earlier timer first, so that repeated view creation never leaves two timers
		// posting ticks.
		stopTimer();

		mTimer = new Timer();
		// The first tick fires immediately, then one every 200 ms at a fixed rate; the task only
		// posts a message, so all list work runs on the handler's thread.
		mTimer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				mHandler.obtainMessage(1).sendToTarget();
			}
		}, 1*0, 1*200); //again in 1*200ms
	}

	protected void stopTimer() {
		if (mTimer != null) {
			// A cancelled Timer cannot be rescheduled, so the field is nulled and startTimer
			// creates a new one.
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	public void onGroupsArrayUpdated(ArrayList<HueGroup> array) {
		// Takes the same adapter lock as the handler's reload, so the two never clear and refill
		// the list at the same time.
		mAdapterInterface.lock();
		try {
			updateGroups(array);

		} finally {
			mAdapterInterface.unlock();
		}
	}

	private void updateGroups(ArrayList<HueGroup> array) {
		mElements.clear();
		mElements.addAll(array);
		// Only flags the redraw; the handler invalidates the views on its next tick.
		mNeedUpdateView = true;
	}
}
