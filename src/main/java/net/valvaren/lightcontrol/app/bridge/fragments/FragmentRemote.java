/*
 * Lets the user enter a remote bridge address and port and store them through the bound
 * LightControlService. When the service connects, the fields are filled from its active remote
 * settings. Save passes both strings to updateBridgeSettingsRemote and finishes the hosting
 * activity.
 */
package net.valvaren.lightcontrol.app.bridge.fragments;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import net.valvaren.lib.android.ui.EditTextEx;
import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.service.LightControlService;

public class FragmentRemote extends Fragment implements View.OnClickListener {
	static final String TAG = "FragmentRemote";

	Button mButtonSave;

	TextView mTextRemoteBridgeAddress;
	EditText mEditRemoteAddress;
	TextView mTextRemoteBridgePort;
	EditTextEx mEditRemotePort;

	LightControlService mService;

	Timer mTimer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_connect_to_bridge_remote, container, false);
		// Keeps the fields and the service reference across a configuration change; initView
		// rebuilds only the views.
		setRetainInstance(true);

		initView(rootView);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// The timer is stopped here, but startTimer is never called in this class.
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
		// The service is bound on resume and unbound on pause. mService stays null until
		// onServiceConnected, and Save does nothing before then.
		context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onPause() {
		super.onPause();
		Context context = getActivity();
		context.unbindService(mConnection);
	}

	private void initView(View rootView) {
		mTextRemoteBridgeAddress = (TextView)rootView.findViewById(R.id.fcbr_text_remote_bridge_address);
		mEditRemoteAddress = (EditText)rootView.findViewById(R.id.fcbr_edit_remote_address);

		mTextRemoteBridgePort = (TextView)rootView.findViewById(R.id.fcbr_text_remote_bridge_address);
		mEditRemotePort = (EditTextEx)rootView.findViewById(R.id.fcbr_edit_remote_port);
		// The port field gets "80" through setTextManagamentEnabled and is set to clean on first
		// press; onServiceConnected turns the latter off when a stored port exists.
		mEditRemotePort.setTextManagamentEnabled(true, "80");
		mEditRemotePort.setCleanOnFirstPress(true);

		mButtonSave = (Button)rootView.findViewById(R.id.fcbr_but_save);
		mButtonSave.setOnClickListener(this);
	}

	/**
	 * Has the same shape as the local screen's timer. Any earlier timer is stopped first, then
	 * message 1 is posted to mHandler from the timer thread every 200 ms, five times a second.
	 */
	protected void startTimer() {
		stopTimer();

		mTimer = new Timer();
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

	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}

	};

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.fcbr_but_save && mService != null) {
			mService.updateBridgeSettingsRemote(mEditRemoteAddress.getText().toString(), mEditRemotePort.getText().toString());
			getActivity().finish();
		}
	}

	/**
	 * Fills the address field from the service's active remote address. An empty stored port
	 * leaves the field with its "80" default and clean-on-first-press setting; any other value
	 * turns that setting off and replaces the field's text with the stored port.
	 */
	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			LightControlService.LightControlServiceBinder binder = (LightControlService.LightControlServiceBinder) service;
			mService = binder.getService();

			mEditRemoteAddress.setText(mService.getActiveBridgeRemoteAddress());

			String port = mService.getActiveBridgeRemotePort();
			if (!"".equals(port)) {
				mEditRemotePort.setCleanOnFirstPress(false);
				mEditRemotePort.setTextEx(port);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			mService = null;
		}
	};

}
