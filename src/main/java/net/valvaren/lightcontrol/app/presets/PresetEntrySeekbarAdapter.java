/*
 * Binds each preset entry to a row that shows the chosen bulb or group name, a brightness seek bar
 * and a mood icon, and lets the user change all three. Text taps open a bulb or group picker, and
 * icon taps open a mood picker. Each picker calls back into this adapter, which writes the choice
 * into the entry at mPosition and sets mNeedUpdate for the owner to poll and clear. mUsedBulbs and
 * mUsedGroups hold indices already taken and are passed to the pickers so that choices stay unique
 * across entries.
 */
package net.valvaren.lightcontrol.app.presets;

import android.content.Context;
import android.widget.SeekBar;
import android.widget.Toast;

import java.util.ArrayList;

import net.valvaren.lib.android.ui.ImageViewEx;
import net.valvaren.lib.android.ui.adapters.TopTextBottomSeekbarRightIconAdapterBase;
import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.billing.LcFeatureState;
import net.valvaren.lightcontrol.common.IconManager;
import net.valvaren.lightcontrol.common.enums.MoodType;
import net.valvaren.lightcontrol.common.types.LcLightState;
import net.valvaren.lightcontrol.common.types.LcMood;
import net.valvaren.lightcontrol.common.types.LcPresetEntry;
import net.valvaren.lightcontrol.common.types.LcTimeSlotEntry;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.lightcontrol.settings.LightControlSettings;
import net.valvaren.philips.hue.common.types.HueBulb;
import net.valvaren.philips.hue.common.types.HueGroup;

public class PresetEntrySeekbarAdapter
	extends TopTextBottomSeekbarRightIconAdapterBase <LcPresetEntry>
	implements PresetEntryPickABulbDialog.OnBulbSelected,
	PresetEntryPickAGroupDialog.OnGroupSelected,
	PresetEntryPickAMoodDialog.OnMoodSelected {
	
	/**
	 * Indices already assigned to entries: the owner fills them through the add methods, the
	 * selection callbacks keep them current, and the bulb picker may append group members to
	 * mUsedBulbs.
	 */
	ArrayList <Integer> mUsedGroups;
	ArrayList <Integer> mUsedBulbs;
	
	Context mContex;
	/**
	 * Row whose picker is open; the selection callbacks write to this entry, so it must be set
	 * before a dialog is shown.
	 */
	int mPosition;
	boolean mNeedUpdate;
	LightControlService mService;
	LightControlSettings mSettings;
	PresetEntryPickAMoodDialog mPickAMoodDialog;

	public PresetEntrySeekbarAdapter (Context context, ArrayList<LcPresetEntry> items, LightControlService service) {
		super (context, items);
		
		mElements = items;
		mUsedBulbs = new ArrayList<Integer>();
		mUsedGroups = new ArrayList<Integer>();		
		mContex = context;
		mService = service;
		mNeedUpdate = false;		
		mSettings = new LightControlSettings(context);
	}
	
	public boolean getNeedUpdate() {
		return mNeedUpdate;
	}
	
	public void clearNeedUpdate() {
		mNeedUpdate = false;
	}
	
	public void addUsedBulbIndex (int value) {
		mUsedBulbs.add(Integer.valueOf(value));
	}
	
	public void removeUsedBulbIndex (int bulbIndex) {
		int bulb = Integer.valueOf(bulbIndex);
		
		for (int i = 0; i < mUsedBulbs.size(); i++) {
			if (mUsedBulbs.get(i).intValue() == bulb) {
				mUsedBulbs.remove(i);
			}
		}
	}
	
	public void addUsedGroupIndex (int value) {
		mUsedGroups.add(Integer.valueOf(value));
	}
	
	/**
	 * Besides dropping the group index, this also releases the group's member bulbs from
	 * mUsedBulbs, which the bulb picker adds when it expands used groups. Without a service the
	 * members cannot be looked up and stay marked as used.
	 */
	public void removeUsedGroupIndex (int groupIndex) {
		int group = Integer.valueOf(groupIndex);
		ArrayList<HueBulb> bulbsInGroup = new ArrayList<HueBulb>();
		
		for (int i = 0; i < mUsedGroups.size(); i++)
		{
			if (mUsedGroups.get(i).intValue() == group)
			{
				mUsedGroups.remove(i);
			}
		}
		
		if (mService != null)
		{
			bulbsInGroup.addAll(mService.getBulbsForGroupInArrayList(groupIndex));
		}
		
		for (HueBulb b : bulbsInGroup)
		{
			for (int j = 0; j < mUsedBulbs.size(); j++)
			{
				if (mUsedBulbs.get(j).intValue() == b.getIndex())
				{
					mUsedBulbs.remove(j);
				}
			}			
		}
	}
	
	@Override
	protected String getText(LcPresetEntry element) {
		String result = "";
		// An index of 0 means no bulb or group has been chosen yet, so a prompt is shown; a failed
		// lookup yields an empty string.
		int index = element.getElementIndex();
		
		if (element.isGroup() == false) {
			if (index == 0) {
				result = (String) mContex.getText(R.string.activity_add_edit_preset_click_to_select_bulb);
			} else if (mService == null) {
				result = (String) mContex.getText(R.string.activity_add_edit_preset_adapter_no_connection_cannot_read_name_text);
			} else {
				HueBulb b = mService.getBulbByIndex(index); 
				if (b != null) {
					result = b.getName();
				}
			}
		} else {
			if (index == 0) {
				result = (String) mContex.getText(R.string.activity_add_edit_preset_click_to_select_group);
			} else if (mService == null) {
				result = (String) mContex.getText(R.string.activity_add_edit_preset_adapter_no_connection_cannot_read_name_text);
			} else {
				HueGroup g = mService.getGroupByIndex(index);
				if (g != null) {
					result = g.getName();
				}
			}
		}
		return result;
	}


	@Override
	protected int getSeekBarPosition(LcPresetEntry element,	SeekBar seekBar) {
		
		if (mService == null) {
			seekBar.setEnabled(false);
		} else {
			// Brightness can only be changed when the extended presets feature is purchased;
			// without a service the bar stays disabled.
			seekBar.setEnabled (mService.getFeatureExtendedPresetsState() == LcFeatureState.LC_FEATURE_STATE_PURCHASED ? true : false);
		}
		
		return element.getBrightness();
	}

	@Override
	protected int getIcon(LcPresetEntry element, ImageViewEx icon) {
		// The cross icon is the fallback when the entry has no mood, there is no service, or the
		// mood id is not found.
		int result = R.drawable.icon_cross_white;
		LcMood mood;
		icon.setFrameEnabled(mSettings.getColorsIconFrameEnabled());
		
		String moodId = element.getMoodId();
		if(!moodId.isEmpty() && mService != null) 
		{
			mood = mService.getMoodById(moodId);
			if (mood != null) {
				// Non-timed moods with icon index 0 use the color of their first time slot's light
				// state as the icon background.
				if (mood.getType() != MoodType.MT_TIMED_MOOD){
					if (mood.getIconIndex() == 0)
					{
						LcTimeSlotEntry entry = mood.getTimeSlots().getAllSlots().get(0);
						LcLightState ls = entry.getLightState();
						icon.setBackgroundColor(ls.getColor());
					}
				}
				result = IconManager.getMoodIconByIndex(mood.getIconIndex());
			}
		}
		return result;
	}

	@Override
	protected void onTextClickAction(int position) {
		PresetEntryPickABulbDialog bulbDialog;
		PresetEntryPickAGroupDialog groupDialog;
		
		mPosition = position;
		if (mService == null) {
			return;
		}

		if (mElements.get(position).isGroup() == false) {
			
			//Pick a bulb
			bulbDialog = new PresetEntryPickABulbDialog (mContex, mService, this, mUsedBulbs, mUsedGroups);
			bulbDialog.show();
		} else {
			
			//Pick a group
			groupDialog = new PresetEntryPickAGroupDialog (mContex, mService, this, mUsedBulbs, mUsedGroups);
			groupDialog.show();
		}
	}

	@Override
	protected void onIconClickAction(int position) {
		mPosition = position;
		if (mService == null) {
			return;
		}
		// A mood can only be attached after a bulb or group is chosen; the dialog is kept so that
		// updateMoods can refresh it.
		if(mElements.get(position).getElementIndex() > 0) {
			mPickAMoodDialog = new PresetEntryPickAMoodDialog (mContex, mService, this, mElements.get(position).getMoodId());
			mPickAMoodDialog.show();
		}
		else {
			Toast.makeText(mContex, mContex.getText(R.string.toast_select_bulb_first), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onSeekBarStartTrackingTouch(SeekBar seekBar, int position) {
	}

	@Override
	protected void onSeekBarStopTrackingTouch(SeekBar seekBar, int position) {
	}

	@Override
	protected void onSeekBarProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser, int position) {
		// Only user drags are stored, so progress set while rows are bound is not written back;
		// brightness changes do not set mNeedUpdate.
		if (fromUser) {
			mElements.get(position).setBrightness(progress);
		}
	}
	

	@Override
	protected boolean onTextLongClickAction(int position) {
		return false;
	}

	@Override
	public void onBulbSelected(HueBulb bulb) {
		// Releases the entry's previous bulb before claiming the new one. Example: with the entry
		// on bulb 3, picking 5 removes 3, adds 5 and sets the entry index to 5. Index 0 has
		// nothing to release.
		if (mElements.get(mPosition).getElementIndex() != 0) {
			removeUsedBulbIndex(mElements.get(mPosition).getElementIndex());
		}
		
		mUsedBulbs.add(Integer.valueOf(bulb.getIndex()));
		mElements.get(mPosition).setElementIndex(bulb.getIndex());
		mNeedUpdate = true;
	}

	@Override
	public void onGroupSelected(HueGroup group) {
		// Same swap for groups; removeUsedGroupIndex also frees the old group's member bulbs.
		if (mElements.get(mPosition).getElementIndex() != 0) {
			removeUsedGroupIndex(mElements.get(mPosition).getElementIndex());
		}
		
		mUsedGroups.add(Integer.valueOf(group.getIndex()));
		mElements.get(mPosition).setElementIndex(group.getIndex());
		mNeedUpdate = true;
	}

	@Override
	public void onMoodSelected(LcMood mood) {
		mElements.get(mPosition).setMoodId(mood.getId());
		mNeedUpdate = true;
	}

	/**
	 * Forwards to the last mood picker opened, if any, so its list shows moods created since it
	 * opened.
	 */
	public void updateMoods() {
		if (mPickAMoodDialog != null) {
			mPickAMoodDialog.updateMoods();
		}
	}
}
