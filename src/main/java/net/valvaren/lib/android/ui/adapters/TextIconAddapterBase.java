/*
 * An abstract list adapter that builds each row from the row_text_icon layout, asking subclasses
 * for the text through getText and for the icon through getIcon. Every row's text and icon are
 * tagged with their position. The adapter is their click listener, so onClick reads that tag back
 * and passes it to onTextClickAction or onIconClickAction. Clicks are wired only where the
 * constructor flags enable them.
 */
package net.valvaren.lib.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.valvaren.lib.android.ui.ImageViewEx;
import net.valvaren.lib.android.ui.R;

public abstract class TextIconAddapterBase<T> extends ArrayAdapter<T> implements View.OnClickListener {

	private final Context mContext;
	private final boolean mTextClickEnabled;
	private final boolean mIconClickEnabled;
	
	
	/**
	 * Holds the list given to the constructor, which getView indexes directly by position.
	 */
	protected ArrayList<T> mElements = null;
	
	
	public TextIconAddapterBase(Context context, ArrayList<T> elements, boolean textClick, boolean iconClick) {
		super(context, R.layout.row_text_icon, elements);

        mContext = context;
        mElements = elements;
        mTextClickEnabled = textClick;
        mIconClickEnabled = iconClick;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(R.layout.row_text_icon, null);
		T current = mElements.get(position);
		
		// A null element leaves the row with its layout defaults, with no tag and no listener.
		if (current != null) {
			T element = mElements.get(position);
			
			TextView textName = (TextView)v.findViewById(R.id.text_time_select);
			if (mTextClickEnabled) {
				textName.setOnClickListener(this);
			}
			// The position tag is how onClick maps a tapped view back to its row.
			textName.setTag(Integer.valueOf(position));
			textName.setText(getText(element, textName));
			
			
			ImageViewEx icon = (ImageViewEx)v.findViewById(R.id.icon_state_select);
			if (mIconClickEnabled) {
				icon.setOnClickListener(this);
			}
			icon.setTag(Integer.valueOf(position));
			icon.setImageResource(getIcon(element, icon));
			
		}
		
		return v;
	}

	@Override
	public void onClick(View v) {
		
		
		/* Get the item position */ 
        int viewPosition = ((Integer)v.getTag()).intValue();
        
		if (v instanceof TextView) {
			onTextClickAction(viewPosition);
		} 
		else if (v instanceof ImageView) {
			onIconClickAction(viewPosition);
		}
	}
	
	
	/**
	 * The view is passed in so an implementation can adjust it while choosing the text.
	 */
	protected abstract String getText(T element, TextView view);
	protected abstract int getIcon(T element, ImageViewEx view);
	
	protected abstract void onTextClickAction(int position);
	protected abstract void onIconClickAction(int position);
}
