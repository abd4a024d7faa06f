/*
 * Base adapter that builds each grid cell from the grid_item_icon_text layout, with a caption and
 * an icon supplied by the subclass per element. getView inflates a fresh cell, fills the caption,
 * drops it when mShowText is false, then tags the icon with its position. When icon clicks are
 * enabled, onClick reads that tag and passes it to onIconClick. enableText and disableText only
 * flip mShowText, so they affect cells built by later getView calls.
 */
package net.valvaren.lib.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.valvaren.lib.android.ui.R;

public abstract class GridItemIconTextAdapterBase<T> extends ArrayAdapter<T>
		implements OnClickListener {
	final Context mContext;
	final ArrayList<T> mElements;
	final boolean mIconOnClick;
	/**
	 * Starts true in the constructor; not final because enableText and disableText change it.
	 */
	boolean mShowText;

	public void enableText() {
		mShowText = true;
	}

	public void disableText() {
		mShowText = false;
	}

	public GridItemIconTextAdapterBase(Context context, ArrayList<T> list,
			boolean iconOnClick) {
		super(context, R.layout.grid_item_icon_text, list);
		this.mContext = context;
		this.mElements = list;
		this.mShowText = true;
		this.mIconOnClick = iconOnClick;
	}

	public abstract int getIcon(T group, ImageView imageView);

	public abstract String getText(T group, TextView textView);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater li = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View myView = li.inflate(R.layout.grid_item_icon_text, null);

		// set text
		TextView tv = (TextView) myView
				.findViewById(R.id.grid_item_icon_text_text);
		// getText is called for every element, even when the caption is then removed.
		tv.setText(this.getText(this.mElements.get(position), tv));

		// remove text if needed
		if (mShowText == false) {
			// The caption is hidden and taken out of the cell, its parent.
			tv.setVisibility(View.INVISIBLE);
			((ViewGroup) myView).removeView(tv);
		} else {
			tv.setVisibility(View.VISIBLE);
		}

		// set images
		ImageView iv = (ImageView) myView
				.findViewById(R.id.grid_item_icon_text_icon);
		// The position tag is read back by onClick; for position 3, a tap on this icon calls
		// onIconClick(view, 3).
		iv.setTag(Integer.valueOf(position));
		iv.setImageResource(this.getIcon(this.mElements.get(position), iv));

		if(this.mIconOnClick){
			iv.setOnClickListener(this);
		}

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
