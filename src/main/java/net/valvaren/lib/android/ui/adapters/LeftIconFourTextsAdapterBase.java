/*
 * Base adapter for list rows from the row_icon_four_texts layout: a left icon and four text lines,
 * all filled by the subclass from one element. Nine constructor flags decide, per view, whether
 * getView attaches this adapter as click or long-click listener; each view is tagged with the row
 * position either way. onClick and onLongClick read that tag and dispatch by view id to the
 * matching abstract action, so subclasses work only with positions into mElements. The boolean
 * from a row's long-click action becomes onLongClick's result.
 */
package net.valvaren.lib.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.valvaren.lib.android.ui.R;

public abstract class LeftIconFourTextsAdapterBase<T> extends ArrayAdapter<T>
		implements OnClickListener, OnLongClickListener {
	protected final Context mContext;
	protected ArrayList<T> mElements;
	private final boolean mLeftIconClickEnabled;
	private final boolean mRowOneClickEnabled;
	private final boolean mRowOneLongClickEnabled;
	private final boolean mRowTwoClickEnabled;
	private final boolean mRowTwoLongClickEnabled;
	private final boolean mRowThreeClickEnabled;
	private final boolean mRowThreeLongClickEnabled;
	private final boolean mRowFourClickEnabled;
	private final boolean mRowFourLongClickEnabled;

	/**
	 * Flag order follows the parameters: left icon click, then for rows one to four a click flag
	 * followed by a long-click flag; the left icon has no long-click flag.
	 */
	public LeftIconFourTextsAdapterBase(Context context, ArrayList<T> items,
			boolean liClick, boolean rOneClick, boolean rOneLongClick, boolean rTwoClick,
			boolean rTwoLongClick, boolean rThreeClick, boolean rThreeLongClick, boolean rFourClick,
			boolean rFourLongClick) {
		super(context, R.layout.row_icon_four_texts, items);
		this.mContext = context;
		this.mElements = items;
		this.mLeftIconClickEnabled = liClick;
		this.mRowOneClickEnabled = rOneClick;
		this.mRowOneLongClickEnabled = rOneLongClick;
		this.mRowTwoClickEnabled = rTwoClick; 
		this.mRowTwoLongClickEnabled = rTwoLongClick;
		this.mRowThreeClickEnabled = rThreeClick;
		this.mRowThreeLongClickEnabled = rThreeLongClick;
		this.mRowFourClickEnabled = rFourClick;
		this.mRowFourLongClickEnabled = rFourLongClick;
	}

	/**
	 * build view
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater vi = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is not reused, so listeners set for
		// an earlier position never carry over to this one.
		View v = vi.inflate(R.layout.row_icon_four_texts, null);

		// check index out of bounds
		if (position < mElements.size()) {
			// get current item
			T current = mElements.get(position);

			// A position at or past mElements.size(), or a null element, leaves the row as
			// inflated: no tags, listeners, icon or texts.
			if (current != null) {
				// get bounds
				ImageView leftIcon = (ImageView) v.findViewById(R.id.rifourtexts_left_icon);
				TextView rowOne = (TextView) v.findViewById(R.id.rifourtexts_row_one_text);
				TextView rowTwo = (TextView) v.findViewById(R.id.rifourtexts_row_two_text);
				TextView rowThree = (TextView) v.findViewById(R.id.rifourtexts_row_three_text);
				TextView rowFour = (TextView) v.findViewById(R.id.rifourtexts_row_four_text);

				// left icon
				leftIcon.setTag(Integer.valueOf(position));
				if (this.mLeftIconClickEnabled) {
					leftIcon.setOnClickListener(this);
				}
				// getLeftIcon gets the view as well as the element and must return a drawable
				// resource id for it.
				leftIcon.setImageResource(getLeftIcon(current, leftIcon));

				// row one
				rowOne.setTag(Integer.valueOf(position));
				if (this.mRowOneClickEnabled) {
					rowOne.setOnClickListener(this);
				}
				if (this.mRowOneLongClickEnabled) {
					rowOne.setOnLongClickListener(this);
				}
				rowOne.setText(getRowOneText(current));

				// row two
				rowTwo.setTag(Integer.valueOf(position));
				if (this.mRowTwoClickEnabled) {
					rowTwo.setOnClickListener(this);
				}
				if (this.mRowTwoLongClickEnabled) {
					rowTwo.setOnLongClickListener(this);
				}
				rowTwo.setText(getRowTwoText(current));

				// row three
				rowThree.setTag(Integer.valueOf(position));
				if (this.mRowThreeClickEnabled) {
					rowThree.setOnClickListener(this);
				}
				if (this.mRowThreeLongClickEnabled) {
					rowThree.setOnLongClickListener(this);
				}
				rowThree.setText(getRowThreeText(current));

				// row four
				rowFour.setTag(Integer.valueOf(position));
				if (this.mRowFourClickEnabled) {
					rowFour.setOnClickListener(this);
				}
				if (this.mRowFourLongClickEnabled) {
					rowFour.setOnLongClickListener(this);
				}
				rowFour.setText(getRowFourText(current));
			}
		}

		return v;
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		// Every view given a listener in getView also got this tag; a tap on row three at position
		// 5 calls onRowThreeClickAction(5).
		int position = ((Integer)view.getTag()).intValue();

		if (viewId == R.id.rifourtexts_left_icon) {
			this.onLeftIconClickAction(position);
		} else if (viewId == R.id.rifourtexts_row_one_text) {
			this.onRowOneClickAction(position);
		} else if (viewId == R.id.rifourtexts_row_two_text) {
			this.onRowTwoClickAction(position);
		} else if (viewId == R.id.rifourtexts_row_three_text) {
			this.onRowThreeClickAction(position);
		} else if (viewId == R.id.rifourtexts_row_four_text) {
			this.onRowFourClickAction(position);
		}
	}

	/**
	 * on long press action on rows
	 */
	@Override
	public boolean onLongClick(View view) {
		// get view id
		int viewId = view.getId();

		// get select position
		int position = ((Integer) view.getTag()).intValue();

		// Stays false when the id matches none of the four rows, so such a long press is reported
		// as not handled.
		boolean isActionDone = false;

		if (viewId == R.id.rifourtexts_row_one_text) {
			isActionDone = this.onRowOneLongClickAction(position);

		} else if (viewId == R.id.rifourtexts_row_two_text) {
			isActionDone = this.onRowTwoLongClickAction(position);

		} else if (viewId == R.id.rifourtexts_row_three_text) {
			isActionDone = this.onRowThreeLongClickAction(position);

		} else if (viewId == R.id.rifourtexts_row_four_text) {
			isActionDone = this.onRowFourLongClickAction(position);

		}

		// True tells the framework the long press was consumed; false leaves it unhandled.
		return isActionDone;
	}

	/**
	 * The content getters are called once per bound row from getView, the click actions from
	 * onClick and the long-click actions from onLongClick.
	 */
	abstract protected int getLeftIcon(T element, ImageView imageView);

	abstract protected String getRowFourText(T element);

	abstract protected String getRowOneText(T element);

	abstract protected String getRowThreeText(T element);

	abstract protected String getRowTwoText(T element);

	abstract protected void onLeftIconClickAction(int position);

	abstract protected void onRowOneClickAction(int position);

	/**
	 * Called only for rows whose view got the long-click listener; its result is returned by
	 * onLongClick, so return true when the press was handled.
	 */
	abstract protected boolean onRowOneLongClickAction(int position);

	abstract protected void onRowTwoClickAction(int position);

	abstract protected boolean onRowTwoLongClickAction(int position);

	abstract protected void onRowThreeClickAction(int position);

	abstract protected boolean onRowThreeLongClickAction(int position);

	abstract protected void onRowFourClickAction(int position);

	abstract protected boolean onRowFourLongClickAction(int position);

}
