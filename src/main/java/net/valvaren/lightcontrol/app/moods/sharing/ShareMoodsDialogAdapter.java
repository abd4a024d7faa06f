/*
 * Lists the shareable moods as checkbox rows labelled by name, and keeps each row's tick in that
 * item's selected flag.
 */
package net.valvaren.lightcontrol.app.moods.sharing;

import android.content.Context;
import android.widget.CompoundButton;

import java.util.ArrayList;

import net.valvaren.lib.android.ui.adapters.CheckBoxAddapterBase;

/**
 * Shows each shareable mood as a checkbox row labelled with its name.
 */
public class ShareMoodsDialogAdapter extends CheckBoxAddapterBase<MoodToShareItem> {

	public ShareMoodsDialogAdapter(Context context, ArrayList<MoodToShareItem> items) {
		super(context, items);
	}

	@Override
	protected String getText(MoodToShareItem element) {
		return element.getName();
	}

	@Override
	protected boolean getCheckedState(MoodToShareItem element) {
		return element.isSelected();
	}

	@Override
	protected void onCheckedChangeAction(CompoundButton buttonView, boolean isChecked, int position) {
		// ShareMoodsDialog checks this flag on each item when Share is pressed, so only ticked
		// moods go into the shared JSON.
		mElements.get(position).setSelected(isChecked);
	}
}
