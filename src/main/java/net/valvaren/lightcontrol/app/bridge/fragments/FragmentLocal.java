/*
 * Drives the screen that pairs the app with a bridge on the local network, using either an address
 * found by a search through the bound LightControlService or an address the user types. Service
 * callbacks only copy data and raise flags. A Timer posts a message to mHandler every 500 ms, and
 * the handler turns those flags into view changes. While mState is the waiting state, the handler
 * also repeats the connect request on each tick. The setState methods set mState and the enabled
 * flags of the controls together, and a successful pairing stores the bridge settings through the
 * service and finishes the hosting activity.
 */
package net.valvaren.lightcontrol.app.bridge.fragments;

import android.app.Activity;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.valvaren.lib.android.log.SupportLogger;
import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.lightcontrol.service.events.OnPortalEvent;
import net.valvaren.lightcontrol.settings.LightControlSettings;
import net.valvaren.philips.hue.base.PhaException;

public class FragmentLocal extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		OnPortalEvent {
	static final String TAG = "FragmentLocal";

	static boolean mIsUsed = false;

	Button mButtonFindBridge;

	ArrayAdapter<String> mAdapter;
	Spinner mSpinnerSelectBridge;
	List<String> mSpinnerList = new ArrayList<String>();
	/**
	 * Address last picked in the spinner. It stays empty until onItemSelected runs on an enabled
	 * spinner, and the Connect click refuses an empty value.
	 */
	String mSelectedAddress = "";
	CheckBox mChechManualSelection;
	TextView mTextManualBridgeAddress;
	EditText mEditManualAddress;
	Button mButtonConnect;
	TextView mTextConfirmMessage;
	ImageView mImagePairBridge;

	LightControlService mService;
	/**
	 * Active local bridge address read from the service when it connects. Because the instance is
	 * retained, it refills the manual field when initView rebuilds the views.
	 */
	String mBridgeAddress;
	/**
	 * Address of the current pairing attempt. The success path stores this value, so it must be
	 * the address last sent to connectToBridgeAsync.
	 */
	String mBridgeAddressForConnection;
	/**
	 * Bridges from the last search, filled by onBridgeAddressesResolved and copied into
	 * mSpinnerList by the handler.
	 */
	List<String> mBridgesList;

	/**
	 * Port sent with every local connect request.
	 */
	static final String DEFAULT_PORT = "80";
	/**
	 * Read only by the handler's retry check, so being the waiting state is what keeps connect
	 * requests repeating.
	 */
	BridgeConnectionStates mState;
	Timer mTimer;

	private static final String SPINNER_SELECT_BRIDGE_STRING = "Select bridge";
	/**
	 * Raised by a service callback and cleared by the handler, which does the view work for it on
	 * its next tick.
	 */
	boolean mOnBridgeAddressResolved;
	boolean mOnBridgeConnectionFailed;

	final static String KEY_IS_CONNECTING = "mIsConnecting";
	/**
	 * True from a Connect click until onBridgeConnected reports either outcome.
	 */
	boolean mIsConnecting;
	final static String KEY_BRIDGE_ADDRESS = "mBridgeAddress";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_connect_to_bridge_local, container, false);
		// Keeps this instance, with its fields and service reference, across a configuration
		// change; only the views are rebuilt by initView.
		setRetainInstance(true);

		initView(rootView);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// The timer is stopped so ticks do not reach views that have been torn down.
		super.onDestroyView();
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
		Intent intent = new Intent(context, LightControlService.class);
		// The service is bound on every resume and unbound on every pause. mService is null until
		// onServiceConnected, so the controls that use it stay disabled until then.
		context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onPause() {
		super.onPause();
		Context context = getActivity();
		context.unbindService(mConnection);
	}

	private void initView(View rootView) {
		mBridgesList = new ArrayList<String>();
		mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, mBridgesList);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mAdapter.setNotifyOnChange(true);

		mButtonFindBridge = (Button)rootView.findViewById(R.id.fcbl_button_find_bridge);
		mButtonFindBridge.setOnClickListener(this);

		mSpinnerSelectBridge = (Spinner)rootView.findViewById(R.id.fcbl_spinner_select_bridge);
		mSpinnerSelectBridge.setOnItemSelectedListener(new OnBridgeSelectedListener());

		mChechManualSelection = (CheckBox)rootView.findViewById(R.id.fcbl_check_box_manual);
		mChechManualSelection.setOnCheckedChangeListener(this);

		mTextManualBridgeAddress = (TextView)rootView.findViewById(R.id.fcbl_text_manual_bridge_address);
		mEditManualAddress = (EditText)rootView.findViewById(R.id.fcbl_edit_address);
		mEditManualAddress.setText(mBridgeAddress);

		mButtonConnect = (Button)rootView.findViewById(R.id.fcbl_but_connect);
		mButtonConnect.setOnClickListener(this);

		mTextConfirmMessage = (TextView)rootView.findViewById(R.id.fcbl_text_press_button);

		mImagePairBridge = (ImageView)rootView.findViewById(R.id.fcbl_image_pair_bridge);

		LightControlSettings settings = new LightControlSettings(getActivity());
		int selected = settings.getThemeSelected();
		// Theme 1 gets the white-background pairing picture; 0 and any other value get the black
		// one.
		if (selected == 0)
			mImagePairBridge.setImageResource(R.drawable.pair_bridge_black_bg_h350);
		else if (1 == selected)
			mImagePairBridge.setImageResource(R.drawable.pair_bridge_white_bg_h350);
		else
			mImagePairBridge.setImageResource(R.drawable.pair_bridge_black_bg_h350);

		mIsConnecting = false;
		mOnBridgeAddressResolved = false;

		// Every control starts disabled. The find button and the manual checkbox are enabled only
		// once the service connects.
		setStateInitial();

		// Started last, after every view field is set, because the first tick runs at once and the
		// handler reads those fields.
		startTimer();
	}

	/**
	 * Cancels any earlier timer first, so calling this again never leaves two timers posting. The
	 * task runs on the timer's own thread and only posts message 1, so all view work happens in
	 * mHandler. With a 0 ms delay and a 500 ms period, the first tick is immediate and two more
	 * follow each second.
	 */
	protected void startTimer() {
		stopTimer();

		mTimer = new Timer();
		mTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				mHandler.obtainMessage(1).sendToTarget();
			}
		}, 0, 500);
	}

	/**
	 * Does nothing when no timer exists. Setting the field to null lets later calls tell a stopped
	 * timer from a running one.
	 */
	protected void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.fcbl_button_find_bridge) {
			mService.resolveBridgeAddressAsync();

			mButtonFindBridge.setText(getText(R.string.text_searching_for_bridges));
			mButtonFindBridge.setEnabled(false);

		} else if (view.getId() == R.id.fcbl_but_connect) {
			if (mChechManualSelection.isChecked()) {
				mBridgeAddressForConnection = mEditManualAddress.getText().toString();
				mService.connectToBridgeAsync(mBridgeAddressForConnection, DEFAULT_PORT, "myPhone");

			} else {
				mBridgeAddressForConnection = mSelectedAddress;

				if (mBridgeAddressForConnection == null || "".equals(mBridgeAddressForConnection)) {
					Toast.makeText(getActivity(), getText(R.string.actb_text_no_selected_address), Toast.LENGTH_LONG).show();
					return;
				}

				mService.connectToBridgeAsync(mBridgeAddressForConnection, DEFAULT_PORT, "myPhone");
			}

			mEditManualAddress.setEnabled(false);

			// The waiting state starts the handler's retries on the next tick, at most 500 ms
			// later, so this first request is repeated until onBridgeConnected reports an outcome.
			setStateWaitingForBridgeButton();

			mIsConnecting = true;
		}
	}

	/**
	 * Called from initView; no other path returns to this state.
	 */
	private void setStateInitial() {
		mState = BridgeConnectionStates.BCS_INITIAL;

		mButtonFindBridge.setEnabled(false);

		mSpinnerSelectBridge.setEnabled(false);
		mChechManualSelection.setEnabled(false);
		mTextManualBridgeAddress.setEnabled(false);
		mEditManualAddress.setEnabled(false);
		mButtonConnect.setEnabled(false);
		mTextConfirmMessage.setEnabled(false);
		mImagePairBridge.setEnabled(false);
	}

	/**
	 * Only the pairing hint and picture stay enabled. The checkbox is disabled as well, so the
	 * mode cannot change while retries run; the handler's failure branch re-enables it.
	 */
	private void setStateWaitingForBridgeButton() {
		mState = BridgeConnectionStates.BCS_WAITING_FOR_BRIDGE_BUTTON;

		mButtonFindBridge.setEnabled(false);
		mSpinnerSelectBridge.setEnabled(false);
		mChechManualSelection.setEnabled(false);
		mTextManualBridgeAddress.setEnabled(false);
		mEditManualAddress.setEnabled(false);
		mButtonConnect.setEnabled(false);
		mTextConfirmMessage.setEnabled(true);
		mImagePairBridge.setEnabled(true);
	}

	/**
	 * Leaves the checkbox itself enabled so it can be unchecked again. Connect is enabled at once,
	 * even when the field is empty.
	 */
	private void setStateManualSelection() {
		mState = BridgeConnectionStates.BCS_MANUAL_SELECTION;

		mButtonFindBridge.setEnabled(false);
		mSpinnerSelectBridge.setEnabled(false);
		mTextManualBridgeAddress.setEnabled(true);
		mEditManualAddress.setEnabled(true);
		mButtonConnect.setEnabled(true);
		mTextConfirmMessage.setEnabled(false);
		mImagePairBridge.setEnabled(false);
	}

	/**
	 * The spinner stays disabled here even if bridges were found earlier. It is enabled again only
	 * when a new search result reaches the handler, and Connect waits for onItemSelected.
	 */
	private void setStateAutoDetection() {
		mState = BridgeConnectionStates.BCS_AUTO_DETECT;

		mButtonFindBridge.setEnabled(true);
		mSpinnerSelectBridge.setEnabled(false);
		mTextManualBridgeAddress.setEnabled(false);
		mEditManualAddress.setEnabled(false);
		mButtonConnect.setEnabled(false);
		mTextConfirmMessage.setEnabled(false);
		mImagePairBridge.setEnabled(false);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			setStateManualSelection();
		} else {
			setStateAutoDetection();
		}
	}
	/**
	 * Runs on the thread whose looper was current when the fragment built this Handler, and treats
	 * every message the same way. Each flag is cleared before its work is done, so one callback
	 * causes one round of view changes. For example, a search that returns two addresses fills the
	 * spinner with those two and enables it, while a search that returns none shows the
	 * placeholder entry and a help dialog.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mOnBridgeAddressResolved) {
				mOnBridgeAddressResolved = false;

				if (mBridgesList.size() > 0) {
					addBridgesToSpinner();

					mSpinnerSelectBridge.setEnabled(true);
				} else {
					setSpinnerNoBridges();

					mSpinnerSelectBridge.setEnabled(false);

					// create dialog
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

					builder.setMessage(getText(R.string.actb_no_bridge_found_help));
					builder.setTitle(getText(R.string.actb_no_bridge_found_help_dialog_title));
					builder.setPositiveButton(getText(R.string.button_ok_text), null);

					AlertDialog dialog = builder.create();
					dialog.show();
				}

				// Runs for both outcomes, undoing the disable and the label change made by the
				// Find click.
				mButtonFindBridge.setEnabled(true);
				mButtonFindBridge.setText(getText(R.string.button_find_bridge_text));
			}

			// The flag is set by onBridgeConnected when a pairing attempt fails. Going back to the
			// selection state ends the retries.
			if (mOnBridgeConnectionFailed) {
				mOnBridgeConnectionFailed = false;
				mChechManualSelection.setEnabled(true);
				// Re-applies the state for the current checkbox value, which reopens either manual
				// entry or auto detection.
				onCheckedChanged(mChechManualSelection, mChechManualSelection.isChecked());
				Toast.makeText(getActivity(), getText(R.string.actb_text_pairing_failed), Toast.LENGTH_LONG).show();
			}

			// keep retrying the connection while waiting for the bridge button to be pressed
			if (BridgeConnectionStates.BCS_WAITING_FOR_BRIDGE_BUTTON == mState) {
				SupportLogger.d(TAG, "BridgeConnectionStates.BCS_WAITING_FOR_BRIDGE_BUTTON");

				// The address is read again on every tick, so edits to the manual field take
				// effect on the next retry. Retries stop when onBridgeConnected reports a pairing
				// or a failure.
				if (mChechManualSelection.isChecked()) {
					mBridgeAddressForConnection = mEditManualAddress.getText().toString();
					mService.connectToBridgeAsync(mBridgeAddressForConnection, DEFAULT_PORT, "myPhone");

				} else {
					mBridgeAddressForConnection = mSelectedAddress;

					if (mBridgeAddressForConnection == null || "".equals(mBridgeAddressForConnection)) {
						Toast.makeText(getActivity(), getText(R.string.actb_text_no_selected_address), Toast.LENGTH_LONG).show();
						return;
					}

					mService.connectToBridgeAsync(mBridgeAddressForConnection, DEFAULT_PORT, "myPhone");
				}
			}
		}
	};

	/**
	 * Copies the list and raises the flag; the spinner and the dialog are updated by the handler
	 * on its next tick.
	 */
	@Override
	public void onBridgeAddressesResolved(boolean isBridgeFound, String[] bridgesList, PhaException error) {
		mBridgesList.clear();
		mBridgesList.addAll(Arrays.asList(bridgesList));

		mOnBridgeAddressResolved = true;
	}

	/**
	 * Builds a fresh adapter over mSpinnerList rather than mBridgesList, so the spinner's
	 * positions are the indices that onItemSelected reads from mSpinnerList.
	 */
	void addBridgesToSpinner() {
		mSpinnerList.clear();
		mSpinnerList.addAll(mBridgesList);

		Context context = getActivity();
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, mSpinnerList);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerSelectBridge.setAdapter(dataAdapter);

		mSpinnerSelectBridge.setPrompt(SPINNER_SELECT_BRIDGE_STRING);
	}

	/**
	 * Shows a single placeholder entry taken from a string resource.
	 */
	void setSpinnerNoBridges() {
		mSpinnerList.clear();
		mSpinnerList.add((String) getText(R.string.actb_no_bridges_text));

		Context context = getActivity();
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, mSpinnerList);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerSelectBridge.setAdapter(dataAdapter);

		mSpinnerSelectBridge.setEnabled(false);
	}

	/**
	 * A success stops the timer and sets BCS_INVALID before anything else, so a tick that is
	 * already queued finds no waiting state and sends no further request.
	 */
	@Override
	public void onBridgeConnected(boolean isConnected, PhaException error, String username) {
		SupportLogger.d(TAG, "onBridgeConnected");

		mIsConnecting = false;

		// A failed attempt stores nothing; the handler shows it and keeps the screen open.
		if (!isConnected) {
			mOnBridgeConnectionFailed = true;
			return;
		}

		stopTimer();
		mState = BridgeConnectionStates.BCS_INVALID;
		// Only a successful pairing gets here, so the stored settings are those of the bridge
		// that accepted it at mBridgeAddressForConnection.
		mService.updateBridgeSettingsLocal(mBridgeAddressForConnection, username);
		// The settings are stored before finish, while the service is still bound; finishing leads
		// to onPause, which unbinds it.
		getActivity().finish();
	}

	/**
	 * Puts the screen into the waiting state, so the handler's retries run from the next tick.
	 */
	@Override
	public void onWaitingForBridgeButton(boolean isConnected, PhaException error) {
		setStateWaitingForBridgeButton();
	}

	// Spinner Bridge Selection
	public class OnBridgeSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// pos indexes mSpinnerList. When no bridges were found, the spinner is disabled and
			// its only entry is the placeholder text, which is no address.
			if (!parent.isEnabled()) {
				return;
			}
			mSelectedAddress = mSpinnerList.get(pos);

			mEditManualAddress.setText(mSelectedAddress);
			mButtonConnect.setEnabled(true);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// With no selection, Connect is disabled because the auto path has no address to send.
			mButtonConnect.setEnabled(false);
		}
	}

	/**
	 * BCS_INVALID marks a finished pairing, and the handler acts only on
	 * BCS_WAITING_FOR_BRIDGE_BUTTON.
	 */
	enum BridgeConnectionStates {
		BCS_INVALID,
		BCS_INITIAL,
		BCS_MANUAL_SELECTION,
		BCS_AUTO_DETECT,
		BCS_RESOLVING_BRIDGES,
		BCS_WAITING_FOR_BRIDGE_BUTTON
	}

	/**
	 * Registers this fragment as the service's portal event listener before enabling Find and the
	 * checkbox, so callbacks from a search or a pairing reach it. It also fills the manual field
	 * with the service's active local address.
	 */
	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			LightControlService.LightControlServiceBinder binder = (LightControlService.LightControlServiceBinder) service;
			mService = binder.getService();
			mService.setOnPortalEventListener(FragmentLocal.this);

			mButtonFindBridge.setEnabled(true);
			mChechManualSelection.setEnabled(true);

			mBridgeAddress = mService.getActiveBridgeLocalAddress();
			mEditManualAddress.setText(mBridgeAddress);
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			mService = null;
		}
	};
}
