/*
 * Fills a four-row list entry for each schedule: its name, its description, its time converted
 * from UTC to local, and the target bulb or group name together with the action body. The fourth
 * row is found by parsing the schedule address with removeStringPart and getbulbOrGroupIndex, then
 * looking the index up in the service. Every icon and row click hook does nothing, and each
 * long-click hook returns false.
 */
package net.valvaren.lightcontrol.app.schedules;

import android.content.Context;
import android.widget.ImageView;

import java.util.ArrayList;

import net.valvaren.lib.android.date.DateManager;
import net.valvaren.lib.android.ui.adapters.LeftIconFourTextsAdapterBase;
import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.lightcontrol.settings.LightControlSettings;
import net.valvaren.philips.hue.common.types.HueBulb;
import net.valvaren.philips.hue.common.types.HueGroup;
import net.valvaren.philips.hue.common.types.HueSchedule;

public class ScheduleFourRowAdapter extends LeftIconFourTextsAdapterBase<HueSchedule>
{
	int mPosition;
	LightControlService mService;
	boolean mNeedUpdate;
	LightControlSettings mSettings;
	
	public ScheduleFourRowAdapter(Context context,
			ArrayList<HueSchedule> items, LightControlService service)
	{
		super(context, items, false, false, false, false, false, false, false, false, false);
		
		mService = service;
		mNeedUpdate = false;
		
		mSettings = new LightControlSettings(context);
	}

	@Override
	protected void onLeftIconClickAction(int position)
	{
		//Nothing to do
	}
	
	public boolean getNeedUpdate()
	{
		return mNeedUpdate;
	}

	public void clearNeedUpdate()
	{
		mNeedUpdate = false;
	}
	
	@Override
	protected int getLeftIcon(HueSchedule element, ImageView icon)
	{
		return R.drawable.icon_schedule_02;
	}

	@Override
	protected String getRowOneText(HueSchedule element)
	{
		return String.format("%s: %s", mContext.getText(R.string.name_text), element.getName());
	}

	@Override
	protected void onRowOneClickAction(int position)
	{
		//Nothing to do		
	}

	@Override
	protected boolean onRowOneLongClickAction(int position)
	{
		//Nothing to do		
		return false;
	}

	@Override
	protected String getRowTwoText(HueSchedule element)
	{
		return String.format("%s: %s", mContext.getText(R.string.description_text), element.getDescription());
	}

	@Override
	protected void onRowTwoClickAction(int position)
	{
		//Nothing to do		
	}

	@Override
	protected boolean onRowTwoLongClickAction(int position)
	{
		//Nothing to do		
		return false;
	}

	@Override
	protected String getRowThreeText(HueSchedule element)
	{
		// The stored time is treated as UTC and converted to local time before it is shown.
		return String.format("%s: %s", mContext.getText(R.string.time_text), DateManager.convertUtcToLocal(element.getTime()).toString());
	}

	@Override
	protected void onRowThreeClickAction(int position)
	{
		//Nothing to do		
	}

	@Override
	protected boolean onRowThreeLongClickAction(int position)
	{
		//Nothing to do		
		return false;
	}

	/**
	 * Returns the text after the first separator; "a/b/c" gives "b/c". With no separator, indexOf
	 * gives -1, so substring(0) returns the whole text unchanged.
	 */
	String removeStringPart(String text, String separator)
	{
		int index = text.indexOf(separator);
		text = text.substring(index + 1);
		
		return text;
	}
	
	/**
	 * Drops everything up to the first "/", keeps what comes before the next "/", and parses it,
	 * so "lights/2/state" becomes "2/state", then "2", then 2. Text that is not a number yields 0.
	 */
	int getbulbOrGroupIndex(String text)
	{
		Integer result = 0;
		String tempStr = "";
		
		text = removeStringPart(text, "/");
		int index = text.indexOf("/");
		if(index != -1)
		{
			tempStr = text.substring(0, index);
		}
		else
		{
			tempStr = text;
		}
		
		try
		{
			result = Integer.parseInt(tempStr);
		}
		catch(Exception e)
		{ }
		
		return result;
	}
	
	@Override
	protected String getRowFourText(HueSchedule element)
	{
		//parse address and get te group or bulb index
		String address = element.getAddress();
		// These two calls strip the first two "/" prefixes: an address "/a/b/lights/2/state"
		// becomes "a/b/lights/2/state", then "b/lights/2/state".
		address = removeStringPart(address, "/");
		address = removeStringPart(address, "/");
		
		// The check covers the whole remaining text, so "groups" anywhere after the first two
		// segments marks this as a group.
		boolean group = address.contains("groups");
		
		// "b/lights/2/state" becomes "lights/2/state", and getbulbOrGroupIndex then returns 2.
		address = removeStringPart(address, "/");
		
		String groupName = "";
		int elementIndex = getbulbOrGroupIndex(address);
		
		if(!group)
		{
			HueBulb tempBul = mService.getBulbByIndex(elementIndex);
			// If no bulb or group has that index, the name stays empty and the row still shows its
			// label and action.
			if(tempBul != null)
			{
				groupName = tempBul.getName();
			}
		}
		else
		{
			HueGroup tempGr = mService.getGroupByIndex(elementIndex);
			if(tempGr != null)
			{
				groupName = tempGr.getName();
			}
		}
		
		return String.format("%s: %s | %s: %s", 
				group? mContext.getText(R.string.group_text) : mContext.getText(R.string.bulb_text), 
		  		groupName, mContext.getText(R.string.action_text),  element.getBody().toString());
		
	}

	@Override
	protected void onRowFourClickAction(int position)
	{
		//Nothing to do		
	}

	@Override
	protected boolean onRowFourLongClickAction(int position)
	{
		//Nothing to do		
		return false;
	}

}
