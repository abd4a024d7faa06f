/*
 * Checkbox adapter for the bulb list in the group dialog. Each row's label is the item name and
 * its check state is the item's selected flag. Toggling a box writes the new state into the
 * element at that position, which is where the dialog reads the choices on Save.
 */
package net.valvaren.lightcontrol.app.groups;

import android.content.Context;
import android.widget.CompoundButton;

import java.util.ArrayList;

import net.valvaren.lib.android.ui.adapters.CheckBoxAddapterBase;

public class GroupLightsDialogAdapter extends CheckBoxAddapterBase<HueBulbGroupItem> {
	
	boolean mNeedUpdate = false;

	public GroupLightsDialogAdapter(Context context, ArrayList<HueBulbGroupItem> elements) {
		super(context, elements);
	}
	
	@Override
	protected String getText(HueBulbGroupItem element) {
		return element.getName();
	}

	@Override
	protected boolean getCheckedState(HueBulbGroupItem element) {
		return element.isSelected();
	}

	@Override
	protected void onCheckedChangeAction(CompoundButton buttonView,
			boolean isChecked, int position) {
		mElements.get(position).setSelected(isChecked);
	}

	boolean getNeedUpdate() {
		return mNeedUpdate;
	}
}
