package net.valvaren.lib.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import java.util.ArrayList;

import net.valvaren.lib.android.ui.R;

/**
 * Base adapter for rows holding one check box; subclasses supply its state and text and handle its
 * changes by row position.
 */
public abstract class CheckBoxAddapterBase<T> extends ArrayAdapter<T>
		implements OnCheckedChangeListener {
	protected final Context mContext;
	protected ArrayList<T> mElements;

	public CheckBoxAddapterBase(Context context, ArrayList<T> items) {
		super(context, R.layout.row_check_box, items);
		this.mContext = context;
		this.mElements = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater vi = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is ignored, so no listener or tag
		// from another position can carry over.
		View v = vi.inflate(R.layout.row_check_box, null);

		// get current item
		T current = mElements.get(position);

		if (current != null) {
			// get element with specific position
			T element = mElements.get(position);

			// get bind check box and set listener, attributes and text
			CheckBox check_box = (CheckBox) v
					.findViewById(R.id.row_check_box_check_box);
			check_box.setOnCheckedChangeListener(this);
			// The tag carries the row position back to onCheckedChanged, which reads it as an
			// Integer.
			check_box.setTag(Integer.valueOf(position));
			// Runs after the listener is attached, so setting the initial state may itself call
			// onCheckedChangeAction for this position.
			check_box.setChecked(getCheckedState(element));
			check_box.setText(getText(element));
		}
		return v;
	}

	/**
	 * on check change event
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Relies on the tag set in getView; a check box without an Integer tag would fail here.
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
	 * return text of check box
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
}
