/*
 * Builds and shows a dialog that lists only the bulbs a preset does not already cover, and reports
 * the bulb the user taps through OnBulbSelected. The constructor first adds the member bulbs of
 * every used group to the used-bulb list. It then filters the service's full bulb list against
 * that list and hands the result to PresetPickABulbAdapter. The adapter and onItemClick both read
 * mElements, so a list position maps straight to the chosen bulb.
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
import net.valvaren.philips.hue.common.types.HueBulb;
import net.valvaren.philips.hue.common.types.HueGroup;
import net.valvaren.supportfunctions.SupportFunctions;

public class PresetEntryPickABulbDialog implements AdapterView.OnItemClickListener, DialogInterface.OnClickListener {

	public interface OnBulbSelected extends EventListener {
		public void onBulbSelected (HueBulb bulb);
	}
	
	final OnBulbSelected mListener;
	final AlertDialog mDialog;
	
	ArrayList<Integer> mUsedGroups;
	ArrayList<Integer> mUsedBulbs;
	ArrayList<HueBulb> mElements;
	
	ListView mListView;
	Context mContext;
	LightControlService mService;
	PresetPickABulbAdapter mAdapter;

	public PresetEntryPickABulbDialog (Context context, LightControlService service, OnBulbSelected listener, ArrayList<Integer> usedBulbs, ArrayList<Integer> usedGroups) {
		
		mService = service;
		mContext = context;
		mListener = listener;
		mUsedBulbs = usedBulbs;
		mUsedGroups = usedGroups;
		
		mElements = new ArrayList<HueBulb>();
		ArrayList<HueBulb> allBulbs = mService.getBulbsInArrayList();
		int i;
		
		// Adds each used group's member bulbs to usedBulbs, skipping any already there, so bulbs
		// covered by a chosen group cannot be picked again. This writes into the caller's list
		// itself. Invalid group indices give null and are skipped. Example: used groups [1], where
		// group 1 holds lights {4,5}, and used bulbs [2] give [2,4,5].
		for (i=0;i<mUsedGroups.size();i++) {
			HueGroup g = mService.getGroupByIndex(mUsedGroups.get(i));
			if (g == null) {
				continue;	//Invalid group - skip it
			}
			
			int [] bulbsInGroup = g.getLights();
			for (int j=0;j<bulbsInGroup.length;j++) {
				Integer currentBulb = Integer.valueOf(bulbsInGroup[j]);
				
				if (SupportFunctions.contains(usedBulbs, currentBulb.intValue()) == false) {
					usedBulbs.add(currentBulb);
				}
			}
		}

		// Keeps only bulbs whose index is not in the expanded used list; with bulbs 1 to 6 and
		// [2,4,5], the dialog shows 1, 3 and 6.
		for (i=0;i<allBulbs.size();i++) {
			if (SupportFunctions.contains(usedBulbs, allBulbs.get(i).getIndex()) == false) {
				mElements.add(allBulbs.get(i));
			}
		}
		
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_pick_a_bulb, null);

        mListView = (ListView) view.findViewById(R.id.pick_a_bulb_list_view);	//NOTE: This list provides the available bulbs only
        mAdapter = new PresetPickABulbAdapter(context, mElements);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
        dlgBuilder.setNegativeButton(mContext.getText(R.string.button_cancel_text), this);

        mDialog = dlgBuilder.create();
		mDialog.setView(view, 0, 0, 0, 0);
		mDialog.setTitle(mContext.getText(R.string.dialog_preset_pick_a_bulb_title));
	}

	public void show() {
		mDialog.show();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The listener is optional; the dialog closes after any row tap whether or not one is set.
		if (mListener != null) {
			mListener.onBulbSelected(mElements.get(position));
		}
		mDialog.dismiss();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Cancel needs no handling here: AlertDialog dismisses itself after a button click, and
		// nothing is reported to the listener.
		switch (which) {
		case DialogInterface.BUTTON_NEGATIVE:
			break;
		default:
			return;
		}
	}
}
