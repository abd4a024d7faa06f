/*
 * Lets the user choose a white colour temperature in kelvin for one bulb or group, with a seek bar
 * or a grid of ten presets from 2000 to 6500 K. Seek-bar progress is kelvin minus PROGRESS_OFFSET.
 * setColorTempText records the kelvin value and shows it, and the two send paths convert it to
 * mireds (1000000 / K) before calling LightControlService. The service is bound in onResume and
 * unbound in onPause; while it is unbound, changes update the text but send nothing. The
 * save-as-preset menu item stores the current value as a mired preset.
 */
package net.valvaren.lightcontrol.app.lightselector.fragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.app.lightselector.ColorTemperaturePresetAdapter;
import net.valvaren.lightcontrol.common.CtPresetEntry;
import net.valvaren.lightcontrol.common.types.LcLightState;
import net.valvaren.lightcontrol.service.LightControlService;

public class ColorTemperatureFragment extends Fragment
	implements SeekBar.OnSeekBarChangeListener, AdapterView.OnItemClickListener {
	
	TextView mTextColorTemperature;
	int mSelectedTemperature;
	SeekBar mSeekBarColorTemperature;
	GridView mGridView;
	int mIndex;
	boolean mIsGroup;
	LcLightState mLightState;
	
	/**
	 * Progress p stands for p + 2000 K, so progress 0 is 2000 K and 6500 K is progress 4500.
	 */
	final static int PROGRESS_OFFSET = 2000; 
	
	// Arguments that keep the index and group flag when the system recreates the fragment
	final static String KEY_INDEX = "index";
	final static String KEY_IS_GROUP = "is_group";
	
	LightControlService mService;
	
	// Used to fill list of predefined entries
	ArrayList<CtPresetEntry> mElements;
	ColorTemperaturePresetAdapter mAdapter;
	
	public ColorTemperatureFragment() {
		mIndex = 0;
		mIsGroup = false;
		mLightState = null;
	}
	
	/**
	 * Index and group flag go into the arguments and are restored from them in onCreateView.
	 * mLightState does not, so it lives only in this instance.
	 */
	public ColorTemperatureFragment(int index, boolean isGroup, LcLightState ls) {
		mIndex = index;
		mIsGroup = isGroup;
		mLightState = ls;
		Bundle arguments = new Bundle();
		arguments.putInt(KEY_INDEX, index);
		arguments.putBoolean(KEY_IS_GROUP, isGroup);
		setArguments(arguments);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_light_selector_color_temperature, container, false);
		
		// Arguments take precedence over the fields set by the constructors, so a fragment
		// re-created through the default constructor still targets the right bulb or group.
		if (getArguments() != null) {
			mIndex = getArguments().getInt(KEY_INDEX);
			mIsGroup = getArguments().getBoolean(KEY_IS_GROUP);
		}
		
		// Calculate the initial color temperature
		int ct = 3000;
		
		if (mLightState != null) {
			if (mLightState.getType() == LcLightState.Type.LS_COLOR_TEMPERATURE) {
				// The stored state holds mireds; 1000000 / 250 = 4000 K.
				ct = 1000000 / mLightState.getCt();
			}
		}
		
		// Clamps the kelvin to the bar's 2000 to 6500 K, then turns it into progress; 4000 K
		// gives progress 2000.
		if (ct < PROGRESS_OFFSET) {
			ct = PROGRESS_OFFSET;
		}
		if (ct > 6500) {
			ct = 6500;
		}
		ct -= PROGRESS_OFFSET;
		
		mTextColorTemperature = (TextView) rootView.findViewById(R.id.color_temp_text_ct);
		
		mSeekBarColorTemperature = (SeekBar) rootView.findViewById(R.id.color_temp_seekbar);
		// The listener is attached after the initial setProgress, so setting the start position
		// sends nothing to the light.
		mSeekBarColorTemperature.setProgress(ct);
		mSeekBarColorTemperature.setOnSeekBarChangeListener(this);
		
		mGridView = (GridView) rootView.findViewById(R.id.color_temp_gridview);
		
		// Init list
        mElements = new ArrayList<CtPresetEntry>();
        
        // Must run before the adapter is built so the grid starts with all ten presets.
        generateList();
        
        mAdapter = new ColorTemperaturePresetAdapter(getActivity(), mElements);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        
        // Also sets mSelectedTemperature, which the menu handler and
        // getSelectedTemperatureInKelvins depend on.
        setColorTempText(ct);
		
		setHasOptionsMenu(true);

		setRetainInstance(true);
		
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	// ------------------------------------------------------------
	// Service binding
	// ------------------------------------------------------------
	
	@Override
	public void onResume() {
		super.onResume();
		Context pContext = getActivity();
		
		pContext.bindService(new Intent(pContext, LightControlService.class), mConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Context pContext = getActivity();
		pContext.unbindService(mConnection);
	}
	
	private final ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// We've bound to LightControlService, cast the IBinder and get the service instance
			LightControlService.LightControlServiceBinder binder = (LightControlService.LightControlServiceBinder) service;
            mService = binder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			mService = null;
		}
	};
	
	// ----------------------------------------------------------------------------
	// Options menu
	// ----------------------------------------------------------------------------

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = false;
		
		switch (item.getItemId()) {
			case R.id.menu_save_as_preset:
		        if (mService != null) {
		        	// After onCreateView, mSelectedTemperature is progress plus 2000, so it is at
		        	// least 2000 and the divisor is never zero. 3000 K is saved as 333 mireds.
		        	mService.addPredefinedStateColorTemperature(1000000 / mSelectedTemperature);
		        	Toast.makeText(getActivity(), getActivity().getText(R.string.light_selector_added_to_the_predefined_states), Toast.LENGTH_SHORT).show();
		        }
				res = true;
				break;
		}
		
		return res;
	}
	
	// ----------------------------------------------------------------------------
	// Logic
	// ----------------------------------------------------------------------------
	
	void setColorTempText(int progress) {
		// Stores kelvin, not progress. For example, progress 1500 is recorded and shown as 3500 K.
		int ct = progress + PROGRESS_OFFSET;
		mSelectedTemperature = ct;
		
		String text = getActivity().getText(R.string.fragment_lsct_color_temperature) + " " + ct + "K";
		
		mTextColorTemperature.setText(text);
	}
	
	/**
	 * Worked example: progress 1500 becomes 3500 K for the text, then 1000000 / 3500 = 285 mireds
	 * (integer division) for the service.
	 */
	void setAndSendColorTemperature(int progress) {
		int ct = progress + PROGRESS_OFFSET;
		
		setColorTempText(progress);
		
		ct = 1000000 / ct;
		
		// As in the menu handler, nothing is sent before the service is bound.
		if (mService == null) {
			return;
		}
		if (mIsGroup) {
			mService.setGroupColorTemperature(mIndex, ct);
		} else {
			mService.setBulbColorTemperatureAsync(mIndex, ct);
		}
	}
	
	private void addEntry(int img, int ct) {
		CtPresetEntry e = new CtPresetEntry();
		
		e.setCt(ct);
		e.setIconResourceId(img);
		
		mElements.add(e);
	}
	
	/**
	 * Clears first, so calling it again rebuilds the list instead of adding duplicates. The grid
	 * order matches the order of these calls, and onItemClick uses that position.
	 */
	private void generateList() {		
		mElements.clear();
		
		addEntry(R.drawable.icon_ct_2000, 2000);
		addEntry(R.drawable.icon_ct_2500, 2500);
		addEntry(R.drawable.icon_ct_3000, 3000);
		addEntry(R.drawable.icon_ct_3500, 3500);
		addEntry(R.drawable.icon_ct_4000, 4000);
		addEntry(R.drawable.icon_ct_4500, 4500);
		addEntry(R.drawable.icon_ct_5000, 5000);		
		addEntry(R.drawable.icon_ct_5500, 5500);		
		addEntry(R.drawable.icon_ct_6000, 6000);		
		addEntry(R.drawable.icon_ct_6500, 6500);
	}
	
	// ----------------------------------------------------------------------------
	// OnSeekBarChangeListener interface
	// ----------------------------------------------------------------------------
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Filters out programmatic changes, such as the setProgress in onItemClick, so a preset
		// tap is sent once and not twice.
		if (fromUser) {
			setAndSendColorTemperature(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar sb) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar sb) {
	}
	
	// ----------------------------------------------------------------------------
	// Public methods
	// ----------------------------------------------------------------------------
	
	public int getSelectedTemperatureInKelvins() {
		return mSelectedTemperature;
	}

	// ----------------------------------------------------------------------------
	// OnItemClickListener interface
	// ----------------------------------------------------------------------------

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Preset values are in kelvin. For example, 5000 K moves the bar to progress 3000 and
		// sends 200 mireds.
		int ct;
		CtPresetEntry e = mElements.get(position); 
		ct = e.getCt();

		mSeekBarColorTemperature.setProgress(ct - PROGRESS_OFFSET);
		setColorTempText(ct - PROGRESS_OFFSET);
		
		ct = 1000000 / ct;
				
		if (mService == null) {
			return;
		}
		if (mIsGroup) {
			mService.setGroupColorTemperature(mIndex, ct);
		} else {
			mService.setBulbColorTemperatureAsync(mIndex, ct);
		}
	}		
}
