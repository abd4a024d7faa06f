/*
 * Shows the service's predefined light states in a grid. A tap applies the state to one bulb or
 * group, and a long press offers deletion of states that are not system objects. While the view
 * exists, a Timer posts a message every 500 ms. The Handler then reloads the list when the service
 * flags a change, and redraws the grid when mNeedUpdateView is set. The service is bound in
 * onResume and unbound in onPause. The connection callback loads the initial list and picks its
 * first entry as the default selection.
 */
package net.valvaren.lightcontrol.app.lightselector.fragments;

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
import android.widget.Button;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.app.lightselector.PredefinedStateAdapter;
import net.valvaren.lightcontrol.common.types.LcLightState;
import net.valvaren.lightcontrol.service.LightControlService;

public class LsFragmentPredefined extends Fragment
	implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	LightControlService mService;
	PredefinedStateAdapter mAdapter;
	GridView mGridView;
	/**
	 * Created in startTimer and cancelled in stopTimer. At most one exists at a time, because
	 * startTimer stops any previous one first.
	 */
	Timer mTimer;
	
	/**
	 * Set whenever mElements changes; the next Handler tick clears it and invalidates the grid.
	 */
	boolean mNeedUpdateView;
	
	int mIndex;
	boolean mIsGroup;
	LcLightState mLightState;
	/**
	 * The last tapped state, or the first loaded state until a tap. Stays null if the service
	 * returns an empty list and nothing is tapped.
	 */
	LcLightState mSelectedLightState;
	
	// Used to fill list of predefined entries
	ArrayList<LcLightState> mElements;

	final static int PROGRESS_OFFSET = 2000;
	
	// Arguments that keep the index and group flag when the system recreates the fragment
	final static String KEY_INDEX = "index";
	final static String KEY_IS_GROUP = "is_group";
	
	public LsFragmentPredefined() {
		mIndex = 0;
		mIsGroup = false;
		mLightState = null;
	}
	
	/**
	 * Index and group flag also go into the arguments, which onCreateView reads back. mLightState
	 * is kept only in the field.
	 */
	public LsFragmentPredefined(int index, boolean isGroup, LcLightState ls) {
		mIndex = index;
		mIsGroup = isGroup;
		mLightState = ls;
		Bundle arguments = new Bundle();
		arguments.putInt(KEY_INDEX, index);
		arguments.putBoolean(KEY_IS_GROUP, isGroup);
		setArguments(arguments);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_light_selector_predefined, container, false);
		
		if (getArguments() != null) {
			mIndex = getArguments().getInt(KEY_INDEX);
			mIsGroup = getArguments().getBoolean(KEY_IS_GROUP);
		}
		
		mGridView = (GridView) rootView.findViewById(R.id.fls_predefined_gridview);

        // The same list object is later filled in place with clear and addAll, so the reference
        // given to the adapter is the one that gets filled.
        mElements = new ArrayList<LcLightState>();
        
        // Create the adapter with empty list
        mAdapter = new PredefinedStateAdapter(getActivity(), mElements, null);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnItemLongClickListener(this);
        
        // Makes the first timer tick redraw the grid.
        mNeedUpdateView = true;
        
		setRetainInstance(true);
		
		// Paired with stopTimer in onDestroyView, so ticks run only while the grid view exists.
		startTimer();
		
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		stopTimer();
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
            
            // Get all predefined states 
            mElements.clear();
            mElements.addAll(mService.getPredefinedStates());
            if (mElements.size() > 0) {
            	mSelectedLightState = mElements.get(0);
            }
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			mService = null;
		}
	};
	
	// ----------------------------------------------------------------------------
	// Timer
	// ----------------------------------------------------------------------------
	
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mService != null) {
            	// The flag is cleared before reloading, so each change reported by the service
            	// triggers one reload.
            	if (mService.getPredefinedStatesNeedUpdate()) {
            		mService.clearPredefinedStatesNeedUpdate();
            		
            		mElements.clear();
            		mElements.addAll(mService.getPredefinedStates());
            		
            		mNeedUpdateView = true;
            	}
            }
            
            // Update grid views
            if (mNeedUpdateView) {
            	mNeedUpdateView = false;
            	mGridView.invalidateViews();
            }
        }
    };
    
    protected void startTimer() {
    	stopTimer();
    	
    	mTimer = new Timer();
    	
        // First tick after a delay of 0, then every 500 ms. Fixed-rate timing catches up on ticks
        // that ran late.
        mTimer.scheduleAtFixedRate(new TimerTask() {
        	public void run() {
        		mHandler.obtainMessage(1).sendToTarget();
        	}
        }, 0, 500);
    }
      
    protected void stopTimer() {
    	if (mTimer != null) {
    		mTimer.cancel();
    		mTimer = null;
    	}
    }
    // ----------------------------------------------------------------------------
    // Public functions
    // ----------------------------------------------------------------------------
    
    public LcLightState getSelectedLightState() {
    	return mSelectedLightState;
    }
    
	// ----------------------------------------------------------------------------
	// OnItemClickListener interface.
	// ----------------------------------------------------------------------------

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The selection changes even when the service is not bound, but nothing is sent to the
		// light in that case.
		mSelectedLightState = mElements.get(position);
		
		if (mService != null) {
			switch (mElements.get(position).getType()) {
			case LS_ON_OFF:
				if (mIsGroup) {
					mService.setGroupOnState(mIndex, mElements.get(position).isOn());
				} else {
					mService.setBulbOnAsync(mIndex, mElements.get(position).isOn());
				}
				break;
			// The stored ct is passed unchanged; the colour-temperature fragment stores these
			// presets in mireds.
			case LS_COLOR_TEMPERATURE:
				if (mIsGroup) {
					mService.setGroupColorTemperature(mIndex, mElements.get(position).getCt());
				} else {
					mService.setBulbColorTemperatureAsync(mIndex, mElements.get(position).getCt());
				}
				break;
			case LS_COLOR:
				if (mIsGroup) {
					mService.setGroupColorAsync(mIndex, mElements.get(position).getColor());
				} else {
					mService.setBulbColorAsync(mIndex, mElements.get(position).getColor());
				}
				break;
			}
		}
	}

	// ----------------------------------------------------------------------------
	// OnItemLongClickListener interface.
	// ----------------------------------------------------------------------------

	private void showLongClickOptionsDialog(int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
	    builder.setTitle(getActivity().getText(R.string.select_action_text));

	    LayoutInflater inflater = LayoutInflater.from(getActivity());
	    View dialogView = inflater.inflate(R.layout.dialog_ls_predefined_long_click_action, null);

	    final AlertDialog dialog = builder.create();
	    
	    Button deleteButton = (Button) dialogView.findViewById(R.id.ls_predefined_lca_delete);
	    
	    // System objects show the button disabled and cannot be deleted from here.
	    LcLightState els = mElements.get(position);
	    deleteButton.setEnabled(!els.isSystemObject());
	    
	    deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Checked again at click time, and deletion goes by position: the local entry and
            	// the service's entry at the same index are both removed. This relies on mElements
            	// keeping the service's order, as it is filled straight from getPredefinedStates.
            	LcLightState els = mElements.get(position);
    		    if (!els.isSystemObject()) {
		            mElements.remove(position);
		            mService.deletePredefinedState(position);
		            // The grid redraws on the next timer tick, at most about 500 ms later.
		            mNeedUpdateView = true;
    		    }
    		    
                dialog.dismiss();
            }
        });
	    
	    // Zero spacing puts the inflated layout against the dialog edges.
	    dialog.setView(dialogView, 0, 0, 0, 0);
	    dialog.show();
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		showLongClickOptionsDialog(position);
		// Returning true consumes the long press, so no item click follows it.
		return true;

	}
}
