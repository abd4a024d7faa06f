/*
 * An abstract list adapter whose rows hold a top text, a bottom SeekBar and a right ImageViewEx,
 * filled from each element through getText, getSeekBarPosition and getIcon. The adapter itself
 * listens for clicks, long clicks and seekbar changes. Each view is tagged with its row position,
 * and every callback reads that tag and forwards it to the matching abstract hook.
 */
package net.valvaren.lib.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

import net.valvaren.lib.android.ui.ImageViewEx;
import net.valvaren.lib.android.ui.R;

public abstract class TopTextBottomSeekbarRightIconAdapterBase<T> extends ArrayAdapter<T> implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnLongClickListener {

	private final Context mContext;

	protected ArrayList<T> mElements = null;

	public TopTextBottomSeekbarRightIconAdapterBase(Context context, ArrayList<T> elements) {
		super(context, R.layout.row_toptext_bottomseekbar_righticon, elements);

		mContext = context;
		mElements = elements;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		/* Prepare view */
		View v = vi.inflate(R.layout.row_toptext_bottomseekbar_righticon, null);
 
		T current = mElements.get(position);
        
		
		// Rows for null elements get no tags or listeners, so they never reach the callbacks
		// below.
		if (current != null) {
			T element = mElements.get(position);
						
			TextView topText = (TextView)v.findViewById(R.id.rttbsri_top_text);
			SeekBar bottomSeekbar = (SeekBar)v.findViewById(R.id.rttbsri_bottom_seekbar);
			ImageViewEx rightIcon = (ImageViewEx)v.findViewById(R.id.rttbsri_right_icon);
			
			
			// Only the top text gets a long-click listener; the icon handles plain clicks only.
			topText.setOnClickListener(this);
			topText.setOnLongClickListener(this);
			topText.setTag(Integer.valueOf(position));
			
			rightIcon.setOnClickListener(this);
			rightIcon.setTag(Integer.valueOf(position));
			
			
			topText.setText(getText(element));
			
			bottomSeekbar.setOnSeekBarChangeListener(this);
			// The tag must be set before setProgress. A value change there calls onProgressChanged
			// with fromUser false, and that callback reads the tag.
			bottomSeekbar.setTag(Integer.valueOf(position));
			bottomSeekbar.setProgress(getSeekBarPosition(element, bottomSeekbar));
			
			rightIcon.setImageResource(getIcon(element, rightIcon));			
						
		}
		return v;
	}

	

	@Override
	public void onClick(View view) {
		
		/* Get the item position */ 
        int viewPosition = ((Integer)view.getTag()).intValue();
        
		// Button is a TextView subclass, so it has to be caught here or it would fall through to
		// the text action.
		if (view instanceof Button) {
			/* Buttons are ignored */
		}
		else if (view instanceof ImageViewEx) {
			// Only the view with the right-icon id triggers the icon action; any other ImageViewEx
			// click is dropped.
			int viewId = view.getId();
			if (viewId ==  R.id.rttbsri_right_icon) {
				onIconClickAction(viewPosition);
			}
		} 
		else if (view instanceof TextView) {
			onTextClickAction(viewPosition);
		}
	}
	
	@Override
	public boolean onLongClick(View v) {
		/* Get the item position */ 
        int viewPosition = ((Integer)v.getTag()).intValue();
        
		// The hook's boolean tells the framework whether the long click was consumed.
		return onTextLongClickAction(viewPosition);
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		/* Get the item position */ 
        int viewPosition = ((Integer)seekBar.getTag()).intValue();
        
        // fromUser lets implementations tell user drags apart from the programmatic setProgress in
        // getView.
        onSeekBarProgressChanged(seekBar, progress, fromUser, viewPosition);
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		/* Get the item position */ 
        int viewPosition = ((Integer)seekBar.getTag()).intValue();
        
        onSeekBarStartTrackingTouch(seekBar, viewPosition);
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		/* Get the item position */ 
        int viewPosition = ((Integer)seekBar.getTag()).intValue();
        
        onSeekBarStopTrackingTouch(seekBar, viewPosition);
	}
	
	
	
	protected abstract String getText(T element);
	protected abstract int getSeekBarPosition(T element, SeekBar bottomSeekbar);
	protected abstract int getIcon(T element, ImageViewEx view);
	
	protected abstract void onTextClickAction(int position);
	protected abstract boolean onTextLongClickAction(int position);
	protected abstract void onIconClickAction(int position);
	
	protected abstract void onSeekBarProgressChanged(SeekBar seekBar, int progress,	boolean fromUser, int position);
	protected abstract void onSeekBarStartTrackingTouch(SeekBar seekBar, int position);
	protected abstract void onSeekBarStopTrackingTouch(SeekBar seekBar, int position);
}
