/*
 * Shows a colour picker for one bulb or group and keeps the last picked colour for the host to
 * read through getSelectedColor. Each pick is also sent straight to that light through the bound
 * LightControlService. The service is bound in onResume and unbound in onPause. The picker starts
 * from a colour state given to the constructor, which is applied in onCreateView. Without one,
 * once the service connects, it starts from the first slot of the mood being edited or imported.
 */
package net.valvaren.lightcontrol.app.moods.fragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.valvaren.lib.android.ui.colorpickers.HsColorPicker;
import net.valvaren.lib.android.ui.colorpickers.OnColorChanged;
import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.app.moods.IEditMoodFragments;
import net.valvaren.lightcontrol.app.moods.MoodOperationType;
import net.valvaren.lightcontrol.common.enums.MoodType;
import net.valvaren.lightcontrol.common.types.LcLightState;
import net.valvaren.lightcontrol.common.types.LcMood;
import net.valvaren.lightcontrol.service.LightControlService;

public class MoodColorSelectFragment extends Fragment implements OnColorChanged {

    /**
     * Null until the binding connects and again after a disconnect, and onColorChanged checks it
     * before sending anything.
     */
    LightControlService mService;
    HsColorPicker mColorSelector;

    // Service bindings
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            mService = ((LightControlService.LightControlServiceBinder)binder).getService();
            // An edited mood is read by id, as the timed page does, an imported one from the host.
            // A colour mood's state is taken once, so a later pick stays.
            IEditMoodFragments host = (IEditMoodFragments) getActivity();
            LcMood mood = host.getOperation() == MoodOperationType.AEMO_EDIT ? mService.getMoodById(host.getIdToEdit()) : host.getMoodToEdit();
            // A state given to the constructor wins over the mood's. A mood that is not a colour
            // mood, or that has no slots, leaves the state null and the picker untouched. Only the
            // first slot is ever read.
            if(mLightState == null && mood != null && mood.getType() == MoodType.MT_COLOR_MOOD && !mood.getTimeSlots().getAllSlots().isEmpty()){
                mLightState = mood.getTimeSlots().getAllSlots().get(0).getLightState();
                // A first slot whose state is not a colour still fills mLightState, so the guard
                // above stops later connections from reading it again. The picker keeps its
                // current colour in that case.
                if(mLightState.getType() == LcLightState.Type.LS_COLOR){
                    mSelectedColor = mLightState.getColor();
                    mColorSelector.setColor(mSelectedColor);
                }
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };

    boolean mIsGroup;
    int mIndex;
    /**
     * Starts at 0 and then holds the picker's latest colour, so a host reading it before any pick
     * or preset gets 0.
     */
    int mSelectedColor;
    LcLightState mLightState;

    public MoodColorSelectFragment(){
        super();
    }

    /**
     * index goes to the service as a group index when isGroup is true and as a bulb index
     * otherwise; ls may be null.
     */
    public MoodColorSelectFragment(int index, boolean isGroup, LcLightState ls) {
        super();
        mIndex = index;
        mIsGroup = isGroup;
        mSelectedColor = 0;
        mLightState = ls;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_light_selector_color_selector, container, false);

        mColorSelector = (HsColorPicker) rootView.findViewById(R.id.color_selector);
        mColorSelector.setOnColorChangedListener(this);

        if(mLightState != null && mLightState.getType() == LcLightState.Type.LS_COLOR){
            mSelectedColor = mLightState.getColor();
            mColorSelector.setColor(mSelectedColor);
        }

        // The retained instance keeps its fields when the host is recreated, so a rebuilt view is
        // preset again from mLightState.
        setRetainInstance(true);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Connect to the service
        Context context = getActivity();
        // Binding again on every resume reruns onServiceConnected, which is why that callback
        // checks mLightState before loading a mood.
        context.bindService(new Intent(context, LightControlService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Disconnect from the service
        Context context = getActivity();
        context.unbindService(mConnection);
    }

    public int getSelectedColor() {
        return mSelectedColor;
    }

    @Override
    public void onColorChanged(HsColorPicker view, int color) {
        // The colour is stored before the service check, so it is kept even while unbound, when no
        // light is changed.
        mSelectedColor = color;

        if(mService == null){
            return;
        }
        if(mIsGroup){
            mService.setGroupColorAsync(mIndex, color);
        } else {
            mService.setBulbColorAsync(mIndex, color);
        }
    }
}
