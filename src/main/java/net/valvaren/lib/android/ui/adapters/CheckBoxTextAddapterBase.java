package net.valvaren.lib.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import java.util.ArrayList;

import net.valvaren.lib.android.ui.R;

/**
 * Base adapter for rows with a check box and a separate text; the box reports changes and the text
 * reports clicks, both by row position.
 */
public abstract class CheckBoxTextAddapterBase<T> extends ArrayAdapter<T>
		implements OnClickListener, OnCheckedChangeListener {
	protected final Context mContext;
	protected ArrayList<T> mElements;

	public CheckBoxTextAddapterBase(Context context, ArrayList<T> items) {
		super(context, R.layout.row_check_box_text, items);
		this.mContext = context;
		this.mElements = items;
	}

	/**
	 * build view
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, so every listener, tag and value must be set again below for
		// the new position.
		View v = convertView;

		// check view
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.row_check_box_text, null);
		}

		// get current item
		T current = mElements.get(position);

		if (current != null) {
			// get element with specific position
			T element = mElements.get(position);

			// get bind check box and set listener, attributes and text
			CheckBox check_box = (CheckBox) v.findViewById(R.id.check_box_line);
			// The listener is attached before setChecked, so restoring a recycled row's state may
			// call onCheckedChangeAction for the new position.
			check_box.setOnCheckedChangeListener(this);
			check_box.setTag(Integer.valueOf(position));
			check_box.setChecked(getCheckedState(element));

			// get bind text view and set listener, attributes and text
			TextView text_name_line = (TextView) v
					.findViewById(R.id.text_name_line);
			text_name_line.setOnClickListener(this);
			// The tag is replaced on reuse so clicks report the row now shown, not the one the
			// view was first built for.
			text_name_line.setTag(Integer.valueOf(position));
			text_name_line.setText(getText(element));
		}
		return v;
	}

	/**
	 * on click event
	 */
	@Override
	public void onClick(View view) {
		// get view position
		int position = ((Integer) view.getTag()).intValue();

		// The CheckBox is also a TextView subclass, but only the text view gets this click
		// listener here.
		if (view instanceof TextView) {
			onTextClickAction(position);
		}
	}

	/**
	 * on check change event
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int position = ((Integer) buttonView.getTag()).intValue();
		onCheckedChangeAction(buttonView, isChecked, position);
	}

	/**
	 * return checked state
	 * 
	 * @param element
	 * @return
	 */
	abstract protected boolean getCheckedState(T element);

	/**
	 * return text
	 * 
	 * @param element
	 * @return
	 */
	abstract protected String getText(T element);

	/**
	 * check box on change action
	 * 
	 * @param buttonView
	 * @param isChecked
	 * @param position
	 */
	abstract protected void onCheckedChangeAction(CompoundButton buttonView,
			boolean isChecked, int position);

	/**
	 * text on click action
	 */
	abstract protected void onTextClickAction(int position);
}
