package net.valvaren.lightcontrol.app.bridge;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import java.util.ArrayList;

import net.valvaren.lib.android.ui.adapters.IconTextAdapterBase;
import net.valvaren.lightcontrol.R;
import net.valvaren.philips.hue.common.types.HueBulb;

/**
 * NewLightsAdapter
 * 
 * The NewLightsAdapter is the class used by the "Add new lights/devices" activity
 */
public class NewLightsAdapter extends IconTextAdapterBase<HueBulb>
{	
	/**
	 * Constructor
	 * 
	 * @param pContext link to the creator
	 * @param pObjects the elements to display
	 */
	public NewLightsAdapter(Context pContext, ArrayList<HueBulb> pObjects) 
	{
		// Both flags are false; their meaning is defined by IconTextAdapterBase.
		super(pContext, pObjects, false, false);
	}

	@Override
	protected String getText(HueBulb pElement) 
	{
		return pElement.getName();
	}

	@Override
	protected int getIcon(ImageView pView, HueBulb pElement)
	{
		// Every new light gets the same icon, whatever its type.
		return R.drawable.icon_philips_hue_1;
	}

	@Override
	protected void onTextClickAction(int pPosition) 
	{
	}

	@Override
	protected void onIconClickAction(int pPosition) 
	{
	}

	@Override
	protected boolean isSelected(HueBulb pElement) 
	{
		// Rows never show a selected state, so selection colour is not used.
		return false;
	}

	@Override
	protected int getSelectedBackgroundColor(HueBulb pElement) 
	{
		return Color.TRANSPARENT;
	}
}
