/*
 * Binds each list element to a row with a left icon, a top text, a bottom text and a right icon,
 * with every widget wired for clicks and both texts also for long clicks. getView asks the
 * abstract getters for the two strings and two image resources, tags each widget with its position
 * as an Integer and registers this adapter as its listener. onClick and onLongClick read the tag
 * back and dispatch by view id to the matching subclass hook.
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

import net.valvaren.lib.android.ui.R;

/**
 * Basic adapter for list with two simple line elements. Every line contains four items. The first
 * element is an <b>icon</b> that is showed on the left. The second one is an <b>text</b>. The
 * third one is a <b>bottom text</b>. The fourth one is an <b>icon</b> on the right. All elements
 * respond on clicks, the texts also on long clicks.
 */
public abstract class LeftIconTopTextBottomTextRightIconAdapterBase<T> extends ArrayAdapter<T> 
    implements View.OnClickListener, View.OnLongClickListener {

	private final Context mContext;

	/**
	 * The list given to the constructor, read by getView at bind time; a null element leaves its
	 * row unbound.
	 */
	protected ArrayList<T> mElements;

	/**
	 * Constructor
	 * @param context
	 * @param population
	 */
	public LeftIconTopTextBottomTextRightIconAdapterBase(Context context, ArrayList<T> population) {
		// getView inflates this same layout directly, so the rittbti ids it looks up must exist in
		// it.
		super(context,
		        R.layout.row_icon_toptext_bottomtext_icon,
		        population);
		this.mContext = context;
		this.mElements = population;
	}

	/**
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position,
	                    View convertView,
	                    ViewGroup parent) {
		LayoutInflater vi;

		vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated each call and convertView is not used, so each row starts with
		// default state.
		View v = vi.inflate(R.layout.row_icon_toptext_bottomtext_icon, null);

		// Positions past the end of the list or null elements return the inflated row with no
		// content, tags or listeners; for one element, position 1 gives such a row.
		if (position < mElements.size()) {
			T current = mElements.get(position);

			if (current != null) {
				TextView topText = (TextView) v.findViewById(R.id.rittbti_top_text);
				TextView bottomText = (TextView) v.findViewById(R.id.rittbti_bottom_text);
				ImageView leftIcon = (ImageView) v.findViewById(R.id.rittbti_left_icon);
				ImageView rightIcon = (ImageView) v.findViewById(R.id.rittbti_right_icon);

				// Every widget is tagged with the boxed position before its listener is set,
				// because each callback casts getTag() to Integer.
				leftIcon.setTag(Integer.valueOf(position));
				leftIcon.setOnClickListener(this);
				leftIcon.setImageResource(getLeftIcon(current, leftIcon));

				rightIcon.setTag(Integer.valueOf(position));
				rightIcon.setOnClickListener(this);
				rightIcon.setImageResource(getRightIcon(current, rightIcon));

				topText.setTag(Integer.valueOf(position));
				topText.setOnClickListener(this);
				topText.setOnLongClickListener(this);
				topText.setText(getTopText(current));

				bottomText.setTag(Integer.valueOf(position));
				bottomText.setOnClickListener(this);
				bottomText.setOnLongClickListener(this);
				bottomText.setText(getBottomText(current));
			}
		}

		return v;

	}

	@Override
    public void onClick(View view) {
	    final int id = view.getId();
	    // The tag is present because only widgets bound to a non-null element register this
	    // listener.
	    final int position = (Integer)view.getTag();

	    // Dispatch goes by layout id; a click from any other id is ignored.
	    if (id == R.id.rittbti_left_icon) {
	    	onLeftIconClickAction(position);
	    }
	    else if (id == R.id.rittbti_right_icon) {
	    	onRightIconClickAction(position);
	    }
	    else if (id == R.id.rittbti_top_text) {
	    	onTopTextClickAction(position);
	    }
	    else if (id == R.id.rittbti_bottom_text) {
	    	onBottomTextClickAction(position);
	    }
	    
    }
	
	@Override
    public boolean onLongClick(View view) {
		// Only the two texts register long-click listeners, so the view here is one of them.
		final int position = (Integer)view.getTag();
		if (view.getId() == R.id.rittbti_bottom_text) {
			return onBottomTextLongClickAction(position);
		}
		// Any id other than the bottom text falls through to the top text hook, whose return value
		// tells the platform whether the long click was consumed.
		return onTopTextLongClickAction(position);
	}

	protected abstract String getTopText(T element);
	
	protected abstract String getBottomText(T element);

	/**
	 * Both icon getters return a drawable resource id for setImageResource; the view is passed so
	 * the subclass can also adjust it.
	 */
	protected abstract int getLeftIcon(T element, ImageView leftIcon);
	
	protected abstract int getRightIcon(T element, ImageView rightIcon);

	protected abstract void onLeftIconClickAction(int position);

	protected abstract void onRightIconClickAction(int position);

	protected abstract void onTopTextClickAction(int position);

	protected abstract void onBottomTextClickAction(int position);

	/**
	 * Return true to consume the long click; the bottom text hook follows the same rule.
	 */
	protected abstract boolean onTopTextLongClickAction(int position);

	protected abstract boolean onBottomTextLongClickAction(int position);

}
