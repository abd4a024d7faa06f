package net.valvaren.lightcontrol.app.tasks;

import android.content.Context;
import android.widget.ImageView;

import java.util.ArrayList;

import net.valvaren.lib.android.ui.adapters.IconTextIconAdapterBase;
import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.lightcontrol.settings.LightControlSettings;
import net.valvaren.lightcontrol.tasks.Task;

/**
 * Adapter for the tasks
 */
public class TaskAdapter extends IconTextIconAdapterBase<Task>
{
	int mPosition;
	ArrayList<Task> mElements; 
	Context mContex;
	LightControlService mService;
	boolean mNeedUpdate;
	LightControlSettings mSettings;
	
	public TaskAdapter(Context context, ArrayList<Task> items, LightControlService service)
	{
		// Flags go to the base class; the last flag is true while the two before it are false.
		super(context, items, false, false, true);

		// Keeps the caller's list itself, so outside changes show after a redraw.
		mElements = items;
		mContex = context;
		mService = service;
		mNeedUpdate = false;
		
		mSettings = new LightControlSettings(context);
	}

	@Override
	protected String getText(Task element)
	{
		return element.getName();
	}

	@Override
	protected int getLeftIcon(ImageView icon, Task element)
	{
		// Both icons are the empty drawable, so rows show only the task name.
		return R.drawable.icon_empty;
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

	/**
	 * Checks if there is need to update the adapter
	 * @return true if an update is needed
	 */
	public boolean getNeedUpdate()
	{
		// Nothing here ever sets the flag to true, so it stays false unless the field is set
		// directly.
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
	protected int getRightIcon(ImageView icon, Task element)
	{
		return R.drawable.icon_empty;
	}

	@Override
	protected void onRightIconClickAction(int position)
	{
		//nothing to do
	}

}
