/*
 * Shows a single-choice dialog listing every mood from the service, marks the preset entry's
 * current mood, and reports the tapped mood through OnMoodSelected. An add button opens the mood
 * editor activity without dismissing this dialog. updateMoods then reloads the list in place from
 * the service and notifies the adapter. It keeps the same mElements object that was given to the
 * adapter and that onItemClick reads.
 */
package net.valvaren.lightcontrol.app.presets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.EventListener;

import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.app.moods.AddEditMoodActivity;
import net.valvaren.lightcontrol.common.types.LcMood;
import net.valvaren.lightcontrol.service.LightControlService;

public class PresetEntryPickAMoodDialog implements AdapterView.OnItemClickListener, DialogInterface.OnClickListener, View.OnClickListener {

	public interface OnMoodSelected extends EventListener {
		public void onMoodSelected (LcMood mood);
	}
	
	final OnMoodSelected mListener;
	final AlertDialog mDialog;
	
	ArrayList<LcMood> mElements;
	/**
	 * Id of the entry's current mood, handed to the adapter to draw the selected row;
	 * highlightSelected treats an empty id as no current mood.
	 */
	final String mSelectedMoodId;
	
	Button mButtonAdd;
	
	ListView mListView;
	Context mContext;
	LightControlService mService;
	PresetPickAMoodAdapter mAdapter;

	public PresetEntryPickAMoodDialog (Context context, LightControlService service, OnMoodSelected listener, String selectedMoodId) {
		
		mService = service;
		mContext = context;
		mListener = listener;
		mSelectedMoodId = selectedMoodId;
		
		mElements = new ArrayList<LcMood>();
		mElements.addAll(mService.getMoods());
		
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_pick_a_mood, null);

        mButtonAdd = (Button) view.findViewById(R.id.pick_a_mood_add_new_button);
        mButtonAdd.setOnClickListener(this);
        
        mListView = (ListView) view.findViewById(R.id.pick_a_mood_list_view);
        mAdapter = new PresetPickAMoodAdapter(context, mElements, mSelectedMoodId);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
        dlgBuilder.setNegativeButton(context.getText(R.string.button_cancel_text), this);
        mDialog = dlgBuilder.create();

        mDialog.setView(view, 0, 0, 0, 0);
        mDialog.setTitle(context.getText(R.string.dialog_preset_entry_pick_a_mood_title));
	}

	public void show() {
		mDialog.show();
	}
	
	private void highlightSelected()
	{
		// Scrolls the list to the row whose mood id equals the current one; if ids repeat, the
		// last match wins.
		for (int i = 0; i < mElements.size(); i++)
		{
			if (!mSelectedMoodId.isEmpty() && mSelectedMoodId.equals(mElements.get(i).getId()))
			{
				mListView.setSelection(i);
			}
		}		
	}
	
	public void updateMoods() {
		// Refills the same list object that was handed to the adapter and that onItemClick reads,
		// then notifies the adapter so the rows are redrawn.
		mElements.clear();
		mElements.addAll(mService.getMoods());
		
		highlightSelected ();
		
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mListener != null) {
			mListener.onMoodSelected(mElements.get(position));
		}
		mDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.pick_a_mood_add_new_button)
		{
			// The context is cast to an Activity to start the editor for a result, so it must be
			// one; the layout id serves as the request code.
			Intent i = new Intent (mContext, AddEditMoodActivity.class);

			i = AddEditMoodActivity.setNewInputParameters(i, "light", 0);
			((Activity)mContext).startActivityForResult(i, R.layout.activity_add_edit_mood);
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_NEGATIVE:
			break;
		default:
			return;
		}
	}
}
