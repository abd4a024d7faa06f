/*
 * Base adapter for list rows from the row_icon_text layout, each showing an icon and a text
 * supplied by the subclass, with a background color for selected elements. getView inflates a
 * fresh row, tags both views with the position and attaches this adapter as click listener only
 * where the constructor flags allow it. onClick reads the tag and sends the position to
 * onTextClickAction or onIconClickAction depending on the kind of view tapped.
 */
package net.valvaren.lib.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.valvaren.lib.android.ui.R;

public abstract class IconTextAdapterBase<T> extends ArrayAdapter<T> implements
		OnClickListener {
	private final Context mContext;
	protected ArrayList<T> elementsList;
	private final boolean mTextClickEnabled;
	private final boolean mIconClickEnabled;

	public IconTextAdapterBase(Context context, ArrayList<T> items,
			boolean textClick, boolean iconClick) {
		super(context, R.layout.row_icon_text, items);
		this.mContext = context;
		this.elementsList = items;
		this.mTextClickEnabled = textClick;
		this.mIconClickEnabled = iconClick;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater vi = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(R.layout.row_icon_text, null);

		// get layout view
		LinearLayout ll = (LinearLayout) v
				.findViewById(R.id.row_icon_text_linear_layout);

		// get current item
		T current = elementsList.get(position);

		// A null element leaves the inflated row unfilled, with the layout's own text, image and
		// background.
		if (current != null) {
			// init text
			TextView textName = (TextView) v.findViewById(R.id.row_icon_text_text);
			if(this.mTextClickEnabled){
				textName.setOnClickListener(this);
			}
			textName.setTag(Integer.valueOf(position));
			textName.setText(getText(current));

			// init image
			ImageView icon = (ImageView) v
					.findViewById(R.id.row_icon_text_icon);
			if(this.mIconClickEnabled){
				icon.setOnClickListener(this);
			}
			icon.setTag(Integer.valueOf(position));
			icon.setImageResource(getIcon(icon, current));

			// Only selected rows get a color; because the row is inflated anew each time, an
			// unselected row needs no reset of a color set for an earlier element.
			if (isSelected(current)) {
				int bgc = getSelectedBackgroundColor(current);
				ll.setBackgroundColor(bgc);
			}
		}

		return v;
	}

	@Override
	public void onClick(View view) {
		// get view position
		int position = (Integer) view.getTag();

		// The text and the icon are the only views given this listener, so the type check is
		// enough to tell them apart.
		if(view instanceof TextView){
			this.onTextClickAction(position);
		}else if(view instanceof ImageView){
			this.onIconClickAction(position);
		}
	}

	abstract protected int getIcon(ImageView icon, T element);

	abstract protected int getSelectedBackgroundColor(T element);

	abstract protected String getText(T element);

	abstract protected boolean isSelected(T element);

	/**
	 * position on click
	 */
	abstract protected void onTextClickAction(int position);

	/**
	 * position on click
	 */
	abstract protected void onIconClickAction(int position);
}
