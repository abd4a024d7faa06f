/*
 * Row adapter for the group picker: each row shows a group's name next to a blank placeholder
 * icon.
 */
package net.valvaren.lightcontrol.app.presets;

import android.content.Context;
import android.widget.TextView;

import java.util.ArrayList;

import net.valvaren.lib.android.ui.ImageViewEx;
import net.valvaren.lib.android.ui.adapters.TextIconAddapterBase;
import net.valvaren.lightcontrol.R;
import net.valvaren.philips.hue.common.types.HueGroup;

public class PresetPickAGroupAdapter extends TextIconAddapterBase <HueGroup> {

	int mPosition;
	Context mContex;
	boolean mNeedUpdate;

	public PresetPickAGroupAdapter (Context context, ArrayList<HueGroup> items) {
		super (context, items, false, false);
		mContex = context;		
		mNeedUpdate = false;
	}
	
	public boolean getNeedUpdate() {
		return mNeedUpdate;
	}
	
	public void clearNeedUpdate() {
		mNeedUpdate = false;
	}

	@Override
	protected String getText(HueGroup element, TextView text) {
		return element.getName();
	}

	@Override
	protected int getIcon(HueGroup element, ImageViewEx icon) {
		return R.drawable.empty_icon;
	}
	
	/**
	 * Both click hooks do nothing; the picker dialog handles row taps through the
	 * OnItemClickListener it sets on the ListView.
	 */
	@Override
	protected void onTextClickAction(int position) {
	}

	@Override
	protected void onIconClickAction(int position) {
	}
}
