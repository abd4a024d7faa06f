/*
 * Builds an AlertDialog for choosing which bulbs belong to a Hue group, both for a new group
 * (groupToEdit null) and for an existing one. The constructor turns each bulb from the service
 * into a checkable HueBulbGroupItem, pre-checks those already in the group, and pre-fills the name
 * field. Call show() after construction. The Save button collects the checked rows into a new
 * HueGroup, sends it to the service as an add or an edit, and then notifies the listener.
 */
package net.valvaren.lightcontrol.app.groups;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.valvaren.lib.android.ui.EditTextEx;
import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.philips.hue.common.types.HueBulb;
import net.valvaren.philips.hue.common.types.HueGroup;
import net.valvaren.supportfunctions.SupportFunctions;

public class GroupLightsDialog implements DialogInterface.OnClickListener {
	Context mContext;
	ArrayList<HueBulbGroupItem> mElements;
	boolean mEditGroup;
	HueGroup mGroupToEdit;
	final AlertDialog mDialog;
	EditTextEx mEditTextName;
	ListView mListView;
	GroupLightsDialogAdapter mAdapter;
	TextView mNewGroupText;
	LightControlService mService;
	boolean mIsFirstKeyPress;
	OnGroupLightsChanged mListener;
	
    public interface OnGroupLightsChanged {
		public void onGroupLightsChanged();
	}
	
	public GroupLightsDialog(Context context, LightControlService service, HueGroup groupToEdit, OnGroupLightsChanged listener) {
		super();
		mContext = context;
		mService = service;
		mGroupToEdit = groupToEdit;
		mListener = listener;

		ArrayList<HueBulb> temArray = service.getBulbsInArrayList();
		mElements = new ArrayList<HueBulbGroupItem>();
		
		// An empty default, read only in edit mode.
		int[] selected = new int[0];
		if(groupToEdit != null) {
			selected = groupToEdit.getLights(); 
		}
		
		for(int i=0; i<temArray.size(); i++) {
			HueBulb b = temArray.get(i);
			HueBulbGroupItem item = new HueBulbGroupItem();
			item.setName(b.getName());
			item.setIndex(b.getIndex());
			
			if(groupToEdit != null) {
				// This flag picks addGroup or editGroup when Save is pressed.
				mEditGroup = true;
				boolean contains = SupportFunctions.contains(selected, b.getIndex());
				if(contains) {
					item.setSelected(true);
				}
			}

			mElements.add(item);
		}
		
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_lights_in_group, null);
		mListView = (ListView) view.findViewById(R.id.lights_in_group_dialog_list_view);
		mAdapter = new GroupLightsDialogAdapter(context, mElements);
		mListView.setAdapter(mAdapter);
		
		mNewGroupText = (TextView) view.findViewById(R.id.lights_in_group_dialog_name_text);
		mEditTextName = (EditTextEx) view.findViewById(R.id.lights_in_group_dialog_name_edit);
		mEditTextName.setDefaultText(mContext.getString(R.string.dialog_group_lights_group_base_name));
		mEditTextName.setTextManagamentEnabled(true);
		// The field starts with the service's next free group name built from the base name. When
		// editing, the next statement replaces it with the group's own name.
		mEditTextName.setText(mService.getNextGroupName((String)context.getText(R.string.dialog_group_lights_group_base_name)));
		
		if(groupToEdit !=null) {
			mEditTextName.setText(groupToEdit.getName());
		} else {
			mEditTextName.setCleanOnFirstPress(true);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Both buttons report to onClick, which acts only on BUTTON_POSITIVE, so Cancel just
		// closes the dialog.
		builder.setNegativeButton(context.getText(R.string.button_cancel_text), this);
		builder.setPositiveButton(context.getText(R.string.button_save_text), this);
		
		mDialog = builder.create();
		mDialog.setView(view, 0, 0, 0, 0);
		mDialog.setTitle(context.getText(R.string.dialog_group_lights_title));
		
		mIsFirstKeyPress = true;
	}
	
	public void show() {
		mDialog.show();
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch(which) {
		case DialogInterface.BUTTON_POSITIVE:
			ArrayList<HueBulbGroupItem> tempLlst = new ArrayList<HueBulbGroupItem>();
			int i;
			for(i=0; i<mElements.size(); i++) {
				if(mElements.get(i).isSelected()) {
					tempLlst.add(mElements.get(i));
				}
			}
			
			// When editing, index and on-state are copied so the edit targets the same group and
			// keeps its power state.
			HueGroup group = new HueGroup();
			int[] indexes = new int[tempLlst.size()];
			
			// Order follows the list. For example, bulbs 1, 3 and 4 with 3 and 4 checked give
			// indexes {3, 4}.
			for(i=0; i<tempLlst.size(); i++) {
				indexes[i] = tempLlst.get(i).getIndex();
			}
			
			if(mGroupToEdit != null) {
				group.setIndex(mGroupToEdit.getIndex());
				group.setOn(mGroupToEdit.getOn());
			}
			
			group.setName(mEditTextName.getText().toString());
			group.setLights(indexes);
			
			if(!mEditGroup) {
				// A new group with no checked lights is not added, but the listener is still
				// called. An edit is sent even with an empty list.
				if(group.getLights().length > 0) {
					mService.addGroup(group);
				}
			} else {
				mService.editGroup(group);
			}
			
			if(mListener != null) {
				mListener.onGroupLightsChanged();
			}
			
			break;
		}
	}
}
