/*
 * Base adapter that turns each list element into a grid cell from the grid_item_icon layout, with
 * images chosen by the subclass. getView inflates a new cell and tags the image with its position.
 * When icon clicks are enabled, taps go through onClick, which reads the tag back and hands the
 * position to onIconClick. The list given to the superclass is also kept in mElements and drives
 * getCount and the lookups in getView.
 */
package net.valvaren.lib.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import net.valvaren.lib.android.ui.ImageViewEx;
import net.valvaren.lib.android.ui.R;

public abstract class GridItemIconAdapterBase<T> extends ArrayAdapter<T>
		implements OnClickListener {
	final Context mContext;
	final ArrayList<T> mElements;
	final boolean mIconOnClick;

	public GridItemIconAdapterBase(Context context, ArrayList<T> list,
			boolean iconOnClick) {
		super(context, R.layout.grid_item_icon, list);
		this.mContext = context;
		this.mElements = list;
		this.mIconOnClick = iconOnClick;
	}

	public abstract int getBackgroundIcon(T element, ImageViewEx imageView);

	public abstract int getIcon(T types, ImageViewEx imageView);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater li = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new cell is inflated on every call and convertView is not reused, so nothing set for
		// an earlier position carries over.
		View myView = li.inflate(R.layout.grid_item_icon, null);

		// set images
		ImageViewEx iv = (ImageViewEx) myView.findViewById(R.id.grid_item_icon_image);
		// onClick reads this tag back; it is set even when icon clicks are disabled.
		iv.setTag(Integer.valueOf(position));
		iv.setImageResource(this.getIcon(this.mElements.get(position), iv));

		// set on click event for choice image
		if(this.mIconOnClick){
			iv.setOnClickListener(this);
		}

		// Same id as the lookup above, so this is the same view, and the resource from
		// getBackgroundIcon replaces the one just set from getIcon.
		ImageViewEx ib = (ImageViewEx) myView.findViewById(R.id.grid_item_icon_image);
		ib.setImageResource(this.getBackgroundIcon(this.mElements.get(position), ib));

		return myView;
	}

	@Override
	public int getCount() {
		return mElements.size();
	}

	/**
	 * position on click for icon
	 */
	@Override
	public void onClick(View view) {
		// get view position
		int position = ((Integer) view.getTag()).intValue();

		// return view
		this.onIconClick(view, position);
	}

	/**
	 * on click action
	 */
	public abstract void onIconClick(View view, int position);
}
