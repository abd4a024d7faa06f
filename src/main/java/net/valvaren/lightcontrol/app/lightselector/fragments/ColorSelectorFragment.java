/*
 * Lets the user pick a colour for one bulb or group and sends each change to LightControlService
 * as it happens. The picker's start colour comes from a caller-supplied colour state if there is
 * one, otherwise from the live bulb or group once the service binds. The service is bound in
 * onResume and unbound in onPause, and the connection callback stores it in mService. The picker
 * callback and the save-as-preset menu item act only while mService is set. getSelectedColor
 * reports the last colour shown or sent.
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
import android.widget.Toast;

import net.valvaren.lib.android.ui.colorpickers.HsColorPicker;
import net.valvaren.lib.android.ui.colorpickers.OnColorChanged;
import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.common.types.LcLightState;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.philips.hue.common.types.HueBulb;
import net.valvaren.philips.hue.common.types.HueGroup;
import net.valvaren.supportfunctions.SupportFunctions;

public class ColorSelectorFragment extends Fragment
		implements OnColorChanged {
	HsColorPicker mColorSelector;
	int mIndex;
	int mSelectedColor;
	boolean mIsGroup;
	/**
	 * Caller-supplied state. When its type is LS_COLOR, it fixes the picker's start colour and
	 * stops the service connection from replacing it with the live colour.
	 */
	LcLightState mLightState;
	
	private LightControlService mService;
	
	public ColorSelectorFragment() {
		mIndex = 0;
		mSelectedColor = 0;
		mIsGroup = false;
		mLightState = null;
	}
	
	/**
	 * Keeps the values only in fields and sets no fragment arguments, so they last only while this
	 * instance does. setRetainInstance in onCreateView keeps the instance itself across activity
	 * recreation.
	 */
	public ColorSelectorFragment(int index, boolean isGroup, LcLightState ls) {
		mIndex = index;
		mIsGroup = isGroup;
		mSelectedColor = 0;
		mLightState = ls;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_light_selector_color_selector, container, false);
		
		mColorSelector = (HsColorPicker) rootView.findViewById(R.id.color_selector);
		// Registers before any setColor call, so the colour set from mLightState goes through the
		// same listener.
		mColorSelector.setOnColorChangedListener(this);
		
		if (mLightState != null) {
			if (mLightState.getType() == LcLightState.Type.LS_COLOR) {
				mSelectedColor = mLightState.getColor();
				mColorSelector.setColor(mSelectedColor);
			}
		}
		
		// Without this the fragment gets no onOptionsItemSelected calls, and the save-as-preset
		// item would not reach it.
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
		
		// Each resume binds and each pause unbinds, so calls stay paired. mConnection is final, so
		// the same object is passed to both calls.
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
            // Reached after each bind, so the live colour is read again after every resume, unless
            // the early return below applies.
            mService = binder.getService();
            
            // A colour state given by the caller (a mood slot's) stays as onCreateView showed it.
            if (mLightState != null && mLightState.getType() == LcLightState.Type.LS_COLOR) {
            	return;
            }
            
            // Stays 0 when the service has no bulb or group at mIndex, and the picker is then set
            // to 0.
            int color = 0;
            
            // Without a colour state the picker shows the live light color.
            if (mIsGroup) {
            	HueGroup g = mService.getGroupByIndex(mIndex);
            	if (g != null) {
            		color = SupportFunctions.getColorFromPhilipsHueSat(g.getHue(), g.getSat());
            	}
            } else {
            	HueBulb b = mService.getBulbByIndex(mIndex);
            	if (b != null) {
            		color = SupportFunctions.getColorFromPhilipsHueSat(b.getHue(), b.getSaturation());
            	}
            }
            
            mSelectedColor = color;
            mColorSelector.setColor(color);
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
		        // The item is reported as handled even when the service is not bound; no preset is
		        // added and no toast is shown in that case.
		        if (mService != null) {
		        	mService.addPredefinedStateColor(mSelectedColor);
		        	Toast.makeText(getActivity(), getActivity().getText(R.string.light_selector_added_to_the_predefined_states), Toast.LENGTH_SHORT).show();
		        }
				res = true;
				break;
		}
		
		return res;
	}
	
	public int getSelectedColor() {
		return mSelectedColor;
	}

	// ----------------------------------------------------------------------------
	// OnColorChanged interface
	// ----------------------------------------------------------------------------

	@Override
	public void onColorChanged(HsColorPicker view, int color) {
        // Moves made before the service is bound send nothing and leave mSelectedColor unchanged.
        if (mService != null) {
        	mSelectedColor = color;
        	
        	if (mIsGroup) {
        		mService.setGroupColorAsync(mIndex, color);
        	} else {
        		mService.setBulbColorAsync(mIndex, color);
        	}
        }
	}
}
