/*
 * Shows the task list and keeps it in step with the bound LightControlService by polling, not by
 * direct callbacks. A Timer posts a message every 200 ms to mHandler. Each tick builds the adapter
 * once the service is connected, clears the list after a preset update has been flagged, and
 * redraws rows when the adapter asks for it. The service connection and the preset callback only
 * set fields, so any view work waits for the next tick. The options menu adds tasks, and a long
 * click on a row opens an action dialog.
 */
package net.valvaren.lightcontrol.app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.valvaren.lib.android.ui.EditTextEx;
import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.app.LightControlActivity;
import net.valvaren.lightcontrol.app.tasks.AddEditTaskActivity;
import net.valvaren.lightcontrol.app.tasks.TaskAdapter;
import net.valvaren.lightcontrol.common.types.LcPreset;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.lightcontrol.service.events.OnPresetArrayUpdate;
import net.valvaren.lightcontrol.settings.LightControlSettings;
import net.valvaren.lightcontrol.tasks.Task;

public class FragmentTasks extends Fragment implements OnPresetArrayUpdate, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, View.OnClickListener {

	ArrayList<Task> mElements;
	ListView mListView;
	Button mButtonStopAll;
	TaskAdapter mAdapter;
	LightControlService mService;
	boolean mIsInitialized;
	Timer mTimer;
	boolean mUpdatePresets; 

	/**
	 * The no-argument Handler uses the looper of the thread that constructs the fragment, so every
	 * tick runs handleMessage on that thread and not on the Timer thread.
	 */
	public Handler mHandler = new Handler() { 
		public void handleMessage(Message m) { 
			// The adapter needs the service, so setup waits until mService is set. It runs before
			// the preset check in the same message, so mElements already exists when that check
			// clears it.
			if(!mIsInitialized) {
				if(mService != null){
					mIsInitialized = true;
					connectedInit();
				}
			}
			if(mUpdatePresets) {
				if(mService != null){
					mUpdatePresets = false;
					mElements.clear();
					mListView.invalidateViews();
				}
			}

			// mAdapter stays null until connectedInit has run, so redraw requests are ignored
			// until then.
			if(mAdapter!=null) {
				if(mAdapter.getNeedUpdate()) {
					mAdapter.clearNeedUpdate();
					mListView.invalidateViews();	
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_tasks, container, false);
		mListView = (ListView) rootView.findViewById(R.id.fragment_tasks_list_view);

		// With setRetainInstance the same fragment gets a new view after recreation. Resetting
		// this flag makes the next tick build a fresh adapter for the new ListView.
		mIsInitialized = false;

		mButtonStopAll = (Button) rootView.findViewById(R.id.fragment_tasks_button_stop_all);
		mButtonStopAll.setOnClickListener(this);

		setRetainInstance(true);
		setHasOptionsMenu(true);	
		mUpdatePresets = false;

		// The timer runs from view creation until onDestroyView stops it.
		startTimer();
		return rootView;
	}

	void connectedInit() {
		mElements = new ArrayList<Task>();
		mAdapter = new TaskAdapter(getActivity(), mElements, mService);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		stopTimer();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Context c = getActivity();
		// getActivity is used only after super.onAttach has attached the activity.
		c.bindService(new Intent(c, LightControlService.class), mConnection, Context.BIND_AUTO_CREATE);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) { 
		@SuppressWarnings("static-access")
		boolean isConnected = ((LightControlActivity)getActivity()).isBridgeConnected();

		inflater.inflate(R.menu.fragment_tasks_actions, menu); 
		super.onCreateOptionsMenu(menu, inflater);
		MenuItem item = menu.findItem(R.id.menu_bridge_settings); 
		item.setIcon(isConnected?R.drawable.icon_menu_connect:R.drawable.icon_exclamation_mark_2);

		LightControlSettings settings = new LightControlSettings(getActivity());
		MenuItem sendLog = menu.findItem(R.id.menu_send_log);
		// The send-log item is shown only while file logging is enabled in the settings.
		sendLog.setVisible(settings.getFileLogEnabled());
	} 

	@Override   
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;

		switch(item.getItemId()) {
		case R.id.menu_fragment_tasks_add_task:
			Intent i = new Intent(getActivity(), AddEditTaskActivity.class);
			// The extra key_type set to type_new opens the editor for a new task. The edit path
			// uses setInputParametersEdit instead.
			i.putExtra("key_type", "type_new");
			startActivity(i);
			break;
		case R.id.menu_fragment_tasks_share:

			break;
		default: 
			// Returning false marks the item as not consumed here. Bridge settings and send log
			// are not handled in this method.
			ret = false;
			break;
		}

		return ret;
	}

	@Override
	public void onResume() {
		super.onResume();
		Context c = getActivity();
		// This bind pairs with the unbind in onPause.
		c.bindService(new Intent(c, LightControlService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onPause() {
		super.onPause();
		Context c = getActivity();
		c.unbindService(mConnection);	
	}

	protected void startTimer() {
		// Stopping first keeps a repeated onCreateView from leaving two timers posting to the
		// handler.
		stopTimer();

		mTimer = new Timer();
		// With no delay and a 200 ms period, about five messages a second reach the handler. Their
		// what value of 1 is never checked.
		mTimer.scheduleAtFixedRate(new TimerTask() { 
			public void run() {
				mHandler.obtainMessage(1).sendToTarget(); 
			}
		}, 0, 200L);
	}

	protected void stopTimer() {
		if(mTimer != null) {
			mTimer.cancel();
		}
	}

	private void showLongClickOptionsDialog(final int position) {  

		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		b.setTitle(getActivity().getText(R.string.select_action_text));

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_tasks_long_click_action, null);

		// The dialog is created before the buttons are wired, so each listener can close it
		// through this final reference.
		final AlertDialog dialog = b.create();

		Button rename = (Button) view.findViewById(R.id.task_lca_rename);
		rename.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRenameDialog(position);
				dialog.dismiss();
			}
		});

		Button edit = (Button) view.findViewById(R.id.task_lca_edit);
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), AddEditTaskActivity.class);
				// position indexes mElements at the time of the click, and the editor gets that
				// task's id and name.
				AddEditTaskActivity.setInputParametersEdit(i, mElements.get(position).getId(), mElements.get(position).getName());
				startActivity(i);
				dialog.dismiss();
			}
		});

		Button delete = (Button) view.findViewById(R.id.task_lca_delete);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button stop = (Button) view.findViewById(R.id.task_lca_stop);
		stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// The custom view is attached after create(), with zero spacing on all four sides.
		dialog.setView(view, 0, 0, 0, 0);

		dialog.show();
	}

	private void showRenameDialog(final int position) {
		AlertDialog.Builder editalert = new AlertDialog.Builder(getActivity());

		editalert.setTitle(getText(R.string.fragment_tasks_rename_dlg_title));
		editalert.setMessage(getText(R.string.fragment_tasks_rename_dlg_message));

		final EditTextEx input = new EditTextEx(getActivity());
		input.setText(mElements.get(position).getName());
		input.setTextManagamentEnabled(true, getText(R.string.fragment_tasks_rename_dlg_default_name).toString());

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		input.setLayoutParams(lp); 

		editalert.setView(input);	

		editalert.setPositiveButton(getActivity().getText(R.string.button_rename_text),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		editalert.setNegativeButton(getActivity().getText(R.string.button_cancel_text), null);

		editalert.show();
	}

	@Override
	public void onPresetsArrayUpdated(ArrayList<LcPreset> array) {
		// This only raises a flag. The list is cleared on the next handler tick, within about 200
		// ms.
		mUpdatePresets = true;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		showLongClickOptionsDialog(position);
		// Returning true consumes the long click.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	public void onClick(View v) {
		if(mService != null) {
			// The stop-all button requests the bridge configuration asynchronously and does
			// nothing while the service is unbound.
			mService.getBridgeConfigurationAsync();
		}
	}

	/** 
	 * Service stuff 
	 */  
	private final ServiceConnection mConnection = new ServiceConnection() {  

		public void onServiceConnected(ComponentName className, IBinder binder) {  
			// The cast works only for the local binder of LightControlService. The fragment
			// registers for preset updates and forces one list clear on the next tick.
			mService = ((LightControlService.LightControlServiceBinder) binder).getService();
			mService.setOnPresetArrayUpdated(FragmentTasks.this);
			mUpdatePresets = true;
		}  

		public void onServiceDisconnected(ComponentName className) {  
			// With mService null, the handler's setup and preset steps wait until the service
			// reconnects.
			mService = null;  
		}  
	};  
}
