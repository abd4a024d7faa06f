/*
 * Grid adapter over a list of LcIcon elements that shows each element's resource id as both its
 * icon and its background icon, and passes clicks to a listener the caller supplies.
 */
package net.valvaren.lightcontrol.common.adapters;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import net.valvaren.lib.android.ui.ImageViewEx;
import net.valvaren.lib.android.ui.adapters.GridItemIconAdapterBase;
import net.valvaren.lightcontrol.common.types.LcIcon;

public class GridItemIconAdapter extends GridItemIconAdapterBase<LcIcon>
{
	final View.OnClickListener mListener;
	
	public GridItemIconAdapter(Context baseContext, ArrayList<LcIcon> mList, View.OnClickListener listener) {
		super(baseContext, mList, true);
		mListener = listener;
	}

	@Override
	public int getIcon(LcIcon element, ImageViewEx icon) { return element.getResourceId(); }
	
	@Override
	public int getBackgroundIcon(LcIcon element, ImageViewEx icon) { return element.getResourceId(); }
	
	@Override
	public void onIconClick(View view, int position) {
		// The position is ignored; the listener only receives the clicked view.
		mListener.onClick(view);
	}
}
