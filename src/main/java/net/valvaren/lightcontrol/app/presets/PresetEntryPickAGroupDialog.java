/*
 * Builds and shows a dialog listing the groups that can still be added to a preset, and reports
 * the tapped group through OnGroupSelected. The constructor walks the service's groups, already
 * sorted by name. It keeps a group only if neither its own index nor any of its member bulbs is in
 * use. The result feeds PresetPickAGroupAdapter and is also the list onItemClick indexes into.
 * This dialog only reads the used lists and never changes them.
 */
package net.valvaren.lightcontrol.app.presets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.EventListener;

import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.philips.hue.common.types.HueGroup;
import net.valvaren.supportfunctions.SupportFunctions;

public class PresetEntryPickAGroupDialog implements AdapterView.OnItemClickListener, DialogInterface.OnClickListener {

	public interface OnGroupSelected extends EventListener {
		public void onGroupSelected (HueGroup group);
	}
	
	final OnGroupSelected mListener;
	final AlertDialog mDialog;
	
	ArrayList<Integer> mUsedGroups;
	ArrayList<Integer> mUsedBulbs;
	ArrayList<HueGroup> mElements;
	
	ListView mListView;
	Context mContext;
	LightControlService mService;
	PresetPickAGroupAdapter mAdapter;

	public PresetEntryPickAGroupDialog (Context context, LightControlService service, OnGroupSelected listener, ArrayList<Integer> usedBulbs, ArrayList<Integer> usedGroups) {
		
		mService = service;
		mContext = context;
		mListener = listener;
		mUsedBulbs = usedBulbs;
		mUsedGroups = usedGroups;
		
		mElements = new ArrayList<HueGroup>();
		ArrayList<HueGroup> allGroups = mService.getGroupsInArrayListSortedByName(false);
		
		for (int i=0; i<allGroups.size(); i++) {
			boolean shouldAdd = true;
			int [] bulbsInGroup;
			
			HueGroup g = allGroups.get(i);
			// A group is dropped if it is already used, or if it shares even one bulb with the
			// used bulbs; the inner loop stops at the first shared bulb. Example: used bulbs [2]
			// exclude a group with lights {1,2} but keep one with {3,4}.
			if (SupportFunctions.contains(usedGroups, g.getIndex())) {
				shouldAdd = false;
			}
			
			bulbsInGroup = g.getLights();
			for (int b: bulbsInGroup) {
				if (SupportFunctions.contains(mUsedBulbs, b)) {
					shouldAdd = false;
					break;
				}
			}
			
			if (shouldAdd) {
				mElements.add(allGroups.get(i));
			}
		}
		
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_pick_a_group, null);

        mListView = (ListView) view.findViewById(R.id.pick_a_group_list_view);	//NOTE: This list provides the available groups only
        mAdapter = new PresetPickAGroupAdapter(context, mElements);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
        dlgBuilder.setNegativeButton(mContext.getText(R.string.button_cancel_text), this);

        mDialog = dlgBuilder.create();
		mDialog.setView(view, 0, 0, 0, 0);
		mDialog.setTitle(mContext.getText(R.string.dialog_preset_pick_a_group_title));
	}

	public void show() {
		mDialog.show();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The listener may be null; the dialog is dismissed after every row tap either way.
		if (mListener != null) {
			mListener.onGroupSelected(mElements.get(position));
		}
		mDialog.dismiss();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Cancel needs no handling: AlertDialog dismisses itself after a button click, so no group
		// is reported.
		switch (which) {
		case DialogInterface.BUTTON_NEGATIVE:
			break;
		default:
			return;
		}
	}
}
