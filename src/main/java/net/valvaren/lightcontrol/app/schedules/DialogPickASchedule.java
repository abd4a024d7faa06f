/*
 * Shows a dialog listing the service's schedule templates, keeping only those whose address
 * matches the requested target kind: group schedules when isGroup is set, bulb schedules
 * otherwise. Tapping a row hands that schedule to the listener and closes the dialog.
 * Long-pressing a row opens a second dialog whose delete button removes the template from the
 * service and from the shared list, so the visible list shrinks. The rename and edit buttons are
 * disabled there. The caller builds the object and then calls show().
 */
package net.valvaren.lightcontrol.app.schedules;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.EventListener;

import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.philips.hue.common.types.HueSchedule;

public class DialogPickASchedule implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		DialogInterface.OnClickListener
{
	Context mContext;
	LightControlService mService;
	ListView mListView;
	ScheduleFourRowAdapter mAdapter;
	ArrayList<HueSchedule> mElements;
	ArrayList<Integer> mUsedBulbs, mUsedGroups;

	final AlertDialog mDialog;
	
	/**
	 * May be null; onItemClick then only dismisses the dialog.
	 */
	final OnScheduleSelected mListener;
	
	public DialogPickASchedule(Context context, LightControlService service,
			OnScheduleSelected listener, boolean isGroup)
	{
		mService = service;
		mContext = context;
		mListener = listener;
		
		//fill the schedules array
		mElements = new ArrayList<HueSchedule>();
		
		for(HueSchedule sch : mService.getScheduleTemplatesSortedByDate(false))
		{
			// && binds tighter than ||, so this reads (isGroup and "groups") or (not isGroup and
			// "lights"); an address containing neither word is never listed.
			if(isGroup && sch.getAddress().contains("groups") || 
					!isGroup && sch.getAddress().contains("lights"))
			{
				mElements.add(sch);
			}
		}
		
		//create the view
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_pick_a_schedule, null);
		mListView = (ListView)view.findViewById(R.id.pick_a_schedule_list_view);
		// The adapter gets the same list object, so removing from mElements and notifying the
		// adapter makes the list show fewer rows.
		mAdapter = new ScheduleFourRowAdapter(context, mElements, mService);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		
		//create the dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The same object handles the cancel button, and AlertDialog closes itself on that press,
		// so the empty handler below is enough to cancel.
		builder.setNegativeButton(mContext.getText(R.string.button_cancel_text), this);
		mDialog = builder.create();
		mDialog.setView(view, 0, 0, 0, 0);
		mDialog.setTitle(mContext.getText(R.string.activity_add_edit_schedule_dialog_pick_a_template_text));
	}
	
	public void show()
	{
		mDialog.show();
	}
	
	public interface OnScheduleSelected extends EventListener
	{
		void onScheduleSelected(HueSchedule schedule);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if(mListener != null)
		{
			// The row position indexes mElements directly, which holds because the adapter was
			// built on this same list in the same order.
			mListener.onScheduleSelected(mElements.get(position));
		}
		
		mDialog.dismiss();
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		switch (which)
		{
		
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id)
	{
		showLongClickOptionsDialog(position);
		
		// Returning true consumes the long press, so onItemClick does not also fire and close the
		// dialog.
		return true;
	}
	
	/**
	 * The position is captured when the options dialog opens and is read again only when delete is
	 * pressed.
	 */
	private void showLongClickOptionsDialog(final int position)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getText(R.string.select_action_text));

		View dlgView = LayoutInflater.from(mContext).inflate(R.layout.dialog_pick_a_schedules_long_click_action, null);

		final AlertDialog dialog = builder.create();
		
		Button rename = (Button)dlgView.findViewById(R.id.dlg_pick_a_schedule_lca_rename);
		// Rename and edit stay disabled, leaving delete as the only action that does anything.
		rename.setEnabled(false);
		rename.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		
		Button edit = (Button)dlgView.findViewById(R.id.dlg_pick_a_schedule_lca_edit);
		edit.setEnabled(false);
		edit.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		
		Button delete = (Button)dlgView.findViewById(R.id.dlg_pick_a_schedule_lca_delete);
		// The schedule must be passed to the service before it is removed from the list; removing
		// first would shift later items down, so the wrong template would be deleted.
		delete.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{	
				//delete the schedule
				mService.deleteScheduleTemplate(mElements.get(position));
				//remove the schedule from the list
				mElements.remove(position);
				//refresh the data
				mAdapter.notifyDataSetChanged();
				
				dialog.dismiss();
			}
		});
		
		// The view is attached after create() with zero spacing, the same way as the outer dialog.
		dialog.setView(dlgView, 0, 0, 0, 0);
		dialog.show();
	}
}
