/*
 * Adapts a list of moods into icon-and-text rows, each labelled with the mood's name and drawn
 * with the icon picked by its icon index. When a mood is not timed and its icon index is 0, the
 * icon view's background is also painted with the color of its first time slot's light state. Text
 * and icon clicks do nothing, and isSelected always answers false.
 */
package net.valvaren.lightcontrol.app.moods;

import android.content.Context;
import android.widget.ImageView;

import java.util.ArrayList;

import net.valvaren.lib.android.ui.adapters.IconTextAdapterBase;
import net.valvaren.lightcontrol.common.IconManager;
import net.valvaren.lightcontrol.common.enums.MoodType;
import net.valvaren.lightcontrol.common.types.LcLightState;
import net.valvaren.lightcontrol.common.types.LcMood;
import net.valvaren.lightcontrol.common.types.LcTimeSlotEntry;

public class MoodAdapter extends IconTextAdapterBase<LcMood> {
    boolean mNeedUpdate;
    int mPosition;
    Context mContex;

    public MoodAdapter(Context context,
            ArrayList<LcMood> items) {
        super(context, items, false, false);
        mContex = context;
        mNeedUpdate = false;
    }

    @Override
    protected String getText(LcMood element) {
        return element.getName();
    }

    @Override
    protected int getIcon(ImageView icon, LcMood element) {
        // Such a mood needs at least one time slot, because get(0) on an empty slot list fails.
        if (element.getType() != MoodType.MT_TIMED_MOOD
                && element.getIconIndex() == 0) {
            LcTimeSlotEntry entry = element.getTimeSlots().getAllSlots().get(0);
            LcLightState ls = entry.getLightState();
            icon.setBackgroundColor(ls.getColor());
        }

        // The index lookup happens for every mood, including one whose background was just tinted.
        return IconManager.getMoodIconByIndex(element.getIconIndex());
    }

    @Override
    protected int getSelectedBackgroundColor(LcMood element) {
        return 0x00000000;
    }

    @Override
    protected void onTextClickAction(int position) {
    }

    @Override
    protected void onIconClickAction(int position) {
    }

    @Override
    protected boolean isSelected(LcMood element) {
        return false;
    }

    public boolean getNeedUpdate() {
        return mNeedUpdate;
    }

    public void clearNeedUpdate() {
        mNeedUpdate = false;
    }
}
