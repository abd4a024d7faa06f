package net.valvaren.lightcontrol.app.presets;

import android.content.Context;
import android.widget.ImageView;

import java.util.ArrayList;

import net.valvaren.lib.android.ui.adapters.IconTextIconAdapterBase;
import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.common.IconManager;
import net.valvaren.lightcontrol.common.types.LcPreset;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.lightcontrol.settings.LightControlSettings;

/**
 * Adapter for the presets: icon, name and, if enabled in the settings, a play/stop icon.
 * Row clicks are left to the list's item click listener.
 */
public class PresetAdapter extends IconTextIconAdapterBase<LcPreset>
{
	ArrayList<LcPreset> mElements; 
	Context mContex;
	LightControlService mService;
	boolean mNeedUpdate;
	LightControlSettings mSettings;
	
	/**
	 * position in the click handlers indexes this same list, so items must stay the list the rows
	 * are built from.
	 */
	public PresetAdapter(Context context, ArrayList<LcPreset> items, LightControlService service)
	{
		// Only the right (play/stop) icon is clickable.
		super(context, items, false, false, true);

		mElements = items;
		mContex = context;
		mService = service;
		mNeedUpdate = false;
		
		mSettings = new LightControlSettings(context);
	}

	@Override
	protected String getText(LcPreset element)
	{
		return element.getName();
	}

	@Override
	protected int getLeftIcon(ImageView icon, LcPreset element)
	{
		return IconManager.getPresetIconByIndex(element.getIconIndex());
	}

	@Override
	protected int getRightIcon(ImageView icon, LcPreset element)
	{
		// Keep this check in step with onRightIconClickAction: a row showing icon_empty must also
		// ignore clicks on it.
		if(!mSettings.getShowPresetPlayIcon() || mService == null)
		{
			return R.drawable.icon_empty;
		}
		
		// The icon shows the action a click starts: stop while executing, play otherwise.
		return mService.isPresetExecuting(element) ? R.drawable.icon_power_off : R.drawable.icon_power_on;
	}

	@Override
	protected void onTextClickAction(int position)
	{
		//nothing to do
	}
	
	@Override
	protected void onLeftIconClickAction(int position)
	{
		//nothing to do
	}

	@Override
	protected void onRightIconClickAction(int position)
	{
		if(!mSettings.getShowPresetPlayIcon() || mService == null)
		{
			return;
		}
		
		// The executing state is read again at click time, so a click stops or starts by what the
		// service reports now, not by the drawn icon.
		LcPreset preset = mElements.get(position);
		if(mService.isPresetExecuting(preset))
		{
			mService.stopPreset(preset);
		}
		else
		{
			mService.executePreset(preset);
		}
		
		// The flag stays set until clearNeedUpdate, so the owner can redraw the icons once after
		// any number of clicks.
		mNeedUpdate = true;
	}

	/**
	 * Checks if there is need to update the adapter
	 * @return true if an update is needed
	 */
	public boolean getNeedUpdate()
	{
		return mNeedUpdate;
	}
	
	/**
	 * Clears the need update flag
	 */
	public void clearNeedUpdate()
	{
		mNeedUpdate = false;
	}
}
