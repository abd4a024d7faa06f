/*
 * Row adapter for the mood picker: each row shows a mood's name and icon, and the row whose id
 * equals the id given at construction is drawn as selected on a light gray background.
 */
package net.valvaren.lightcontrol.app.presets;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import java.util.ArrayList;

import net.valvaren.lib.android.ui.adapters.IconTextAdapterBase;
import net.valvaren.lightcontrol.common.IconManager;
import net.valvaren.lightcontrol.common.enums.MoodType;
import net.valvaren.lightcontrol.common.types.LcLightState;
import net.valvaren.lightcontrol.common.types.LcMood;
import net.valvaren.lightcontrol.common.types.LcTimeSlotEntry;

public class PresetPickAMoodAdapter extends IconTextAdapterBase <LcMood> {
	int mPosition;
	final Context mContex;
	boolean mNeedUpdate;
	final String mSelectedId;

	public PresetPickAMoodAdapter (Context context, ArrayList<LcMood> items, String selectedId) {
		super (context, items, false, false);
		mContex = context;
		mNeedUpdate = false;
		mSelectedId = selectedId;
	}
	
	public boolean getNeedUpdate() {
		return mNeedUpdate;
	}
	
	public void clearNeedUpdate() {
		mNeedUpdate = false;
	}

	@Override
	protected String getText(LcMood element) {
		return element.getName();
	}

	@Override
	protected int getIcon(ImageView icon, LcMood element) {
		// Non-timed moods with icon index 0 show the color of their first time slot's light state
		// as the icon background; the icon itself still comes from IconManager by index.
		if (element.getType() != MoodType.MT_TIMED_MOOD){
			{
				if (element.getIconIndex() == 0)
				{
					LcTimeSlotEntry entry = element.getTimeSlots().getAllSlots().get(0);
					LcLightState ls = entry.getLightState();
					icon.setBackgroundColor(ls.getColor());
				}
			}
		}
		
		return IconManager.getMoodIconByIndex(element.getIconIndex());
	}
	
	@Override
	protected void onTextClickAction(int position) {
	}

	@Override
	protected void onIconClickAction(int position) {
	}
	
	@Override
	protected boolean isSelected(LcMood element) {
		// mSelectedId is fixed at construction, so the highlighted row stays the one the entry had
		// when the dialog opened.
		return mSelectedId.equals(element.getId());
	}
	
	@Override
	protected int getSelectedBackgroundColor(LcMood element) {
		return Color.LTGRAY;
	}
}
