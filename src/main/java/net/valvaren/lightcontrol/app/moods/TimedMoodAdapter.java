/*
 * Lists the time slots of a timed mood, each row showing its duration in seconds as text and its
 * light state as an icon. Tapping the text opens MoodTimedSelectTimeDialog with the slot's
 * duration. On Save, OnTimeSelected writes the new value into the slot at the remembered position
 * and raises mNeedUpdate, which callers read with getNeedUpdate and reset with clearNeedUpdate.
 * Tapping the icon launches LightSelectorActivity for that slot through the owning fragment, so
 * the result arrives in that fragment. Until setElementInfo is called, those launches describe a
 * light at element index 0.
 */
package net.valvaren.lightcontrol.app.moods;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import java.util.ArrayList;

import net.valvaren.lib.android.ui.ImageViewEx;
import net.valvaren.lib.android.ui.adapters.TextIconAddapterBase;
import net.valvaren.lightcontrol.app.lightselector.LightSelectorActivity;
import net.valvaren.lightcontrol.common.HueStateIconSetter;
import net.valvaren.lightcontrol.common.IconManager;
import net.valvaren.lightcontrol.common.types.LcLightState;
import net.valvaren.lightcontrol.common.types.LcTimeSlotEntry;
import net.valvaren.lightcontrol.settings.LightControlSettings;

public class TimedMoodAdapter extends TextIconAddapterBase<LcTimeSlotEntry>
    implements MoodTimedSelectTimeDialog.OnTimeSelected {
    /**
     * Row of the last text or icon tap. OnTimeSelected writes to this row, so it must still index
     * the same slot when the dialog is saved.
     */
    int mPosition;
    Context mContex;
    boolean mNeedUpdate;
    int  mElementIndex = 0;
    boolean mIsGroup = false;
    Fragment          mFragment;
    LightControlSettings mSettings;

    /**
     * Request code for the light selector launch, which the fragment's result handling has to
     * match.
     */
    public static final int NEW_LIGHT_STATE_ACTIVITY = 200;

    public TimedMoodAdapter(
        Context context,
        ArrayList<LcTimeSlotEntry> items,
        Fragment fragment) {
        super(context, items, true, true);
        mContex = context;
        mNeedUpdate = false;
        mFragment = fragment;
        // Supplies the icon-frame setting, which getIcon reads each time a row is drawn.
        mSettings = new LightControlSettings(context);
    }

    @Override
    protected String getText(LcTimeSlotEntry element, TextView textView) {
        // A slice of 10 is shown as "10 seconds".
        return String.format("%d seconds", element.getTimeSlice());
    }

    @Override
    protected int getIcon(LcTimeSlotEntry element, ImageViewEx icon) {
        // Set if frames are enabled or disabled
        icon.setFrameEnabled(mSettings.getColorsIconFrameEnabled());

        LcLightState ls = element.getLightState();
        HueStateIconSetter.setLightStateToIcon(ls, icon);
        return IconManager.getStateIconByIndex(
            element.getLightState().getIconIndex());
    }

    @Override
    protected void onTextClickAction(int position) {
        mPosition = position;
        showSelectTimeDialog();
    }

    @Override
    protected void onIconClickAction(int position) {
        mPosition = position;
        Intent ls = new Intent(mContex, LightSelectorActivity.class);
        // Passes the element kind as "element_group" or "element_light", the element and slot
        // indexes, and the slot's current light state as JSON text.
        ls = LightSelectorActivity.setInputParametersMood(
            ls,
            mIsGroup ? "element_group" : "element_light",
            mElementIndex,
            position,
            mElements.get(position).getLightState().toJSON().toString());
        // Started from the fragment rather than the context, so the result comes back to that
        // fragment with this request code.
        mFragment.startActivityForResult(ls, NEW_LIGHT_STATE_ACTIVITY);
    }

    public boolean getNeedUpdate() {
        return mNeedUpdate;
    }

    public void clearNeedUpdate() {
        mNeedUpdate = false;
    }

    public void setElementInfo(boolean isGroup, int elementIndex) {
        mIsGroup = isGroup;
        mElementIndex = elementIndex;
    }


    private void showSelectTimeDialog() {
        // Opens the dialog with the current duration of the tapped slot.
        LcTimeSlotEntry entry = mElements.get(mPosition);
        MoodTimedSelectTimeDialog dialog
            = new MoodTimedSelectTimeDialog(mContex, this, entry.getTimeSlice());
        dialog.show();
    }

    @Override
    public void OnTimeSelected(int seconds) {
        // Changes the slot in the list directly. mNeedUpdate is the only signal raised here that a
        // slot changed.
        mElements.get(mPosition).setTimeSlice(seconds);
        mNeedUpdate = true;
    }
}
