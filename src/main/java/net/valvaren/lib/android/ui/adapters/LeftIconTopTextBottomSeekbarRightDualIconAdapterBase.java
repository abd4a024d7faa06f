/*
 * Binds each list element to a row with a left icon, a top text, a seek bar and two right icons,
 * and sends every touch on those widgets back to subclass hooks with the row's list position.
 * getView asks the abstract getters for the text, the icon resources and the seek bar progress. It
 * stores the position as an Integer tag on each widget and registers this adapter as each widget's
 * listener. The listener methods read that tag back and forward the event, so a subclass
 * implements only getters and action hooks and never looks up views itself.
 */
package net.valvaren.lib.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

import net.valvaren.lib.android.ui.ImageViewEx;
import net.valvaren.lib.android.ui.R;

/**
 * Basic adapter for list with two simply line elements.
 * Every line contains five items. The first element is an <b>icon</b> that
 * is showed on the left. The second one is an <b>text</b>. The third one is a <b>bottom seekbar</b>.
 * The last two elements are <b>icons</b> on the right.<br />
 * The icons and the text respond on clicks, the text also on long clicks.
 *
 */
public abstract class LeftIconTopTextBottomSeekbarRightDualIconAdapterBase<T>
    extends ArrayAdapter<T> implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
    View.OnLongClickListener {

    private final Context mContext;

    /**
     * The list given to the constructor, read by getView at bind time; a null element yields a row
     * that is left unbound.
     */
    protected ArrayList<T> mElements;

    /**
     * Constructor
     * 
     * @param context
     * @param population
     */
    public LeftIconTopTextBottomSeekbarRightDualIconAdapterBase(Context context, ArrayList<T> population) {
        // getView inflates this same layout itself, so the widget ids it looks up must belong to
        // it; ArrayAdapter's own view creation is not used.
        super(context, R.layout.row_icon_toptext_bottomseekbar_icon_icon, population);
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

        vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is not consulted, so each returned
        // row starts with default widget state and no listeners.
        View v = vi.inflate(R.layout.row_icon_toptext_bottomseekbar_icon_icon, null);

        // A position past the end of the list, or a null element, returns the bare inflated row
        // with no text, images, tags or listeners; for a three-element list, position 3 gives such
        // a row.
        if (position < mElements.size()) {
            T current = mElements.get(position);

            if (current != null) {
                TextView topText = (TextView)v.findViewById(R.id.rittbsii_toptext);
                SeekBar seekBar = (SeekBar)v.findViewById(R.id.rittbsii_slider);
                ImageViewEx icon = (ImageViewEx)v.findViewById(R.id.rittbsii_left_icon);
                ImageViewEx rightIconOne = (ImageViewEx)v.findViewById(R.id.rittbsii_right_icon_one);
                ImageViewEx rightIconTwo = (ImageViewEx)v.findViewById(R.id.rittbsii_right_icon_two);

                // Each widget gets the position as a boxed Integer tag before its listener is set,
                // because every callback below unboxes that tag.
                topText.setTag(Integer.valueOf(position));
                topText.setOnClickListener(this);
                topText.setOnLongClickListener(this);
                topText.setText(getText(current));

                icon.setTag(Integer.valueOf(position));
                icon.setOnClickListener(this);
                icon.setImageResource(getLeftIcon(current, icon));

                rightIconOne.setTag(Integer.valueOf(position));
                rightIconOne.setOnClickListener(this);
                rightIconOne.setImageResource(getRightIconOne(current, rightIconOne));

                rightIconTwo.setTag(Integer.valueOf(position));
                rightIconTwo.setOnClickListener(this);
                rightIconTwo.setImageResource(getRightIconTwo(current, rightIconTwo));

                seekBar.setTag(Integer.valueOf(position));
                // The listener is attached before setProgress, so if the stored progress differs
                // from the layout default, onSeekBarProgressChanged already runs during binding
                // with fromUser false.
                seekBar.setOnSeekBarChangeListener(this);
                seekBar.setProgress(getSeekBarPosition(current, seekBar));
            }
        }

        return v;

    }

    @Override
    public void onClick(View view) {
        // Only widgets bound to a non-null element get this listener, so the tag set in getView is
        // present here.
        int position = (Integer)view.getTag();
        final int id = view.getId();

        // Dispatch goes by the view id from the row layout; a click from any other id is ignored.
        if (id == R.id.rittbsii_left_icon) {
            onLeftIconClickAction(position);
        }
        else if (id == R.id.rittbsii_right_icon_one) {
            onRightIconOneClickAction(position);
        }
        else if (id == R.id.rittbsii_right_icon_two) {
            onRightIconTwoClickAction(position);
        }
        else if (id == R.id.rittbsii_toptext) {
            onTextClickAction(position);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Only the top text registers for long clicks, so each long click goes to the text hook,
        // whose result tells the platform whether the event was consumed.
        int position = (Integer)view.getTag();
        return onTextLongClickAction(position);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // All three seek bar callbacks recover the position from the seek bar's tag and pass the
        // SeekBar itself along, so a subclass can read its progress or max.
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
     * Returns a drawable resource id for setImageResource; the view is passed so the subclass can
     * also adjust it, and both right icon getters keep this same contract.
     */
    protected abstract int getLeftIcon(T element, ImageViewEx icon);

    protected abstract int getRightIconOne(T element, ImageViewEx rightIconOne);

    protected abstract int getRightIconTwo(T element, ImageViewEx rightIconTwo);

    /**
     * The result goes to setProgress, which clamps it to the seek bar's range, for example 150
     * becomes 100 with the default max of 100.
     */
    protected abstract int getSeekBarPosition(T element, SeekBar seekBar);

    /**
     * Action hooks get the list position from the tag, which indexes mElements as it stood when
     * the row was bound.
     */
    protected abstract void onLeftIconClickAction(int position);

    protected abstract void onRightIconOneClickAction(int position);

    protected abstract void onRightIconTwoClickAction(int position);

    protected abstract void onTextClickAction(int position);

    /**
     * Return true to consume the long click on the top text.
     */
    protected abstract boolean onTextLongClickAction(int position);

    protected abstract void onSeekBarStartTrackingTouch(SeekBar seekBar, int position);

    /**
     * Called for user drags and for programmatic changes, including the setProgress made in
     * getView; fromUser tells them apart.
     */
    protected abstract void onSeekBarProgressChanged(SeekBar seekBar, int progress,
                                                     boolean fromUser, int position);

    protected abstract void onSeekBarStopTrackingTouch(SeekBar seekBar, int position);
}
