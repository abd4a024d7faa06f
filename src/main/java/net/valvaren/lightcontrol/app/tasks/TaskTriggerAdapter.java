package net.valvaren.lightcontrol.app.tasks;

import android.content.Context;
import android.widget.ImageView;

import java.util.ArrayList;

import net.valvaren.lib.android.ui.adapters.LeftIconTopTextBottomTextRightIconAdapterBase;
import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.lightcontrol.tasks.Trigger;

/**
 * Adapter for the triggers of the tasks
 */
public class TaskTriggerAdapter extends LeftIconTopTextBottomTextRightIconAdapterBase<Trigger>
{
	int mPosition;
	Context mContex;
	LightControlService mService;
	boolean mNeedUpdate;
	
	public TaskTriggerAdapter(Context context, ArrayList<Trigger> items, LightControlService service)
	{
		super(context, items);

		// Assigns the base class field to the caller's list, the same list the activity clears and
		// fills.
		mElements = items;
		mContex = context;
		mService = service;
		mNeedUpdate = false;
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

	@Override
	protected int getLeftIcon(Trigger element, ImageView icon)
	{
		return R.drawable.icon_empty;
	}

	@Override
	protected void onLeftIconClickAction(int position)
	{
		//Nothing to do		
	}

	@Override
	protected int getRightIcon(Trigger element, ImageView icon)
	{
		return R.drawable.icon_empty;
	}

	@Override
	protected void onRightIconClickAction(int position)
	{
		//Nothing to do		
	}

	@Override
	protected String getTopText(Trigger element)
	{
		return "";
	}

	@Override
	protected void onTopTextClickAction(int position)
	{
		//Nothing to do		
	}

	/**
	 * Returning true consumes long presses on either text, even though nothing is done with them.
	 */
	@Override
	protected boolean onTopTextLongClickAction(int position)
	{
		return true;
	}

	@Override
	protected String getBottomText(Trigger element)
	{
		// Both texts are empty, so rows carry no content yet.
		return "";
	}

	@Override
	protected void onBottomTextClickAction(int position)
	{
		//Nothing to do		
	}

	@Override
	protected boolean onBottomTextLongClickAction(int position)
	{
		return true;
	}

}
