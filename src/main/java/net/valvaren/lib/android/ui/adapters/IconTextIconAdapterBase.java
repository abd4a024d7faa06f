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

/**
 * Base list adapter with a left icon, a text and a right icon, each optionally clickable.
 */
public abstract class IconTextIconAdapterBase<T> extends ArrayAdapter<T>
		implements OnClickListener {
	final Context mContext;
	protected ArrayList<T> elementsList;
	final boolean mTextClickEnabled;
	final boolean mRightIconClickEnabled;
	final boolean mLeftIconClickEnabled;

	public IconTextIconAdapterBase(Context context, ArrayList<T> items,
			boolean textClick, boolean leftIconClick, boolean rightIconClick) {
		super(context, R.layout.row_icon_text_icon, items);
		this.mContext = context;
		this.elementsList = items;
		this.mTextClickEnabled = textClick;
		this.mRightIconClickEnabled = rightIconClick;
		this.mLeftIconClickEnabled = leftIconClick;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows keep listeners attached for an earlier position; only the tags are
		// refreshed, and a listener is never removed even where clicks are off.
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.row_icon_text_icon, null);
		}

		// get current item
		T current = elementsList.get(position);

		// With a null element a recycled row keeps showing the previous element's content.
		if (current != null) {
			// get element with specific position
			T element = elementsList.get(position);

			// get bind text view and set attributes
			TextView text = (TextView) v.findViewById(R.id.riti_text);
			if(this.mTextClickEnabled){
				text.setOnClickListener(this);
			}
			// Tags are rewritten on every bind so clicks report the current position.
			text.setTag(Integer.valueOf(position));
			text.setText(getText(element));

			// get bind image view and set attributes
			ImageView leftIcon = (ImageView) v.findViewById(R.id.rici_left_icon);
			if(this.mLeftIconClickEnabled){
				leftIcon.setOnClickListener(this);
			}
			leftIcon.setTag(Integer.valueOf(position));
			leftIcon.setImageResource(getLeftIcon(leftIcon, element));

			// get bind right icon and set attributes
			ImageView rightIcon = (ImageView) v.findViewById(R.id.rici_right_icon);
			if(this.mRightIconClickEnabled){
				rightIcon.setOnClickListener(this);
			}
			rightIcon.setTag(Integer.valueOf(position));
			rightIcon.setImageResource(getRightIcon(rightIcon, element));
		}
		return v;
	}

	/**
	 * on click event
	 */
	@Override
	public void onClick(View view) {
		// get view position
		int position = (Integer) view.getTag();

		// detect the view
		int viewId = view.getId();
		// Clicks are dispatched by view id, so both icons, though both ImageViews, reach separate
		// actions.
		if (R.id.rici_left_icon == viewId) {
			this.onLeftIconClickAction(position);
		} else if (R.id.riti_text == viewId) {
			this.onTextClickAction(position);
		} else if (R.id.rici_right_icon == viewId) {
			this.onRightIconClickAction(position);
		}
	}

	/**
	 * function for return icon, selected by element
	 * 
	 * @param element
	 * @return
	 */
	abstract protected int getLeftIcon(ImageView icon, T element);

	/**
	 * function for return right image icon
	 * 
	 * @param icon
	 * @param element
	 * @return
	 */
	abstract protected int getRightIcon(ImageView icon, T element);

	/**
	 * function for return text, selected by element
	 * 
	 * @param element
	 * @return
	 */
	abstract protected String getText(T element);

	abstract protected void onLeftIconClickAction(int position);

	abstract protected void onRightIconClickAction(int position);

	abstract protected void onTextClickAction(int position);
}
