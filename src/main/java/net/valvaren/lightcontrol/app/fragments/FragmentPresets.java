/*
 * Presets tab that lists the stored presets, runs one on tap, stops one or all of them, and offers
 * rename, edit, delete and NFC-tag writing on long press. The fragment binds to
 * LightControlService in onResume and unbinds in onPause. The binder callback stores the service,
 * registers this fragment as the preset listener and raises mUpdatePresets. Service callbacks only
 * set flags. A 200 ms timer posts to mHandler, which builds the adapter once per bind, re-reads
 * the presets and redraws the list. mService and the two flags are shared between the callbacks,
 * the click handlers and the handler.
 */
package net.valvaren.lightcontrol.app.fragments;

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

import net.valvaren.lib.android.log.SupportLogger;
import net.valvaren.lib.android.ui.EditTextEx;
import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.app.LightControlActivity;
import net.valvaren.lightcontrol.app.presets.AddEditPresetActivity;
import net.valvaren.lightcontrol.app.presets.PresetAdapter;
import net.valvaren.lightcontrol.app.presets.WriteNfcTagActivity;
import net.valvaren.lightcontrol.app.presets.sharing.SharePresetsDialog;
import net.valvaren.lightcontrol.common.types.LcPreset;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.lightcontrol.service.events.OnPresetArrayUpdate;
import net.valvaren.lightcontrol.settings.LightControlSettings;

/**
 * Presets tab. The list is not built until the light control service is bound; the 200 ms timer
 * drives every UI refresh on the main thread through mHandler.
 */
public class FragmentPresets extends Fragment implements OnPresetArrayUpdate, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String TAG = "PresetsFragment";

	/**
	 * Backing list handed to the adapter. It is created in connectedInit and then refilled in
	 * place, so the adapter keeps reading the same object.
	 */
	ArrayList<LcPreset> mElements;
	ListView mListView;
	Button mButtonStopAll;
	PresetAdapter mAdapter;
	LightControlService mService;
	/**
	 * True once connectedInit has run for the current bind. onCreateView and onPause reset it, so
	 * the next tick with a bound service builds the adapter again.
	 */
	boolean mIsInitialized;
	Timer mTimer;
	/**
	 * Set by a finished bind or a preset update. The handler clears it only after it has re-read
	 * the list, so a tick without a service leaves the request pending.
	 */
	boolean mUpdatePresets; 

	/**
	 * Runs on the main thread. It sets up the adapter once the service is bound, re-reads the
	 * presets after an update, and redraws the list when the adapter asks for it.
	 */
	public Handler mHandler = new Handler() { 
		public void handleMessage(Message m) { 
			if(!mIsInitialized) {
				if(mService != null){
					mIsInitialized = true;
					connectedInit();
				}
			}
			// This check runs after initialisation, so on the first tick after a bind mElements
			// already exists when it is cleared and refilled.
			if(mUpdatePresets) {
				if(mService != null){
					mUpdatePresets = false;
					mElements.clear();
					mElements.addAll(mService.getPresetsSortedByName(false));
					mListView.invalidateViews();
				}
			}

			// The adapter only raises a flag. Clearing the flag before invalidateViews means each
			// request gives one redraw on the next tick.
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
		View rootView = inflater.inflate(R.layout.fragment_presets, container, false);
		mListView = (ListView) rootView.findViewById(R.id.fragment_presets_list_view);

		// A newly inflated list view has no adapter, so the handler must run connectedInit again
		// for it, for example when the retained fragment gets a new view after a rotation.
		mIsInitialized = false;

		mButtonStopAll = (Button) rootView.findViewById(R.id.fragment_presets_button_stop_all);
		mButtonStopAll.setOnClickListener(this);

		// Keep this fragment when the orientation changes.
		setRetainInstance(true);
		setHasOptionsMenu(true);	
		mUpdatePresets = false;

		startTimer();
		return rootView;
	}

	/**
	 * Called from the handler after each bind; the adapter keeps the service reference it is
	 * given here.
	 */
	void connectedInit() {
		mElements = new ArrayList<LcPreset>();
		mAdapter = new PresetAdapter(getActivity(), mElements, mService);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Paired with startTimer in onCreateView, so no timer keeps posting after the view is
		// destroyed.
		stopTimer();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) { 
		LightControlActivity activity = (LightControlActivity) getActivity();
		boolean isConnected = activity.isBridgeConnected();

		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.fragment_presets_actions, menu); 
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
		boolean ret = true;

		switch(item.getItemId()) {
		case R.id.menu_fragment_presets_add:
			Intent i = new Intent(getActivity(), AddEditPresetActivity.class);
			// A new preset starts with the same default-name string that the rename dialog gives
			// its input field.
			AddEditPresetActivity.setInputParametersNew(i, getText(R.string.fragment_presets_rename_dlg_default_name).toString());
			startActivity(i);
			break;
		case R.id.menu_fragment_presets_share:
			if(mService != null) {
				new SharePresetsDialog(getActivity(), mService).show();
			}
			break;
		default: 
			// Returning false leaves items this tab does not handle, such as bridge settings and
			// send log, to the other menu handlers.
			ret = false;
			break;
		}

		return ret;
	}

	@Override
	public void onResume() {
		super.onResume();
		Context c = getActivity();
		// The service arrives through mConnection, not from this call, so mService stays null and
		// the handler does nothing until onServiceConnected runs.
		c.bindService(new Intent(c, LightControlService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Unbinding here pairs with the bind made in onResume. The adapter is built again with the
	 * service of the next bind.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if(mService != null) {
			// The listener is removed before unbinding, so the service holds no reference to this
			// fragment while it is paused.
			mService.removeOnPresetArrayUpdated(this);
		}
		Context c = getActivity();
		c.unbindService(mConnection);	
		// Unbinding does not trigger onServiceDisconnected, so the reference is dropped here.
		// Clicks and the handler then see null and skip all service work.
		mService = null;
		mIsInitialized = false;
	}

	protected void startTimer() {
		// Stopping first means repeated calls never leave two timers posting.
		stopTimer();

		mTimer = new Timer();
		// The first tick comes at once, then one every 200 ms at a fixed rate. The task runs on
		// the timer's own thread, so it only posts a message and leaves all view work to mHandler.
		mTimer.scheduleAtFixedRate(new TimerTask() { 
			public void run() {
				mHandler.obtainMessage(1).sendToTarget(); 
			}
		}, 0, 200L);
	}

	protected void stopTimer() {
		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * The preset is taken at the long click, so a list refresh while the dialog is open does not
	 * change which preset the actions apply to.
	 */
	private void showLongClickOptionsDialog(final LcPreset preset) {  

		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		b.setTitle(getActivity().getText(R.string.select_action_text));

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_presets_long_click_action, null);

		final AlertDialog dialog = b.create();
		// System presets can still be stopped or written to a tag, but rename, edit and delete are
		// disabled for them.
		boolean isSystemObject = preset.isSystemObject();

		Button rename = (Button) view.findViewById(R.id.preset_lca_rename);
		rename.setEnabled(!isSystemObject);
		rename.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRenameDialog(preset);
				dialog.dismiss();
			}
		});

		Button edit = (Button) view.findViewById(R.id.preset_lca_edit);
		edit.setEnabled(!isSystemObject);
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), AddEditPresetActivity.class);
				i = AddEditPresetActivity.setInputParametersEdit(i, preset.getId(), preset.getName());
				startActivity(i);
				dialog.dismiss();
			}
		});

		Button delete = (Button) view.findViewById(R.id.preset_lca_delete);
		delete.setEnabled(!isSystemObject);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mService != null) {
					mService.deletePreset(preset);
				}
				dialog.dismiss();
			}
		});

		Button stop = (Button) view.findViewById(R.id.preset_lca_stop);
		stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mService != null) {
					mService.stopPreset(preset);
					// Redraws right away rather than waiting for the next timer tick.
					mListView.invalidateViews();
				}
				dialog.dismiss();
			}
		});

		Button writeNfcTag = (Button) view.findViewById(R.id.preset_lca_write_nfc_tag);
		LightControlSettings settings = new LightControlSettings(getActivity());
		// The settings are read each time the dialog opens, so the NFC action follows the current
		// setting.
		writeNfcTag.setVisibility(settings.getNfcTagsEnabled() ? View.VISIBLE : View.GONE);
		writeNfcTag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = WriteNfcTagActivity.setInputParameters(new Intent(getActivity(), WriteNfcTagActivity.class), preset);
				startActivity(i);
				dialog.dismiss();
			}
		});

		dialog.setView(view, 0, 0, 0, 0);

		dialog.show();
	}

	private void showRenameDialog(final LcPreset preset) {
		AlertDialog.Builder editalert = new AlertDialog.Builder(getActivity());

		editalert.setTitle(getText(R.string.fragment_presets_rename_dlg_title));
		editalert.setMessage(getText(R.string.fragment_presets_rename_dlg_message));

		final EditTextEx input = new EditTextEx(getActivity());
		input.setTextManagamentEnabled(true, getText(R.string.fragment_presets_rename_dlg_default_name).toString());
		input.setText(preset.getName());

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		input.setLayoutParams(lp); 

		editalert.setView(input);	

		editalert.setPositiveButton(getActivity().getText(R.string.button_rename_text),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if(mService != null) {
					// The list holds the service's own objects, and editPreset replaces the entries
					// with those of its argument, so a copy is renamed and passed.
					LcPreset renamed = new LcPreset();
					renamed.fromJSON(preset.toJSON());
					renamed.setName(input.getText().toString());
					mService.editPreset(renamed);
				}
			}
		});

		editalert.setNegativeButton(getActivity().getText(R.string.button_cancel_text), null);

		editalert.show();
	}

	@Override
	public void onPresetsArrayUpdated(ArrayList<LcPreset> array) {
		// The passed array is ignored. Only the flag is set, and the handler reads the sorted list
		// from the service on its next tick on the main thread.
		mUpdatePresets = true;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// mElements is non-null here because the item listeners are attached only in
		// connectedInit, after the list is created.
		showLongClickOptionsDialog(mElements.get(position));
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(mService != null) {
			SupportLogger.d(TAG, "execute preset: " + mElements.get(position).getName());
			// The list is redrawn at once, so the preset's new state shows without waiting for a
			// tick.
			mService.executePreset(mElements.get(position));
			mListView.invalidateViews();
		}
	}

	@Override
	public void onClick(View v) {
		if(mService != null) {
			// Stop-all button; while no service is bound the tap is ignored.
			mService.stopAllPresets();
			mListView.invalidateViews();
		}
	}

	/** 
	 * Service stuff 
	 */  
	private final ServiceConnection mConnection = new ServiceConnection() {  

		public void onServiceConnected(ComponentName className, IBinder binder) {  
			// The cast relies on the service returning its LightControlServiceBinder from onBind.
			mService = ((LightControlService.LightControlServiceBinder) binder).getService();
			//Register the listener for presets updates
			mService.setOnPresetArrayUpdated(FragmentPresets.this);
			//Initial reading the presets
			mUpdatePresets = true;
		}  

		public void onServiceDisconnected(ComponentName className) {  
			// Called only when the connection to the service is lost, not after unbindService.
			// From then on, service work is skipped until the next bind.
			mService = null;  
		}  
	};  
}
