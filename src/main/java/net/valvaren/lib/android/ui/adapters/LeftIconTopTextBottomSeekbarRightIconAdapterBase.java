/*
 * Binds each list element to a row of left icon, top text, seek bar and one right icon, and
 * forwards clicks, long clicks and seek bar events to subclass hooks with the row's list position.
 * getView pulls the content from the abstract getters, tags each widget with its position as an
 * Integer and registers this adapter as its listener. The callbacks unbox that tag before calling
 * the hook. onClick picks its hook first by the clicked view's class and, for icons, then by id.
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

/**
 * Basic adapter for list with two simply line elements. Every line contains four items. The first
 * element is an <b>icon</b> that is showed on the left. The second one is an <b>text</b>. The third
 * one is a <b>bottom seekbar</b>. The last one is an <b>icon</b> on the right. The icons and the
 * text respond on clicks, the text also on long clicks.
 */
public abstract class LeftIconTopTextBottomSeekbarRightIconAdapterBase<T> extends ArrayAdapter<T>
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnLongClickListener {

    private final Context mContext;

    /**
     * The list given to the constructor and indexed by getView; null elements leave their row
     * unbound.
     */
    protected ArrayList<T> mElements;

    /**
     * Constructor
     * 
     * @param context
     * @param population
     */
    public LeftIconTopTextBottomSeekbarRightIconAdapterBase(Context context,
            ArrayList<T> population) {
        // getView inflates this same layout directly, so the ids it looks up (toptext, slider,
        // icon, right_icon) must exist in it.
        super(context, R.layout.row_icon_toptext_bottomseekbar_icon, population);
        mContext = context;
        mElements = population;
    }

    /**
     * 
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater vi;

        vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not used, so no listener or tag
        // carries over from an earlier row.
        View v = vi.inflate(R.layout.row_icon_toptext_bottomseekbar_icon, null);

        // Positions beyond the list size or null elements return the inflated row untouched; with
        // two elements, position 2 gives such an empty row.
        if (position < mElements.size()) {
            T current = mElements.get(position);

            if (current != null) {
                TextView topText = (TextView)v.findViewById(R.id.toptext);
                SeekBar seekBar = (SeekBar)v.findViewById(R.id.slider);
                ImageViewEx icon = (ImageViewEx)v.findViewById(R.id.icon);
                final ImageViewEx rightIcon = (ImageViewEx)v.findViewById(R.id.right_icon);

                // The boxed position is the only link from a widget back to its element; every
                // listener method below casts getTag() to Integer.
                topText.setTag(Integer.valueOf(position));
                topText.setOnClickListener(this);
                topText.setOnLongClickListener(this);
                topText.setText(getText(current));

                icon.setTag(Integer.valueOf(position));
                icon.setOnClickListener(this);
                icon.setImageResource(getLeftIcon(current, icon));

                rightIcon.setTag(Integer.valueOf(position));
                rightIcon.setOnClickListener(this);
                rightIcon.setImageResource(getRightIcon(current, rightIcon));

                seekBar.setTag(Integer.valueOf(position));
                seekBar.setOnSeekBarChangeListener(this);
                // Because the listener is already set, a setProgress that changes the value calls
                // onSeekBarProgressChanged during binding with fromUser false.
                seekBar.setProgress(getSeekBarPosition(current, seekBar));
            }
        }

        return v;

    }

    @Override
    public void onClick(View view) {
        // The tag is unboxed before the class checks, so any view routed here needs an Integer
        // tag, even one that is then ignored.
        int position = (Integer)view.getTag();
        // Button extends TextView, so this check has to come before the TextView branch or a
        // tagged button would reach the text hook.
        if (view instanceof Button) {
            // Buttons are ignored
        } else if (view instanceof ImageViewEx) {
            // Among ImageViewEx views only the two icon ids dispatch; any other id does nothing.
            int id = view.getId();
            if (id == R.id.icon) {
                onLeftIconClickAction(position);
            } else if (id == R.id.right_icon) {
                onRightIconClickAction(position);
            }
        } else if (view instanceof TextView) {

            // Any remaining TextView reaches the text hook whatever its id; in the bound row that
            // is the top text.
            onTextClickAction(position);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Only the top text registers a long-click listener, so the text hook's result decides
        // whether the long press is consumed.
        int position = (Integer)view.getTag();
        return onTextLongClickAction(position);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Seek bar callbacks pass the SeekBar on with the tagged position so a subclass can read
        // or change it directly.
        int position = (Integer)seekBar.getTag();
        onSeekBarProgressChanged(seekBar, progress, fromUser, position);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        int position = (Integer)seekBar.getTag();
        onSeekBarStartTrackingTouch(seekBar, position);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int position = (Integer)seekBar.getTag();
        onSeekBarStopTrackingTouch(seekBar, position);
    }

    protected abstract String getText(T element);

    /**
     * Both icon getters return a drawable resource id for setImageResource; the view is handed
     * over so the subclass can adjust it further.
     */
    protected abstract int getLeftIcon(T element, ImageViewEx leftIcon);

    protected abstract int getRightIcon(T element, ImageViewEx rightIcon);

    /**
     * The value is applied with setProgress, which clamps it to the seek bar's range, so -5 shows
     * as 0.
     */
    protected abstract int getSeekBarPosition(T element, SeekBar seekBar);

    protected abstract void onLeftIconClickAction(int position);

    protected abstract void onRightIconClickAction(int position);

    protected abstract void onTextClickAction(int position);

    /**
     * Return true to mark the long click as handled.
     */
    protected abstract boolean onTextLongClickAction(int position);

    protected abstract void onSeekBarStartTrackingTouch(SeekBar seekBar, int position);

    /**
     * Runs for programmatic changes as well as drags, including the initial setProgress in
     * getView; check fromUser to tell them apart.
     */
    protected abstract void onSeekBarProgressChanged(SeekBar seekBar, int progress,
                                                     boolean fromUser, int position);

    protected abstract void onSeekBarStopTrackingTouch(SeekBar seekBar, int position);
}
