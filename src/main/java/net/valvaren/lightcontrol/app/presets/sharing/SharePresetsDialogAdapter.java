/*
 * Binds PresetToShareItem objects to checkbox rows of the base adapter: each row shows the item's
 * name and its isSelected state. Toggling a box writes the new state back into the item at that
 * position, where SharePresetsDialog reads it on Share.
 */
package net.valvaren.lightcontrol.app.presets.sharing;

import android.content.Context;
import android.widget.CompoundButton;

import java.util.ArrayList;

import net.valvaren.lib.android.ui.adapters.CheckBoxAddapterBase;

public class SharePresetsDialogAdapter extends CheckBoxAddapterBase<PresetToShareItem> {

	public SharePresetsDialogAdapter(Context context, ArrayList<PresetToShareItem> items) {
		super(context, items);
	}

	@Override
	protected String getText(PresetToShareItem element) {
		return element.getName();
	}

	@Override
	protected boolean getCheckedState(PresetToShareItem element) {
		return element.isSelected();
	}

	@Override
	protected void onCheckedChangeAction(CompoundButton buttonView, boolean isChecked, int position) {
		mElements.get(position).setSelected(isChecked);
	}
}
