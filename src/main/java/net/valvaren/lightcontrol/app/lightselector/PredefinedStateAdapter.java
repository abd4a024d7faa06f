package net.valvaren.lightcontrol.app.lightselector;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import net.valvaren.lib.android.ui.ImageViewEx;
import net.valvaren.lib.android.ui.adapters.GridItemIconAdapterBase;
import net.valvaren.lightcontrol.common.HueStateIconSetter;
import net.valvaren.lightcontrol.common.IconManager;
import net.valvaren.lightcontrol.common.types.LcLightState;

/**
 * Icon grid of predefined light states, each drawn with its state colours. With a null listener
 * the icons get no click handler, so the grid's own item clicks reach the host.
 */
public class PredefinedStateAdapter extends GridItemIconAdapterBase<LcLightState>
{
	final View.OnClickListener mListener;

	public PredefinedStateAdapter(Context baseContext, ArrayList<LcLightState> mList, View.OnClickListener listener) {
		// The third argument is true only when a listener is given, so the base attaches icon
		// click handling only then.
		super(baseContext, mList, listener != null);
		mListener = listener;
	}

	@Override
	public int getIcon(LcLightState element, ImageViewEx icon) {
		// This sets the state colours on the icon view as a side effect, before the resource is
		// returned.
		HueStateIconSetter.setLightStateToIcon(element, icon);
		return IconManager.getStateIconByIndex(element.getIconIndex());
	}

	/**
	 * The base sets the background on the same view as the icon, so it must be the same resource.
	 */
	@Override
	public int getBackgroundIcon(LcLightState element, ImageViewEx icon) {
		return getIcon(element, icon);
	}

	@Override
	public void onIconClick(View view, int position) {
		// Only the clicked view is passed on; the position is not.
		if (mListener != null) {
			mListener.onClick(view);
		}
	}
}
