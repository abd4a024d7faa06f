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
 * Base list adapter with a left icon, a text and two right icons, each optionally clickable and
 * each reporting its own action by row position.
 */
public abstract class IconTextIconIconAdapterBase<T> extends ArrayAdapter<T>
		implements OnClickListener {
	final Context mContext;
	protected ArrayList<T> elementsList;
	final boolean mLeftIconClickEnabled;
	final boolean mTextClickEnabled;
	final boolean mRightIconOneClickEnabled;
	final boolean mRightIconTwoClickEnabled;

	public IconTextIconIconAdapterBase(Context context, ArrayList<T> items,
			boolean leftIconClick, boolean textClick, boolean rightIconOneClick, boolean rightIconTwoClick) {
		super(context, R.layout.row_icon_text_icon_icon, items);
		this.mContext = context;
		this.elementsList = items;
		this.mLeftIconClickEnabled = leftIconClick;
		this.mTextClickEnabled = textClick;
		this.mRightIconOneClickEnabled = rightIconOneClick;
		this.mRightIconTwoClickEnabled = rightIconTwoClick;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater vi = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is built each time, so a listener exists only where its flag enables it.
		View v = vi.inflate(R.layout.row_icon_text_icon_icon, null);

		// get current item
		T current = elementsList.get(position);
		// A null element yields an empty row whose parts have no tags or listeners.
		if (current != null) {
			// get important elements
			T element = elementsList.get(position);
			TextView text = (TextView) v.findViewById(R.id.ritii_text);
			if(this.mTextClickEnabled){
				text.setOnClickListener(this);
			}
			// The position tag set on each part is what onClick turns back into a row index.
			text.setTag(Integer.valueOf(position));
			text.setText(getText(element));

			// get bind image view and set attributes
			ImageView leftIcon = (ImageView) v.findViewById(R.id.ritii_left_icon);
			if(this.mLeftIconClickEnabled){
				leftIcon.setOnClickListener(this);
			}
			leftIcon.setTag(Integer.valueOf(position));
			leftIcon.setImageResource(getLeftIcon(leftIcon, element));

			// get bind first right icon and set attributes
			ImageView rightIconOne = (ImageView) v.findViewById(R.id.ritii_right_icon_one);
			if(this.mRightIconOneClickEnabled){
				rightIconOne.setOnClickListener(this);
			}
			rightIconOne.setTag(Integer.valueOf(position));
			rightIconOne.setImageResource(getRightIconOne(rightIconOne, element));

			// get bind second right icon and set attributes
			ImageView rightIconTwo = (ImageView) v.findViewById(R.id.ritii_right_icon_two);
			if(this.mRightIconTwoClickEnabled){
				rightIconTwo.setOnClickListener(this);
			}
			rightIconTwo.setTag(Integer.valueOf(position));
			rightIconTwo.setImageResource(getRightIconTwo(rightIconTwo, element));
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

		// detect the view
		int viewId = view.getId();
		// Dispatch uses view ids, so each id here must match the layout; a click from any other
		// view is ignored.
		if (R.id.ritii_left_icon == viewId) {
			this.onLeftIconClickAction(position);
		} else if (R.id.ritii_text == viewId) {
			this.onTextClickAction(position);
		} else if (R.id.ritii_right_icon_one == viewId) {
			this.onRightIconOneClickAction(position);
		} else if (R.id.ritii_right_icon_two == viewId) {
			this.onRightIconTwoClickAction(position);
		}
	}

	/**
	 * function for return left image icon
	 * 
	 * @param icon
	 * @param element
	 * @return
	 */
	abstract protected int getLeftIcon(ImageView icon, T element);

	/**
	 * function for return one of right icons
	 * 
	 * @param icon
	 * @param element
	 * @return
	 */
	abstract protected int getRightIconOne(ImageView icon, T element);

	/**
	 * function for return two of right icons
	 * 
	 * @param icon
	 * @param element
	 * @return
	 */
	abstract protected int getRightIconTwo(ImageView icon, T element);

	/**
	 * get text for text view
	 * 
	 * @param element
	 * @return
	 */
	abstract protected String getText(T element);

	abstract protected void onLeftIconClickAction(int position);

	abstract protected void onRightIconOneClickAction(int position);

	abstract protected void onRightIconTwoClickAction(int position);

	abstract protected void onTextClickAction(int position);
}
